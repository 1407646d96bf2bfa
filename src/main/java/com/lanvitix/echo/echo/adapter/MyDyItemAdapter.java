/*
 * Binds a list of DyItem posts to rows, each showing the author's name, an age badge, text, praise
 * and comment counts, time, avatar, and either a video cover or an image banner. getView inflates
 * a new item_dy row on every call and sets up click handlers. These open the detail, profile,
 * video or full-screen image screens, and the praise icon toggles. A praise toggle edits the
 * shared DyItem in the list at once and then calls sendPraise. If the network fails, sendPraise
 * reverses that edit and calls notifyDataSetChanged, so the rows bind again from the list.
 */
package com.lanvitix.echo.echo.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.DyDetailActivity;
import com.lanvitix.echo.echo.activity.NetImageTouchActivity;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.activity.VedioActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDyItemAdapter extends BaseAdapter {
    /**
     * The initializer is replaced by the constructor argument, so the adapter works on the
     * caller's own list object. Items appended by addLast or changed by a praise toggle are
     * visible to the caller too.
     */
    private List<DyItem> list=new ArrayList<>();
    /**
     * Kept as an Activity rather than a plain Context because the row click needs
     * startActivityForResult and the banner click needs a scene-transition animation.
     */
    private Activity context;
    /**
     * Built once in the constructor and reused for every avatar load in getView.
     */
    private RequestOptions options;

    public MyDyItemAdapter(List<DyItem> list, Activity context) {
        this.list = list;
        this.context = context;
        options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));
    }
    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged afterwards to show
     * the new rows. getCount accepts a null list, but this needs the constructor to have been
     * given a non-null one.
     */
    public void addLast(List<DyItem> list){
        this.list.addAll(list);
    }
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is not used, so each bind
        // creates a fresh holder and fresh listeners.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_dy, viewGroup, false);
        final MyViewHolder holder = new MyViewHolder(rowView);
        // Final so the listeners below keep this exact item and act on it even if the list changes
        // later.
        final DyItem dyItem=list.get(i);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DyDetailActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("dyItem", dyItem);
                intent.putExtras(bundle);
                // DyEveryActivity takes the like state back under request code 1008.
                context.startActivityForResult(intent, 1008);

            }
        });
        holder.mTvName.setText(dyItem.getPetName());
        holder.tv_content.setText(dyItem.getDynamic().getDescription());
        // Each count is turned into text by joining it to an empty string, because setText with a
        // bare int would be read as a resource id.
        holder.tv_dianzan.setText(""+dyItem.getDynamic().getPraiseNum());
        holder.tv_pinglun.setText(""+dyItem.getDynamic().getCommentNum());
        holder.tv_age.setText(""+dyItem.getAge());
        // Gender 1 picks age2_bg; any other value, 0 included, picks age_bg.
        if (dyItem.getGender() == 1) {
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age2_bg));
        } else {
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age_bg));

        }
        // The summary line is made INVISIBLE, which keeps its space, when the count is below 1.
        // With 3 praises it reads "3" followed by the juedehenzan string.
        if(dyItem.getDynamic().getPraiseNum()<1){
            holder.tv_zanguo.setVisibility(View.INVISIBLE);
        }else{
            holder.tv_zanguo.setVisibility(View.VISIBLE);
            holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
        }
        // Any non-zero isPraise counts as already praised.
        if (dyItem.getIsPraise() != 0) {
            holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
        } else {
            holder.img_dianzan.setImageResource(R.mipmap.dianzan);

        }
        // The toggle updates the screen and the item first, then tells the server. A failed request
        // takes the local change back.
        holder.img_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dyItem.getIsPraise() != 0) {
                    holder.img_dianzan.setImageResource(R.mipmap.dianzan);
                    // The label is computed from the old count minus one before the item is
                    // changed. For example, 5 shows as "4" and the item then stores 4.
                    holder.tv_dianzan.setText(""+(dyItem.getDynamic().getPraiseNum()-1));
                    dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()-1);
                    if(dyItem.getDynamic().getPraiseNum()<1){
                        holder.tv_zanguo.setVisibility(View.INVISIBLE);
                    }else{
                        holder.tv_zanguo.setVisibility(View.VISIBLE);
                        holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
                    }

                    dyItem.setIsPraise(0);
                } else {
                    holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
                    holder.tv_dianzan.setText(""+(dyItem.getDynamic().getPraiseNum()+1));
                    // Going from 0 to 1 makes the summary line visible with "1" and the
                    // juedehenzan string.
                    dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()+1);
                    if(dyItem.getDynamic().getPraiseNum()<1){
                        holder.tv_zanguo.setVisibility(View.GONE);
                    }else{
                        holder.tv_zanguo.setVisibility(View.VISIBLE);
                        holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
                    }
                    dyItem.setIsPraise(1);
                }
                // Called after the local change, on the same item; the failure handler depends on
                // isPraise already holding the new state so it can undo it.
                sendPraise(dyItem);
            }
        });
        // A new formatter per row, using the device's default locale and time zone. createTime is
        // passed straight to format, so it must be a Date or a Number of epoch milliseconds.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String time=format.format(dyItem.getDynamic().getCreateTime());
        holder.tv_time.setText(time);
        // The avatar URL is used as given, unlike media files, which are prefixed with baseUrl.
        Glide.with(context).load(dyItem.getHeadImg()).apply(options).into(holder.img_photo);

        holder.img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The profile is opened with the userId taken from the dynamic.
                context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userid",dyItem.getDynamic().getUserId()));
            }
        });

        // A null or empty files string hides the whole media area. Otherwise type 2 means a video
        // and any other type means a set of images.
        if(!TextUtils.isEmpty(dyItem.getDynamic().getFiles())){
            if(dyItem.getDynamic().getType()==2){
                holder.rl_video.setVisibility(View.VISIBLE);
                holder.mBanner.setVisibility(View.GONE);
                // For type 2, files is one path relative to baseUrl. Glide loads it as the cover,
                // and the same full URL goes to VedioActivity when play is tapped.
                Glide.with(context).load(ApiUrls.baseUrl+dyItem.getDynamic().getFiles())
                        .apply(new RequestOptions().centerCrop()).
                        into(holder.photoView);

                holder.play_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(context,VedioActivity.class).putExtra("path",ApiUrls.baseUrl+dyItem.getDynamic().getFiles())
                                .putExtra("type",1);
                        context.startActivity(intent);
                    }
                });

          }else{
                holder.rl_video.setVisibility(View.GONE);
                holder.mBanner.setVisibility(View.VISIBLE);
                final ArrayList<String> paths=new ArrayList<String>();
                // Splits on commas and prefixes each part with baseUrl, so "a.jpg,b.jpg" gives two
                // URLs. The list is final because the click handler passes it to the full-screen
                // viewer.
                String[] files=dyItem.getDynamic().getFiles().split(",");
                for(String file:files){
                    paths.add(ApiUrls.baseUrl+file);
                }
                holder.mBanner.setImageLoader(new MyLoader());//自定义图片加载器
                holder.mBanner.setImages(paths);//图片集合
                holder.mBanner.isAutoPlay(false);//不自动轮播
                holder.mBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_paths", paths);
                        bundle.putInt("index", position);
                        // The banner is passed as the shared element named sharedView for the
                        // transition, and index tells the viewer which page was tapped.
                        context.startActivity(new Intent(context, NetImageTouchActivity.class).putExtras(bundle),
                                ActivityOptions.makeSceneTransitionAnimation(context,
                                        holder.mBanner, "sharedView").toBundle());
                    }
                });
                // The loader, images and listener are set first; start() then builds and shows the
                // pages from them.
                holder.mBanner.setIndicatorGravity(BannerConfig.CENTER)
                        .start();
            }
        }else{
           // Only rl_all is ever hidden, and since rows are never reused, no branch has to make it
           // visible again.
           holder.rl_all.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * The banner calls this for each page; path is one of the String URLs from paths, cast back
     * from Object, and shown center-cropped.
     */
    class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String)path)
                    .apply(new RequestOptions().centerCrop()).
                    into(imageView);
        }

    }
    // Sends the praise toggle of this item to the server
    private void sendPraise(final DyItem dyItem) {
        // The request carries only userId and the dynamic's id, not whether the item is now
        // praised.
        HashMap<String, String > map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("dId", dyItem.getDynamic().getId()+"");
        HttpUtils.doPostMain(context, ApiUrls.praiseAddUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String backinfo) {
                // An empty reply shows nothing; otherwise only Msg is shown, and the local toggle
                // stays as it is whatever Status says.
                if(!TextUtils.isEmpty(backinfo)){
                    String Data = JSON.parseObject(backinfo).getString("Data");
                    String status=JSON.parseObject(backinfo).getString("Status");
                    String msg=JSON.parseObject(backinfo).getString("Msg");
                    CustomToast.showToast(msg);

                }
            }

            // A network failure is shown, and the locally toggled state is taken back.
            @Override
            public void onFailure(IOException e) {
                // The undo works from the current state: if isPraise is set, the count drops by
                // one and the flag clears. For example, a praise that took 4 to 5 goes back to 4.
                dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum() + (dyItem.getIsPraise() != 0 ? -1 : 1));
                dyItem.setIsPraise(dyItem.getIsPraise() != 0 ? 0 : 1);
                // Every row is rebuilt, because the tapped row's holder cannot be reached from
                // here.
                notifyDataSetChanged();
                CustomToast.showToast(context.getString(R.string.wangluoshibai));
            }
        });


    }
    /**
     * Holds the child views of one inflated item_dy row, found once by id, so getView can bind
     * them by field.
     */
    class MyViewHolder{

        private TextView mTvName;
        private TextView tv_content;
        private  Banner mBanner;
        private ImageView img_photo;
        private ImageView play_view;
        private RelativeLayout rl_video;
        private ImageView photoView;
        private RelativeLayout rl_all;
        private TextView tv_dianzan;
        private TextView tv_pinglun;
        private TextView tv_time;
        private ImageView img_dianzan;
        private LinearLayout ll_dianzan;
        private TextView tv_zanguo;
        private TextView tv_age;

        public MyViewHolder(View view) {
            mTvName = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);
            mBanner= view.findViewById(R.id.banner);
            img_photo= view.findViewById(R.id.img_photo);

            play_view= view.findViewById(R.id.play_view);
            rl_video= view.findViewById(R.id.rl_video);
            photoView= view.findViewById(R.id.photoview);
            rl_all= view.findViewById(R.id.rl_all);
            tv_dianzan= view.findViewById(R.id.tv_dianzan);
            tv_pinglun= view.findViewById(R.id.tv_pinglun);
            tv_time= view.findViewById(R.id.tv_time);
            img_dianzan= view.findViewById(R.id.img_dianzan);
            ll_dianzan= view.findViewById(R.id.ll_dianzan);
            tv_zanguo= view.findViewById(R.id.tv_zanguo);
            tv_age= view.findViewById(R.id.tv_age);
        }
    }
}
