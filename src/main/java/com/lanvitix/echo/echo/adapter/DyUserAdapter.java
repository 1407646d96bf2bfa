/*
 * Binds a RecyclerView of users. Each card shows a rounded avatar, a nickname, the age on a
 * background chosen by gender, and a distance in kilometres, and tapping the card opens
 * PersonalActivity with that user's id. RecyclerView asks onCreateViewHolder for a MyViewHolder,
 * which caches the four views once. onBindViewHolder then fills them from the list passed to the
 * constructor.
 */
package com.lanvitix.echo.echo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.GlideRoundTransform;
import com.lanvitix.echo.echo.utils.MyUtil;

import java.math.BigDecimal;
import java.util.List;

public class DyUserAdapter extends RecyclerView.Adapter<DyUserAdapter.MyViewHolder> {
    private List<DyItem.User> mDatas;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    public DyUserAdapter(Context context, List<DyItem.User> data) {
        this.mDatas = data;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public DyUserAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DyUserAdapter.MyViewHolder(mLayoutInflater.inflate(R.layout.item_dy_user, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The rounded-corner transform is built again on every bind, with a radius of 14 passed
        // through MyUtil.dip2px.
        GlideRoundTransform transformation=new GlideRoundTransform(mContext, MyUtil.dip2px(mContext,14));
        Glide.with(mContext).load(mDatas.get(position).getHeadImg()).apply(new RequestOptions().transform(transformation)).into(holder.img_photo);
        holder.tv_name.setText(mDatas.get(position).getPetName());
        // The empty-string concatenation turns the numeric age into text, so setText never gets an
        // int that it would treat as a resource id.
        holder.tv_age.setText(""+mDatas.get(position).getAge());
        // Gender 1 gets age2_bg. Any other value, including 0, falls back to age_bg.
        if(mDatas.get(position).getGender()==1){
            holder.tv_age.setBackground(ContextCompat.getDrawable(mContext,R.drawable.age2_bg));
        } else{
            holder.tv_age.setBackground(ContextCompat.getDrawable(mContext,R.drawable.age_bg));
        }

        // Distances below 0.1 show as "<0.1km". Larger ones are rounded half up to one decimal, so
        // 3.46 shows "3.5km" and 12.04 shows "12.0km".
        if(mDatas.get(position).getDistance()<0.1){
            holder.tv_distance.setText("<0.1km");
        }else{
            BigDecimal distance = new BigDecimal(mDatas.get(position).getDistance())
                    .setScale(1, BigDecimal.ROUND_HALF_UP);
            holder.tv_distance.setText(distance+"km");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is looked up when the card is tapped, using the position captured
                // when the card was bound.
                mContext.startActivity(new Intent(mContext,PersonalActivity.class)
                        .putExtra("userid",mDatas.get(position).getUserId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items instead of failing in size().
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Looks up the avatar, name, age and distance views once per inflated card, so each bind
     * reuses them without calling findViewById again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_photo;
        TextView tv_name,tv_age,tv_distance;
        public MyViewHolder(View view) {
            super(view);
            img_photo=(ImageView)view.findViewById(R.id.img_photo);
            tv_name=(TextView)view.findViewById(R.id.tv_name);
            tv_age=(TextView)view.findViewById(R.id.tv_age);
            tv_distance=(TextView)view.findViewById(R.id.tv_distance);
        }
    }
}
