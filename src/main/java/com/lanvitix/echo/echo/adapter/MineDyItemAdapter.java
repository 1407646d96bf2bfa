/*
 * Shows the user's own posts as list rows and lets them like or unlike a post. getView inflates a
 * fresh row on each call and fills it from one DyItem: author, text, counts, age badge, read mark
 * and like state. Depending on the post type, the row shows either a video thumbnail with a play
 * button or a banner of images. A tap on the like icon changes the row and the DyItem at once, and
 * sendPraise then posts to the server. On network failure the change is reversed and
 * notifyDataSetChanged redraws the rows from the model. addLast grows the shared list, and the
 * caller then calls notifyDataSetChanged itself.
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

public class MineDyItemAdapter extends BaseAdapter {

    private List<DyItem> list = new ArrayList<>();
    private Activity context;
    private RequestOptions options;

    public MineDyItemAdapter(List<DyItem> list, Activity context) {
        this.list = list;
        this.context = context;
        options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));

    }
    /**
     * Appends to the same list object the caller passed in. No redraw is triggered here, so
     * notifyDataSetChanged must follow for the new rows to show.
     */
    public void addLast( List<DyItem> lists){
        this.list.addAll(lists);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        // A new row is inflated on every call, so state set for one position, such as rl_all
        // hidden, never carries into another row, and the branches below need not reset each
        // other's views.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_dy, parent, false);
        final MyViewHolder holder = new MyViewHolder(rowView);
        // Listeners below capture this object, so a like toggle or failure rollback changes the
        // same DyItem the list holds.
        final DyItem dyItem = list.get(position);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DyDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dyItem",dyItem);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        });
        holder.mTvName.setText(dyItem.getPetName());
        holder.tv_content.setText(dyItem.getDynamic().getDescription());
        holder.tv_dianzan.setText(dyItem.getDynamic().getPraiseNum()+"");
        holder.tv_pinglun.setText(dyItem.getDynamic().getCommentNum()+"");
        holder.tv_jubao.setText(context.getString(R.string.shanchu));
        // A read state above 0 shows the read mark; 0 or below hides it.
        if(dyItem.getReadState()>0){
            holder.img_read.setVisibility(View.VISIBLE);
        }else {
            holder.img_read.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the text's space, so the row layout does not shift when the count drops
        // to 0.
        if(dyItem.getDynamic().getPraiseNum()<1){
            holder.tv_zanguo.setVisibility(View.INVISIBLE);
        }else {
            holder.tv_zanguo.setVisibility(View.VISIBLE);
            holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
        }
        // Any nonzero isPraise counts as liked.
        if(dyItem.getIsPraise()!=0){
            holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
        }else {
            holder.img_dianzan.setImageResource(R.mipmap.dianzan);
        }
        holder.tv_age.setText(dyItem.getAge()+"");
        // Gender 1 picks the age2_bg badge; any other value picks age_bg.
        if(dyItem.getGender()==1){
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age2_bg));
        }else {
            holder.tv_age.setBackground(ContextCompat.getDrawable(context,R.drawable.age_bg));
        }
        // The toggle updates the screen and the model before the request goes out. For example, a
        // liked item with count 3 shows 2 and isPraise 0 after one tap, then 3 and isPraise 1
        // after the next. A failed request takes the toggle back (see onFailure).
        holder.img_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is set from the old count minus 1 before the model changes, and the
                // check below reads the new value. For example, a liked count of 1 becomes 0 and
                // the like text is hidden.
                if(dyItem.getIsPraise()!=0){
                    holder.img_dianzan.setImageResource(R.mipmap.dianzan);
                    holder.tv_dianzan.setText((dyItem.getDynamic().getPraiseNum()-1)+"");
                    dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()-1);
                    if(dyItem.getDynamic().getPraiseNum()<1){
                        holder.tv_zanguo.setVisibility(View.INVISIBLE);
                    }else {
                        holder.tv_zanguo.setVisibility(View.VISIBLE);
                        holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
                    }
                    dyItem.setIsPraise(0);

                }else {
                    holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
                    holder.tv_dianzan.setText((dyItem.getDynamic().getPraiseNum()+1)+"");
                    dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()+1);
                    if(dyItem.getDynamic().getPraiseNum()<1){
                        holder.tv_zanguo.setVisibility(View.INVISIBLE);
                    }else {
                        holder.tv_zanguo.setVisibility(View.VISIBLE);
                        holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum()+context.getString(R.string.juedehenzan));
                    }
                    dyItem.setIsPraise(1);
                }
                // Sent after the model is updated. The request carries only userId and dId, so
                // liking and unliking send the same request.
                sendPraise(dyItem);
            }
        });
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(dyItem.getDynamic().getCreateTime());
        holder.tv_time.setText(time);
        Glide.with(context).load(dyItem.getHeadImg()).apply(options).into(holder.img_photo);
        if(!TextUtils.isEmpty(dyItem.getDynamic().getFiles())){
            // Type 2 treats files as one video path; its thumbnail is loaded from that same URL
            // with a center crop.
            if(dyItem.getDynamic().getType()==2){
                holder.rl_video.setVisibility(View.VISIBLE);
                holder.mBanner.setVisibility(View.GONE);
                Glide.with(context).load(ApiUrls.baseUrl+dyItem.getDynamic().getFiles())
                        .apply(new RequestOptions().centerCrop()).into(holder.photoView);
                holder.play_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The player gets the full URL and a type extra of 1.
                        Intent intent = new Intent(context, VedioActivity.class)
                                .putExtra("path", ApiUrls.baseUrl+dyItem.getDynamic().getFiles())
                                .putExtra("type",1);
                        context.startActivity(intent);
                    }
                });

            }else {
                holder.rl_video.setVisibility(View.GONE);
                holder.mBanner.setVisibility(View.VISIBLE);
                String files = dyItem.getDynamic().getFiles();
                // Each comma-separated path becomes one banner page. For example, "a.jpg,b.jpg"
                // gives two URLs under ApiUrls.baseUrl.
                String[] split = files.split(",");
               final ArrayList<String> paths=new ArrayList<>();
                for (String s : split) {
                    paths.add(ApiUrls.baseUrl+s);
                }
                // The banner hands image loading to this loader, which uses Glide.
                holder.mBanner.setImageLoader(new MyLoader());
                holder.mBanner.setImages(paths);
                // Autoplay is turned off, and start() is called last, after the loader, images and
                // listener are set.
                holder.mBanner.isAutoPlay(false);
                holder.mBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int i) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("pic_paths",paths);
                        bundle.putInt("index",i);
                        // The banner is the shared element under the name "sharedView", so the
                        // viewer's matching view must use the same transition name.
                        context.startActivity(new Intent(context,NetImageTouchActivity.class).putExtras(bundle), ActivityOptions.makeSceneTransitionAnimation(context, holder.mBanner, "sharedView").toBundle());
                    }
                });
                holder.mBanner.setIndicatorGravity(BannerConfig.CENTER).start();

            }

        }else {
            // Without files the whole media block is hidden.
            holder.rl_all.setVisibility(View.GONE);
        }

        return rowView;
    }
    /**
     * Posts a like toggle for the item's post, with the current user as userId and the post id as
     * dId. By the time this runs, the tap has already updated the screen and the model.
     */
    private void sendPraise(final DyItem item) {

        HashMap<String, String> hashMap=new HashMap<>();
        hashMap.put("userId",BaseApplication.userId);
        hashMap.put("dId",item.getDynamic().getId()+"");
        HttpUtils.doPostMain(context, ApiUrls.praiseAddUrl, hashMap, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String str) {
                // An empty response is ignored; otherwise the Msg field is shown as a toast, and
                // the screen is left as the tap set it.
                if(!TextUtils.isEmpty(str)){
                    String data = JSON.parseObject(str).getString("Data");
                    String status = JSON.parseObject(str).getString("Status");
                    String msg = JSON.parseObject(str).getString("Msg");
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // The like was not recorded: the toggle made on the tap is taken back.
                item.getDynamic().setPraiseNum(item.getDynamic().getPraiseNum() + (item.getIsPraise() != 0 ? -1 : 1));
                item.setIsPraise(item.getIsPraise() != 0 ? 0 : 1);
                // Rows are rebuilt from the model, which restores the icon, the counts and the
                // like text.
                notifyDataSetChanged();
                CustomToast.showToast(context.getString(R.string.wangluoshibai));
            }
        });
    }
    /**
     * Banner image loader; the paths are the String URLs built in getView.
     */
    class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).apply(new RequestOptions().centerCrop()).into(imageView);
        }
    }

     /**
      * Holds one post row's views, found once when the row is inflated.
      */
     class MyViewHolder {
        private TextView mTvName;
        private TextView tv_content;
        private Banner mBanner;
        private ImageView img_photo;
        private TextView tv_dianzan;
        private TextView tv_pinglun;
        private TextView tv_time;
        private RelativeLayout rl_all;
        private RelativeLayout rl_video;
        private ImageView photoView;
         private ImageView play_view;
         private ImageView img_dianzan;
         private LinearLayout ll_dianzan;
        private TextView tv_zanguo;
        private TextView tv_jubao;
         private TextView tv_age;
         private ImageView img_read;


        public MyViewHolder(View view) {
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            mBanner = (Banner) view.findViewById(R.id.banner);
            img_photo = (ImageView) view.findViewById(R.id.img_photo);
            play_view = (ImageView) view.findViewById(R.id.play_view);
            rl_video = (RelativeLayout) view.findViewById(R.id.rl_video);
            photoView = (ImageView) view.findViewById(R.id.photoview);
            rl_all = (RelativeLayout) view.findViewById(R.id.rl_all);
            tv_dianzan = (TextView) view.findViewById(R.id.tv_dianzan);
            tv_pinglun = (TextView) view.findViewById(R.id.tv_pinglun);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            img_dianzan=(ImageView)view.findViewById(R.id.img_dianzan);
            ll_dianzan=(LinearLayout)view.findViewById(R.id.ll_dianzan);
            tv_zanguo=(TextView)view.findViewById(R.id.tv_zanguo);
            tv_jubao=(TextView)view.findViewById(R.id.tv_jubao);
            tv_age=(TextView)view.findViewById(R.id.tv_age);
            img_read=(ImageView)view.findViewById(R.id.img_read);
        }
    }
}
