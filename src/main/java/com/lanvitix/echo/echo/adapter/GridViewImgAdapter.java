/*
 * Binds a list of image URLs to a grid, one cell per URL, with Glide loading each URL
 * center-cropped into the cell. getCount returns 0 for a null list, so the grid shows nothing
 * instead of failing, and getView reuses recycled cells.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;

import java.util.List;

/**
 * 话题回答的图片九宫格；地址已是完整 URL，点击由宿主的 setOnItemClickListener 处理
 */
public class GridViewImgAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so the grid shows later changes to it only after
     * notifyDataSetChanged.
     */
    private List<String> urls;
    private Context context;

    public GridViewImgAdapter(List<String> urls, Context context) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_img, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.img);
        // A clickable image view would take the tap itself, so it is turned off to let the grid's
        // item click listener receive the tap.
        img.setClickable(false);
        Glide.with(context).load(urls.get(position)).apply(new RequestOptions().centerCrop()).into(img);
        return convertView;
    }
}
