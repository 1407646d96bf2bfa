/*
 * Shows the selected images for a post in a RecyclerView, with Glide loading each path
 * center-cropped into its cell. The number of cells is capped at maxCount, so any entries past the
 * cap stay in the list but are never bound.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;

import java.util.List;

/**
 * 发布时选中的图片，最后一项是加号；最多显示 maxCount 项，满了加号就不再显示
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter<PostArticleImgAdapter.MyViewHolder> {
    private Context context;
    private List<String> mDatas;
    private int maxCount;

    public PostArticleImgAdapter(Context context, List<String> mDatas, int maxCount) {
        this.context = context;
        this.mDatas = mDatas;
        this.maxCount = maxCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_img, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Glide.with(context).load(mDatas.get(position)).apply(new RequestOptions().centerCrop()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // For example, 5 entries with a maxCount of 9 give 5 cells, and 12 entries give 9. mDatas
        // must not be null.
        return Math.min(mDatas.size(), maxCount);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MyViewHolder(View view) {
            super(view);
            // The image view in item_post_img has the id sdv.
            imageView = (ImageView) view.findViewById(R.id.sdv);
        }
    }
}
