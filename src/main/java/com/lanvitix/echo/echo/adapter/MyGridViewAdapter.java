/*
 * Feeds a grid of Condition choices, each a single text cell that is orange when its select flag
 * is set and gray otherwise. The adapter only reads the flag, so whatever changes it must call
 * notifyDataSetChanged for the cells to change color.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.bean.Condition;

import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    List<Condition> conditions;
    Context context;

    public MyGridViewAdapter(List<Condition> conditions, Context context) {
        this.conditions = conditions;
        this.context = context;
    }
    @Override
    public int getCount() {
        return conditions!=null?conditions.size():0;
    }

    @Override
    public Object getItem(int i) {
        return conditions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled cell is reused when one is passed in. Inflating with a null parent means the
        // layout root's own layout parameters are not applied.
        if(view==null)
            view= LayoutInflater.from(context).inflate(R.layout.item_shaixuan,null);
        TextView rd_condition=view.findViewById(R.id.rd_condition);
        rd_condition.setText(conditions.get(i).getName());
        // Both branches set both the text color and the background, so a reused cell never keeps
        // the look of its previous item.
        if(conditions.get(i).isSelect()){
            rd_condition.setTextColor(ContextCompat.getColor(context,R.color.colorOrangeText));
            rd_condition.setBackgroundResource(R.drawable.orange_bg);
        }else{
            rd_condition.setTextColor(ContextCompat.getColor(context,R.color.colorDarkText));
            rd_condition.setBackgroundResource(R.drawable.gray_bg);
        }

        return view;
    }

}
