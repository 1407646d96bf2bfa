/*
 * Shows topics in a ListView. Each row has a title, a count, an arrow icon and a nested grid of
 * image thumbnails, and tapping the row opens HtListActivity with the whole HtItem. The inner
 * GridViewImgAdapter fills the grid from the item's file list, using the outer Activity as its
 * context. addLast appends and refreshes the view, while clear only empties the list, so a caller
 * that clears must still trigger a refresh.
 */
package com.lanvitix.echo.echo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.lanvitix.echo.echo.bean.HtItem;
import com.lanvitix.echo.echo.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class HtItemAdapter extends BaseAdapter {
    /**
     * The constructor replaces this list with the caller's, so addLast and clear act on the
     * caller's list object.
     */
    private List<HtItem> list=new ArrayList<>();
    private Activity context;

    public HtItemAdapter(List<HtItem> list, Activity context) {
        this.list = list;
        this.context=context;
    }

    public void addLast(List<HtItem> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clear(){
        // There is no notify here. The ListView keeps its old row count until notifyDataSetChanged
        // runs, for example through a following addLast.
        list.clear();
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each bind creates a
        // new holder and a new grid adapter.
        View current= LayoutInflater.from(context).inflate(R.layout.item_ht,parent,false);
        MyViewHolder holder=new MyViewHolder(current);
        holder.mTvName.setText(list.get(position).getTitle());
        // Counts above 1000 are shown in thousands with the highlighted background and arrow. For
        // example, 2500 becomes 2500.0, divided by 1000 gives 2.5, and the row shows "2.5k". A
        // count of exactly 1000 keeps the plain style and shows "1000".
        if(list.get(position).getNum()>1000){
            double n=list.get(position).getNum()*10/10;
            n=n/1000;
            holder.mTvNum.setText(n+"k");
            holder.mTvNum.setBackground(ContextCompat.getDrawable(context,R.drawable.ht_num_bg_2));
            holder.img_right.setImageResource(R.mipmap.topic_icon_arrow_2);
        }else{
            // Appending an empty string makes the count text, so it is not treated as a resource
            // id.
            holder.mTvNum.setText(list.get(position).getNum()+"");
            holder.mTvNum.setBackground(ContextCompat.getDrawable(context,R.drawable.ht_num_bg));
            holder.img_right.setImageResource(R.mipmap.topic_icon_arrow_1);
        }

        // The grid gets its own GridViewImgAdapter over this item's file list. A null file list
        // gives an empty grid.
        holder.mGridview.setAdapter(new GridViewImgAdapter(list.get(position).getFiles()));
        current.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HtListActivity.class);
                Bundle bundle = new Bundle();
                // The item travels under "item" as a Serializable, so the HtItem object must
                // implement Serializable.
                bundle.putSerializable("item",list.get(position));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        return current;
    }

    class MyViewHolder{
        private TextView mTvName,mTvNum;
        private MyGridView mGridview;
        private ImageView img_right;
        public MyViewHolder(View view) {
            mTvName=(TextView)view.findViewById(R.id.tv_name);
            mTvNum=(TextView)view.findViewById(R.id.tv_num);
            mGridview=(MyGridView)view.findViewById(R.id.gridview);
            img_right=(ImageView)view.findViewById(R.id.img_right);
        }
    }

    /**
     * A non-static inner class, so it can use the outer Activity for inflating cells and for
     * Glide.
     */
    class GridViewImgAdapter extends BaseAdapter{
        List<String> strings;
        public GridViewImgAdapter(List<String> strings) {
            this.strings = strings;
        }

        @Override
        public int getCount() {
            // A null list yields zero cells instead of failing.
            return strings!=null?strings.size():0;
        }

        @Override
        public Object getItem(int position) {
            return strings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled grid cells are reused, and the image is loaded again for the new position
            // below.
            if(convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_img,null);
            }
            ImageView img=(ImageView)convertView.findViewById(R.id.img);
            img.setClickable(false);
            // File strings are loaded exactly as given, with no baseUrl prefix, and are
            // centre-cropped to fill the cell.
            Glide.with(context).load(strings.get(position)).apply(new RequestOptions().centerCrop()).into(img);
            return convertView;
        }
    }
}
