/*
 * Supplies a ListView with a topic's answers under one header row. Position 0 shows the topic
 * title, a back button that finishes the Activity and the reply count. Each later position p shows
 * the answer at list index p-1. Every getView call inflates a new row and binds it through a view
 * holder, leaving the convertView argument unused, so each row gets its own listeners. Answer rows
 * load a round avatar through Glide and show attached images in a grid; a grid tap opens a
 * full-screen viewer at that picture. The avatar opens the author's profile and the rest of the
 * row opens the answer's detail page.
 */
package com.lanvitix.echo.echo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.HtDetailActivity;
import com.lanvitix.echo.echo.activity.NetImageTouchActivity;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.bean.HtListItem;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.views.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HtListItemAdapter extends BaseAdapter {
    private List<HtListItem> list=new ArrayList<>();
    private Activity context;
    /**
     * One RequestOptions applying GlideCircleTransform, built once in the constructor and shared
     * by every avatar load.
     */
    private RequestOptions options;
    private String topicTitle;
    private int num;

    /**
     * The list is kept by reference, so caller changes show once notifyDataSetChanged runs.
     * topicTitle fills the header title and num fills its reply count.
     */
    public HtListItemAdapter(List<HtListItem> list, Activity context,String topicTitle,int num) {
        this.list = list;
        this.context = context;
        this.topicTitle=topicTitle;
        this.num=num;
        options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));

    }

    @Override
    public int getCount() {
        // Adds one slot for the header row, so 3 answers give a count of 4. A null list gives 0,
        // so no header is drawn either.
        return list == null ? 0 : list.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Positions are shifted by the header: position 2 returns list index 1.
        return list.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View inflate;
        // The header row is built fresh on every call, so its title and count always reflect the
        // values passed to the constructor.
        if(position==0) {
            inflate = LayoutInflater.from(context).inflate(R.layout.item_ht_top, parent, false);
            HtListItemAdapter.HeaderViewHolder holder=new HtListItemAdapter.HeaderViewHolder(inflate);
            holder.img_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.finish();
                }
            });
            holder.tv_title.setText(topicTitle);
            // The count text is the yichansheng string, then num, then the tiaohuifu string; num
            // is fixed at construction and does not follow list changes.
            holder.tv_num.setText(context.getString(R.string.yichansheng)+num+context.getString(R.string.tiaohuifu));
        }else {
            inflate = LayoutInflater.from(context).inflate(R.layout.item_ht_list, parent, false);
            HtListItemAdapter.MyViewHolder holder = new HtListItemAdapter.MyViewHolder(inflate);
        // Undoes the header shift: position 1 reads the first answer.
        final HtListItem htListItem = list.get(position - 1);
        holder.tv_name.setText(htListItem.getPetName());
        Glide.with(context).load(htListItem.getHeadImg()).apply(options).into(holder.img_photo);

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(htListItem.getTopicAnswer().getCreateTime());
        holder.tv_time.setText(time);
        holder.tv_content.setText(htListItem.getTopicAnswer().getAnswerContent());
        holder.tv_pinglun.setText(htListItem.getTopicAnswer().getNum()+"");
        // The files field holds comma-separated relative paths, and each one is prefixed with
        // ApiUrls.baseUrl. For example, "a.jpg,b.jpg" gives two full URLs.
        if(!TextUtils.isEmpty(htListItem.getTopicAnswer().getFiles())){
            String[] fileArray = htListItem.getTopicAnswer().getFiles().split(",");
            // A string made only of commas splits to an empty array, so this check leaves the grid
            // without an adapter in that case.
            if(fileArray.length>0){
                final ArrayList<String> imageUrls = new ArrayList<>();
                for (String path : fileArray) {
                    imageUrls.add(ApiUrls.baseUrl+path);
                }
                holder.gridview.setAdapter(new GridViewImgAdapter(imageUrls,  context));
                holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                        Bundle bundle = new Bundle();
                        // The viewer gets the whole URL list plus the tapped index, so it can open
                        // on that picture and page through the rest.
                        bundle.putStringArrayList("pic_paths",imageUrls);
                        bundle.putInt("index",i);
                        context.startActivity(new Intent(context,NetImageTouchActivity.class).putExtras(bundle));
                    }
                });

            }
        }
        holder.img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context,PersonalActivity.class)
                        .putExtra("userid",htListItem.getTopicAnswer().getUserId()));
            }
        });
        // Taps on the row itself go to the detail page, while taps on the avatar go to the
        // author's profile.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole item object is passed as an extra, which putExtra accepts only for
                // Serializable or Parcelable values.
                context.startActivity(new Intent(context,HtDetailActivity.class)
                        .putExtra("item",htListItem));
            }
        });
        }


        return inflate;
    }
     /**
      * Holds the answer row's views, found once per inflated row.
      */
     class MyViewHolder {
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_pinglun;
        private ImageView img_photo;
         private TextView tv_jubao;
        private MyGridView gridview;

        public MyViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
            img_photo = (ImageView) view.findViewById(R.id.img_photo);
            tv_jubao = (TextView) view.findViewById(R.id.tv_jubao);
            gridview = (MyGridView) view.findViewById(R.id.gridview);
        }
    }
     /**
      * Holds the header row's title, count and back button.
      */
     class HeaderViewHolder {
         private ImageView img_back;
        private TextView tv_title;
         private TextView tv_num;

        public HeaderViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_num=(TextView)view.findViewById(R.id.tv_num);
            img_back=(ImageView)view.findViewById(R.id.img_back);
        }
    }

}
