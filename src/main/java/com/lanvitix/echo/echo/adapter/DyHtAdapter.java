/*
 * Lists topic entries as rows, each with a rounded image, a title and a count line; tapping a row
 * opens HtListActivity for that topic. DyItemAdapter nests this adapter inside its topic rows and
 * passes it each item's topic list.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.HtListActivity;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.GlideRoundTransform;
import com.lanvitix.echo.echo.utils.MyUtil;

import java.util.List;

public class DyHtAdapter extends BaseAdapter {
    private List<DyItem.Topic> topics;
    private Context context;
    private RequestOptions options;

    public DyHtAdapter(List<DyItem.Topic> topic, Context context) {
        this.topics = topic;
        this.context = context;
        // The transform gets 3.0 passed through MyUtil.dip2px. The resulting options are built
        // once and shared by every row's image load.
        GlideRoundTransform transform = new GlideRoundTransform(context, MyUtil.dip2px(context, 3.0F));
        options = new RequestOptions().transform(transform);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem assumes a non-null list and a position below this
        // count.
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused, so every text, image and the row listener are set again on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dy_ht, null);
        }

        TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
        TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        ImageView img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
        tv_title.setText(topics.get(position).getTopicTitle());
        // topicNum is concatenated with the rencanyu string; for example, a topicNum of 12 shows
        // "12" followed by that text.
        tv_num.setText(topics.get(position).getTopicNum()+context.getString(R.string.rencanyu));
        // The listener is replaced on each bind, so a recycled row opens the topic at its current
        // position. TopicId, TopicTitle and num are the extras HtListActivity receives.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,HtListActivity.class);
                intent.putExtra("TopicId",topics.get(position).getTopicId());
                intent.putExtra("TopicTitle",topics.get(position).getTopicTitle());
                intent.putExtra("num", topics.get(position).getTopicNum());
                context.startActivity(intent);
            }
        });
        Glide.with(context).load(topics.get(position).getImg()).apply(options).into(img_photo);
        return convertView;
    }
}
