/*
 * Binds a feed of DyItem entries, and each entry becomes one of three row kinds: a topic block
 * when it carries topics, else a horizontal user strip when it carries users, else a full post.
 * Post rows show the author, text, media (a single video path or an image banner) and counters.
 * Their like and mark buttons call sendPraise, markAdd or markCancel against the server. A like
 * flips the views and the DyItem immediately and is rolled back only on a request failure. A mark
 * flips only after the server answers with Status "y", followed by notifyDataSetChanged to rebind
 * the row. addLast grows the same list with further entries.
 */
package com.lanvitix.echo.echo.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lanvitix.echo.echo.activity.HtActivity;
import com.lanvitix.echo.echo.activity.NetImageTouchActivity;
import com.lanvitix.echo.echo.activity.PersonalActivity;
import com.lanvitix.echo.echo.activity.VedioActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DyItemAdapter extends BaseAdapter {
    private RequestOptions options;
    private Activity context;
    /**
     * The empty list set here is always replaced in the constructor by the caller's list, which
     * addLast then appends to in place.
     */
    private List<DyItem> list = new ArrayList<>();

    public DyItemAdapter(List<DyItem> lists, Activity context) {
        this.list = lists;
        this.context = context;
        // Circle-transform options shared by every post's avatar load.
        options = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));

    }

    /**
     * Appends to the caller's list in place and does not call notifyDataSetChanged, so callers
     * must call it to show the new rows. If the constructor was given null, this throws.
     */
    public void addLast(List<DyItem> lists) {
        list.addAll(lists);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row kind is chosen in this order: topics first, then users, then a post.
        // getDynamicTopic and getDynamicUser must both return non-null lists, since size() is
        // called on them. convertView is never reused here: each call inflates a fresh row, so
        // every visibility starts from the layout default and nothing from an earlier binding
        // carries over.
        if (list.get(position).getDynamicTopic().size() > 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dy_ht, parent, false);
            TopicViewHolder topicHolder = new TopicViewHolder(convertView);
            final DyItem item = list.get(position);
            // A new DyHtAdapter is built on every bind, over this item's own topic list.
            topicHolder.list_view.setAdapter(new DyHtAdapter(item.getDynamicTopic(), context));
            topicHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more link opens HtActivity with no extras.
                    context.startActivity(new Intent(context, HtActivity.class));

                }
            });
        } else if (list.get(position).getDynamicUser().size() > 0) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dy_user, parent, false);
            UserViewHolder userHolder = new UserViewHolder(convertView);

            final DyItem item = list.get(position);
            // A horizontal LinearLayoutManager makes the users scroll sideways; DyUserAdapter gets
            // this item's user list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            userHolder.rv_user.setLayoutManager(linearLayoutManager);

            userHolder.rv_user.setAdapter(new DyUserAdapter(context, item.getDynamicUser()));
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dy_all, parent, false);
            final MyViewHolder holder = new MyViewHolder(convertView);
            final DyItem dyItem = list.get(position);
            // Tapping the post body passes the whole DyItem, serialized, to DyDetailActivity under
            // the key "dyItem".
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DyDetailActivity.class);
                    Bundle bundle = new Bundle();//创建Bundle对象
                    bundle.putSerializable("dyItem", dyItem);//装入数据
                    intent.putExtras(bundle);//将bundle传给intent
                    context.startActivity(intent);
                }
            });

            // The mark button is hidden on the signed-in user's own posts. BaseApplication.userId
            // must be non-null, since equals is called on it.
            if (BaseApplication.userId.equals(dyItem.getDynamic().getUserId())) {
                holder.tv_mark.setVisibility(View.GONE);
            } else {
                holder.tv_mark.setVisibility(View.VISIBLE);
            }

            holder.mTvName.setText(dyItem.getPetName());
            holder.tv_content.setText(dyItem.getDynamic().getDescription());
            holder.tv_dianzan.setText(dyItem.getDynamic().getPraiseNum() + "");
            holder.tv_pinglun.setText(dyItem.getDynamic().getCommentNum() + "");
            holder.tv_age.setText(dyItem.getAge() + "");
            // A gender of 1 picks age2_bg; any other value picks age_bg.
            if (dyItem.getGender() == 1) {
                holder.tv_age.setBackground(ContextCompat.getDrawable(context, R.drawable.age2_bg));
            } else {
                holder.tv_age.setBackground(ContextCompat.getDrawable(context, R.drawable.age_bg));
            }

            // tv_zanguo stays hidden while the count is below 1. Otherwise it shows the count
            // followed by the juedehenzan string.
            if (dyItem.getDynamic().getPraiseNum() < 1) {
                holder.tv_zanguo.setVisibility(View.INVISIBLE);
            } else {
                holder.tv_zanguo.setVisibility(View.VISIBLE);
                holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum() + context.getString(R.string.juedehenzan));
            }
            // Any non-zero isPraise counts as liked.
            if (dyItem.getIsPraise() != 0) {
                holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
            } else {
                holder.img_dianzan.setImageResource(R.mipmap.dianzan);
            }
            holder.img_dianzan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The like is applied before the request: the icon, the count text, the stored
                    // praiseNum and isPraise all flip at once. For example, praiseNum 5 with
                    // isPraise 0 becomes 6 and 1 after one tap, and 5 and 0 after a second tap.
                    // Both directions post the same praiseAddUrl request.
                    if (dyItem.getIsPraise() != 0) {
                        holder.img_dianzan.setImageResource(R.mipmap.dianzan);
                        holder.tv_dianzan.setText((dyItem.getDynamic().getPraiseNum() - 1) + "");
                        dyItem.getDynamic().setPraiseNum((dyItem.getDynamic().getPraiseNum() - 1));
                        if (dyItem.getDynamic().getPraiseNum() < 1) {
                            holder.tv_zanguo.setVisibility(View.INVISIBLE);
                        } else {
                            holder.tv_zanguo.setVisibility(View.VISIBLE);

                            holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum() + context.getString(R.string.juedehenzan));
                        }
                        dyItem.setIsPraise(0);
                    } else {
                        holder.img_dianzan.setImageResource(R.mipmap.dianzan2);
                        holder.tv_dianzan.setText((dyItem.getDynamic().getPraiseNum() + 1) + "");
                        dyItem.getDynamic().setPraiseNum((dyItem.getDynamic().getPraiseNum() + 1));
                        if (dyItem.getDynamic().getPraiseNum() < 1) {
                            holder.tv_zanguo.setVisibility(View.GONE);
                        } else {
                            holder.tv_zanguo.setVisibility(View.VISIBLE);

                            holder.tv_zanguo.setText(dyItem.getDynamic().getPraiseNum() + context.getString(R.string.juedehenzan));
                        }
                        dyItem.setIsPraise(1);

                    }
                    // Sent after the local flip, so onFailure can work out the undo from the
                    // already flipped isPraise.
                    sendPraise(dyItem);
                }
            });

            //设置SimpleDateFormat格式
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds, so
            // createTime must be one of those. The text has minute precision and uses the device's
            // default time zone.
            String time = sdf.format(dyItem.getDynamic().getCreateTime());
            holder.tv_time.setText(time);

            Glide.with(context).load(dyItem.getHeadImg()).apply(options).into(holder.img_photo);

            holder.img_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, PersonalActivity.class).putExtra("userid", dyItem.getDynamic().getUserId()));
                }
            });
            // An isMake above 0 means already marked: the button gets orange_mark_bg and a tap
            // calls markCancel. Otherwise it gets orange1_bg and a tap calls markAdd. Neither tap
            // changes the view until the server answers.
            if (dyItem.getIsMake() > 0) {
                holder.tv_mark.setBackground(ContextCompat.getDrawable(context, R.drawable.orange_mark_bg));
                holder.tv_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markCancel(dyItem);
                    }
                });
            } else {
                holder.tv_mark.setBackground(ContextCompat.getDrawable(context, R.drawable.orange1_bg));
                holder.tv_mark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        markAdd(dyItem);
                    }
                });
            }

            // An empty files string hides the whole media block, rl_all.
            if (!TextUtils.isEmpty(dyItem.getDynamic().getFiles())) {
                // Type 2 treats files as one path: the image view is loaded from ApiUrls.baseUrl
                // plus that path, and the play button opens VedioActivity with the same full path
                // and type 1.
                if (dyItem.getDynamic().getType() == 2) {
                    holder.rl_video.setVisibility(View.VISIBLE);
                    holder.mBanner.setVisibility(View.GONE);
                    Glide.with(context).load(ApiUrls.baseUrl + dyItem.getDynamic().getFiles()).apply(new RequestOptions().centerCrop()).into(holder.photoView);

                    holder.play_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, VedioActivity.class).putExtra("path", ApiUrls.baseUrl + dyItem.getDynamic().getFiles()).putExtra("type", 1);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.rl_video.setVisibility(View.GONE);
                    holder.mBanner.setVisibility(View.VISIBLE);
                    // Any other type treats files as comma-separated relative paths, each prefixed
                    // with ApiUrls.baseUrl. For example, "a.jpg,b.jpg" gives two banner pages,
                    // baseUrl+"a.jpg" and baseUrl+"b.jpg".
                    String[] arrPath = dyItem.getDynamic().getFiles().split(",");
                    final ArrayList<String> paths = new ArrayList<>();

                    for (String path : arrPath) {
                        paths.add(ApiUrls.baseUrl + path);
                    }
                    holder.mBanner.setImageLoader(new MyLoader());
                    holder.mBanner.setImages(paths);
                    holder.mBanner.isAutoPlay(false);
                    // Here position is the tapped banner page, not the list row. It is passed as
                    // index along with the full path list, and the banner is the shared element
                    // named "sharedView" for the transition into NetImageTouchActivity.
                    holder.mBanner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("pic_paths", paths);
                            bundle.putInt("index", position);
                            context.startActivity(new Intent(context, NetImageTouchActivity.class).putExtras(bundle), ActivityOptions
                                    .makeSceneTransitionAnimation(context, holder.mBanner, "sharedView").toBundle());
                        }

                    });
                    holder.mBanner.setIndicatorGravity(BannerConfig.CENTER);
                    // start is called after the loader, the image list and the other settings
                    // above are in place.
                    holder.mBanner.start();
                }
            } else {
                holder.rl_all.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Shows the server's Msg for any status. An empty body shows nothing. A failed request shows
     * the network failure and takes back the local like toggle.
     */
    private void sendPraise(final DyItem dyItem) {
        // The request carries the signed-in user and the post id as dId. By the time it runs, the
        // tap handler has already changed the DyItem.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("dId", dyItem.getDynamic().getId() + "");


        HttpUtils.doPostMain(context, ApiUrls.praiseAddUrl, map, new HttpUtils.OkCallBack() {

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");

                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {
                // The like was not recorded: the toggle made on the tap is taken back.
                dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum() + (dyItem.getIsPraise() != 0 ? -1 : 1));
                dyItem.setIsPraise(dyItem.getIsPraise() != 0 ? 0 : 1);
                // The tapped row's views were changed directly, so a full rebind from the
                // corrected DyItem restores them. For example, a tap that took praiseNum from 5 to
                // 6 with isPraise 1 is set back to 5 and 0 here.
                notifyDataSetChanged();
                CustomToast.showToast(context.getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * These holders only cache view lookups for one freshly inflated row. Because getView never
     * reuses rows, no holder is stored in a view tag.
     */
    class TopicViewHolder {
        private MyListView list_view;
        private TextView tv_more;

        public TopicViewHolder(View convertView) {
            tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            list_view = (MyListView) convertView.findViewById(R.id.list_view);
        }
    }

    class UserViewHolder {
        private RecyclerView rv_user;

        public UserViewHolder(View convertView) {
            rv_user = (RecyclerView) convertView.findViewById(R.id.rv_user);
        }
    }

    /**
     * Views of a full post row. getView builds one per bind and captures it as final, so the like
     * handler updates this row's own views.
     */
    class MyViewHolder {
        private TextView tv_age;
        private TextView tv_mark;
        private TextView mTvName;
        private TextView tv_content;
        private Banner mBanner;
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

        public MyViewHolder(View convertView) {
            mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            tv_mark = (TextView) convertView.findViewById(R.id.tv_mark);
            tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            mBanner = (Banner) convertView.findViewById(R.id.banner);
            img_photo = (ImageView) convertView.findViewById(R.id.img_photo);
            play_view = (ImageView) convertView.findViewById(R.id.play_view);
            rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
            photoView = (ImageView) convertView.findViewById(R.id.photoview);
            rl_all = (RelativeLayout) convertView.findViewById(R.id.rl_all);
            tv_dianzan = (TextView) convertView.findViewById(R.id.tv_dianzan);
            tv_pinglun = (TextView) convertView.findViewById(R.id.tv_pinglun);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            img_dianzan = (ImageView) convertView.findViewById(R.id.img_dianzan);
            ll_dianzan = (LinearLayout) convertView.findViewById(R.id.ll_dianzan);
            tv_zanguo = (TextView) convertView.findViewById(R.id.tv_zanguo);
            tv_age = (TextView) convertView.findViewById(R.id.tv_age);

        }
    }

    /**
     * Banner page loader. path is cast to String, matching the String list passed to setImages,
     * and each page is center-cropped.
     */
    class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).apply(new RequestOptions().centerCrop()).into(imageView);

        }
    }

    /**
     * Marks the post's author for the signed-in user through markAddUrl. Only Status "y" sets
     * isMake to 1 and rebinds, which switches the button to orange_mark_bg and the cancel action.
     * The server's Msg is shown for any status when the reply is non-empty.
     */
    private void markAdd(final DyItem dyItem) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("markUserId", dyItem.getDynamic().getUserId());


        HttpUtils.doPostMain(context, ApiUrls.markAddUrl, map, new HttpUtils.OkCallBack() {

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        dyItem.setIsMake(1);
                        notifyDataSetChanged();

                    }
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * Mirrors markAdd against markCancelUrl with the same userId and markUserId fields. Status "y"
     * sets isMake to 0, so the rebound row offers markAdd again.
     */
    private void markCancel(final DyItem dyItem) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("markUserId", dyItem.getDynamic().getUserId());


        HttpUtils.doPostMain(context, ApiUrls.markCancelUrl, map, new HttpUtils.OkCallBack() {

            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)) {
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        dyItem.setIsMake(0);
                        notifyDataSetChanged();
                    }
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

}
