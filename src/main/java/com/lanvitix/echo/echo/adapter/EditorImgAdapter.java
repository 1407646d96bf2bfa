/*
 * Shows up to six circular image thumbnails in a RecyclerView built from a list of image strings.
 * The constructor builds one set of circle-transform RequestOptions that every bind reuses.
 * onBindViewHolder picks how each entry is loaded and sets visibility by position, while
 * getItemCount limits how many positions RecyclerView asks for.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;

import java.util.List;

public class EditorImgAdapter extends RecyclerView.Adapter<EditorImgAdapter.MyViewHolder> {
    private List<String> mDatas;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private RequestOptions options;
    public EditorImgAdapter(Context context, List<String> data) {
        this.mDatas = data;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Built once with a GlideCircleTransform of 1 and white, then applied to every thumbnail.
        options=new RequestOptions().transform(new GlideCircleTransform(mContext, 1,Color.WHITE));
    }
    @Override
    public EditorImgAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EditorImgAdapter.MyViewHolder(mLayoutInflater.inflate(R.layout.item_post_activity, parent, false));
    }

    @Override
    public void onBindViewHolder(EditorImgAdapter.MyViewHolder holder, int position) {
        // Positions six and above are set GONE and the others VISIBLE again, because a recycled
        // holder can still carry an earlier GONE state.
        if(position>=6){
            holder.imageView.setVisibility(View.GONE);
        }else{
            holder.imageView.setVisibility(View.VISIBLE);
        }
        // the last entry is loaded as given, the others are relative to the server
        if(position==mDatas.size()-1)
        Glide.with(mContext).load(mDatas.get(position)).apply(options).into(holder.imageView);
        else
        Glide.with(mContext).load(ApiUrls.baseUrl+mDatas.get(position)).apply(options).into(holder.imageView);
    }


    @Override
    public int getItemCount() {
        // The count is capped at six: a list of 9 entries reports 6 items, and a list of 4 reports
        // 4.
        return mDatas.size()<=6?(mDatas == null ? 0 : mDatas.size()):6;
    }

    /**
     * Holds the single ImageView found under R.id.sdv, so binding skips the lookup.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.sdv);
        }
    }
}
