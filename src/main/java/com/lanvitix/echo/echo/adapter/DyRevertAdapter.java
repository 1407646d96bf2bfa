/*
 * Fills a ListView with the replies to a post. Each row shows the replier's name, the reply text,
 * the reply time and a round avatar, and tapping the avatar opens PersonalActivity for that
 * replier's user id. Every row reads straight from the DyRevert list the adapter holds. setList is
 * the way to swap that list, and it refreshes the view by itself.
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
import com.lanvitix.echo.echo.bean.DyRevert;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.List;

public class DyRevertAdapter extends BaseAdapter{
    private Context context;
    private List<DyRevert> reverts;
    private RequestOptions options;
    public DyRevertAdapter(List<DyRevert> reverts, Context context) {
        this.reverts = reverts;
        this.context=context;
        // The avatar RequestOptions, with a GlideCircleTransform given 1 and white, are built once
        // here and shared by every row rather than rebuilt on each bind.
        options=new RequestOptions().transform(new GlideCircleTransform(context,1,Color.WHITE));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows until setList supplies data.
        return reverts==null? 0:reverts.size();
    }

    @Override
    public Object getItem(int position) {
        return reverts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The name, text, time, avatar and click listener are
        // all set again below, so a reused row never keeps the previous reply's content or user.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.item_dy_revert,null);
        }
        TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
        TextView tv_content=(TextView)convertView.findViewById(R.id.tv_content);
        TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
        ImageView photo=(ImageView)convertView.findViewById(R.id.img_photo);
        tv_name.setText(reverts.get(position).getPetName());
        tv_content.setText(reverts.get(position).getDynamicRevert().getRevertContent());
        // Times show as year-month-day hour:minute in the device's default time zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        tv_time.setText(format.format(reverts.get(position).getDynamicRevert().getCreateTime()));
        Glide.with(context).load(reverts.get(position).getHeadImg()).apply(options).into(photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the list at tap time, using the position captured when the
                // row was bound, and sends that reply's user id under "userid".
                context.startActivity(new Intent(context,PersonalActivity.class)
                        .putExtra("userid",reverts.get(position).getDynamicRevert().getUserId()));
            }
        });
        return convertView;
    }

    public void setList(List<DyRevert> reverts){
        this.reverts=reverts;
        notifyDataSetChanged();
    }
}
