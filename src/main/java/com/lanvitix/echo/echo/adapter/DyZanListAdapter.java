/*
 * Lists the users who liked a post in a ListView. Each row is a round avatar and a nickname, and
 * tapping the avatar opens PersonalActivity with that user's id. A single RequestOptions is shared
 * by all rows, recycled rows are rebound in getView, and setList replaces the data and refreshes
 * the view.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.bean.Zan;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;

import java.util.List;

public class DyZanListAdapter extends BaseAdapter{
    private Context context;
    private List<Zan> zans;
    private RequestOptions options;
    public DyZanListAdapter(List<Zan> zans, Context context) {
        this.zans = zans;
        this.context=context;
        // The circle-transform options are created once and reused for every avatar in the list.
        options=new RequestOptions().transform(new GlideCircleTransform(context, 1,Color.WHITE));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows until setList provides one.
        return zans==null? 0:zans.size();
    }

    @Override
    public Object getItem(int position) {
        return zans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // On a recycled row the name, the avatar and the click listener are all bound again below,
        // so nothing from an earlier like stays on it.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_dy_zan,null);
        }
        TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
        ImageView photo=(ImageView)convertView.findViewById(R.id.img_photo);
        tv_name.setText(zans.get(position).getPetName());
        Glide.with(context).load(zans.get(position).getHeadImg()).apply(options).into(photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Zan's own user id goes under the "userid" extra, read from the list at tap
                // time.
                context.startActivity(new Intent(context,PersonalActivity.class)
                        .putExtra("userid",zans.get(position).getUserId()));
            }
        });
        return convertView;
    }

    public void setList(List<Zan> zans){
        this.zans=zans;
        notifyDataSetChanged();
    }
}
