/*
 * Binds a flat list of replies to list rows. Each row shows the replier's name, the reply text,
 * the creation time formatted as yyyy-MM-dd HH:mm and a round avatar that opens the replier's
 * profile. Rows are recycled through convertView and their views are looked up again on each bind,
 * so every field is set on every call. setList swaps in a new list and redraws.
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
import com.lanvitix.echo.echo.bean.HtRevert;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.List;

public class HtRevertAdapter extends BaseAdapter {
    private List<HtRevert> reverts;
    private Context context;
    private RequestOptions options;

    public HtRevertAdapter(List<HtRevert> reverts, Context context) {
        this.reverts = reverts;
        this.context = context;

        options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not asked for any position.
        return reverts==null?0:reverts.size();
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
        if (convertView == null) {
            // Inflates a row only when no recycled one is offered. With a null parent, the
            // layout's root layout parameters are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dy_revert, null);
        }
        // Views are found on every bind rather than kept in a holder, so a recycled row always
        // gets fresh values for this position.
        TextView tv_name=(TextView)convertView.findViewById(R.id.tv_name);
        TextView tv_content=(TextView)convertView.findViewById(R.id.tv_content);
        TextView tv_time=(TextView)convertView.findViewById(R.id.tv_time);
        ImageView img_photo=(ImageView)convertView.findViewById(R.id.img_photo);
        tv_name.setText(reverts.get(position).getPetName());
        tv_content.setText(reverts.get(position).getTopicReply().getReplyContent());
        tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(reverts.get(position).getTopicReply().getCreateTime()));
        Glide.with(context).load(reverts.get(position).getHeadImg()).apply(options).into(img_photo);
        // The listener is set on each bind, replacing the one left from the row's previous
        // position.
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is read when the tap happens. After setList, the tap uses whichever
                // reply now sits at this position.
                context.startActivity(new Intent(context, PersonalActivity.class)
                        .putExtra("userid",reverts.get(position).getTopicReply().getUserId()));
            }
        });
        return convertView;
    }

    /**
     * Replaces the reference without copying it; a null list then shows as empty because getCount
     * returns 0.
     */
    public void setList(List<HtRevert> reverts){
        this.reverts=reverts;
        notifyDataSetChanged();
    }
}
