/*
 * Feeds a grid of Days cells, each a number with an image drawn below it. A selected day gets
 * xuanzhong and dark text, and any other day gets syzhaopian and light text. Selection lives in
 * each Days object, so the caller changes isSelect and then calls notifyDataSetChanged.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.Days;

import java.util.List;

public class MyGridViewDayAdapter extends BaseAdapter {
    List<Days> days;
    Context context;

    public MyGridViewDayAdapter(List<Days> days, Context context) {
        this.days = days;
        this.context = context;
    }
    @Override
    public int getCount() {
        return days!=null?days.size():0;
    }

    @Override
    public Object getItem(int i) {
        return days.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell is reused when one is offered; a new one is inflated with no parent.
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_echo_day,null);

        }
        TextView rd_num=view.findViewById(R.id.rd_num);
        rd_num.setText(days.get(i).getDay());
        if(days.get(i).isSelect()){
            rd_num.setTextColor(ContextCompat.getColor(context,R.color.colorDarkText));

            Drawable drawable= ContextCompat.getDrawable(context, R.mipmap.xuanzhong);

            // setCompoundDrawables draws nothing without bounds, so each drawable gets a fixed 30
            // by 20 pixel box.
            drawable.setBounds(0, 0, 30, 20);
            // Only the bottom slot is filled. Both branches set it, so a reused cell always
            // replaces its old image.
            rd_num.setCompoundDrawables(null, null, null, drawable);
        }else{
            rd_num.setTextColor(ContextCompat.getColor(context,R.color.colorLightText));
            Drawable drawable= ContextCompat.getDrawable(context, R.mipmap.syzhaopian);

            drawable.setBounds(0, 0, 30, 20);
            rd_num.setCompoundDrawables(null, null, null, drawable);
        }

        return view;
    }

}
