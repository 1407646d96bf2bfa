/*
 * Shows the detail of one meeting, fetched with the signed-in user's id and location, and lets the
 * user join it with a message. loadDetail fills details, and only details.get(0) drives the
 * screen. The report and profile clicks and followUser also read that first entry, so they wait
 * for a load that returned at least one. The organizer sees the full list of appointments; anyone
 * else sees up to three avatars plus the report and message buttons. Sending a message chains two
 * requests: sendMessage posts the appointment, then followUser follows the organizer and bumps
 * appointmentCount locally, or reloads the detail if the follow fails.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.CommentAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.MeetDetail;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EchoDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage, photoImage, reportImage, themeImage;
    private TextView nameText, payText, ageText, titleText, contentText, distanceText, timeText, addressText, claimText, countText, moreText, chatText, sexText;
    private Banner banner;
    private LinearLayout photoLayout;
    private MyListView commentList;

    private Context context;
    private int meetId;
    /**
     * Empty until loadDetail succeeds, so the size checks in onClick make the report and profile
     * clicks do nothing before then.
     */
    private List<MeetDetail> details = new ArrayList<>();
    /**
     * Built once in onCreate with GlideCircleTransform and applied to every avatar this screen
     * loads.
     */
    private RequestOptions glideOptions;
    /**
     * Seeded from the loaded detail and then raised by one after each successful follow, so
     * countText changes without a reload.
     */
    private int appointmentCount;

    /**
     * Indexed by meetingType - 1. For example, type 1 uses index 0 and type 8 uses index 7. Type 0
     * skips the lookup and leaves the theme image as it is.
     */
    int[] typeIcons = {R.mipmap.fbcf,R.mipmap.lvxing,
            R.mipmap.dianying,R.mipmap.kge,R.mipmap.yundong,R.mipmap.jiaowang,
            R.mipmap.youxi,R.mipmap.qita};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_detail);
        BaseApplication.instance.addActivity(this);
        context = this;
        // The meeting id comes from the "id" extra, defaults to 0, and is sent as a decimal
        // string.
        meetId = getIntent().getIntExtra("id", 0);
        // Created before initViews, which starts loadDetail, whose callback applies these options.
        glideOptions = new RequestOptions().transform(new GlideCircleTransform(context, 1, Color.WHITE));
        initViews();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        themeImage = (ImageView) findViewById(R.id.img_zhuti);
        backImage.setOnClickListener(this);
        photoImage = (ImageView) findViewById(R.id.img_photo);
        reportImage = (ImageView) findViewById(R.id.img_jubao);
        reportImage.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_name);
        payText = (TextView) findViewById(R.id.tv_maidan);
        ageText = (TextView) findViewById(R.id.tv_age);
        titleText = (TextView) findViewById(R.id.tv_title);
        contentText = (TextView) findViewById(R.id.tv_content);
        banner = (Banner) findViewById(R.id.gridview);
        timeText = (TextView) findViewById(R.id.tv_time);
        addressText = (TextView) findViewById(R.id.tv_address);
        claimText = (TextView) findViewById(R.id.tv_yaoqiu);
        countText = (TextView) findViewById(R.id.tv_num);
        distanceText = (TextView) findViewById(R.id.tv_juli);
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        moreText = (TextView) findViewById(R.id.tv_shengluehao);
        chatText = (TextView) findViewById(R.id.tv_yue);
        sexText = (TextView) findViewById(R.id.tv_sex);
        commentList = (MyListView) findViewById(R.id.list_view);
        chatText.setOnClickListener(this);
        // Called last, after every view is found, because the response callback writes straight
        // into them.
        loadDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_jubao:
                if (details.size() > 0) {
                    // The report carries the organizer's user id, source type "4" and this
                    // meeting's id as the source.
                    startActivity(new Intent(this, ReportActivity.class).putExtra("reportId", details.get(0).getMeeting().getUserId())
                            .putExtra("sourceType", "4").putExtra("sourceId", meetId + ""));
                }
                break;
            case R.id.img_photo:
                if (details.size() > 0) {
                    startActivity(new Intent(this, PersonalActivity.class).putExtra("userid", details.get(0).getMeeting().getUserId()));
                }
                break;
            case R.id.tv_yue:
                showMessageDialog();

                break;
        }
    }

    /**
     * The dialog can't be cancelled by back or an outside touch, so only its two buttons close it.
     * The confirm button sends the trimmed text and closes the dialog at once, without waiting for
     * the reply.
     */
    private void showMessageDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_echo_liuyan, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        AlertDialog dialog = builder.show();
        dialog.setCancelable(false);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        TextView quxiaoTv = (TextView) view.findViewById(R.id.tv_quxiao);
        TextView quedingTv = (TextView) view.findViewById(R.id.tv_queding);
        quxiaoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        quedingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(et_content.getText().toString().trim(), dialog);
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts an appointment for the signed-in user on this meeting. On status "y" it goes on to
     * followUser and passes along the server's Msg, so that text is toasted only after the follow
     * request answers. Any other status toasts Msg straight away.
     */
    private void sendMessage(String content, final AlertDialog dialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("meetId", meetId + "");
        params.put("content", content);
        HttpUtils.doPostMain(context, ApiUrls.appointmentUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        if (details != null && details.size() > 0) {
                            // The follow needs the organizer's id from details.get(0), so nothing
                            // follows if no detail was loaded.
                            followUser(Msg);

                        }
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Follows the meeting's organizer. On "y" it appends the signed-in user's avatar to
     * photoLayout and raises the count. On any other status it reloads the detail to bring the
     * screen back in step. The appointment's msg is toasted either way. An empty reply or a failed
     * request changes nothing.
     */
    private void followUser(final String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("follower", details.get(0).getMeeting().getUserId() + "");
        HttpUtils.doPostMain(ApiUrls.addFollowUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    if ("y".equals(Status)) {
                        ImageView imageView = new ImageView(context);
                        // Layout params take pixels, so each avatar is 100 by 100 pixels.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                        Glide.with(context).load(BaseApplication.headImg).apply(glideOptions).into(imageView);
                        photoLayout.addView(imageView);
                        // For example, a loaded count of 4 becomes 5 here and is shown without
                        // refetching.
                        appointmentCount++;
                        countText.setText(appointmentCount + "");
                        CustomToast.showToast(msg);
                    } else {
                        loadDetail();
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * Sends the signed-in user as both "userId" and "blackUserId", with longitude as "xAxis" and
     * latitude as "yAxis". The server's distance shown below is worked out from these.
     */
    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("blackUserId", BaseApplication.userId);
        params.put("meetId", meetId + "");
        params.put("xAxis", BaseApplication.longitude + "");
        params.put("yAxis", BaseApplication.latitude + "");
        HttpUtils.doPostMain(context, ApiUrls.meetingDetailUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Data = JSON.parseObject(result).getString("Data");
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        List<MeetDetail> meetDetails = JSON.parseArray(Data, MeetDetail.class);
                        // Results replace details, and only details.get(0) drives the view.
                        details.clear();
                        details.addAll(meetDetails);
                        if (details.size() > 0) {
                            MeetDetail detail = details.get(0);
                            if (detail.getMeeting().getMeetingType() != 0) {//meetingType:主题（1、饭局 2、旅行 3、电影 4、KGE 5、运动 6、交友 7、游戏 8、其他）
                                themeImage.setImageResource(typeIcons[detail.getMeeting().getMeetingType() - 1]);
                            }
                            Glide.with(context).load(detail.getHeadImg()).apply(glideOptions).into(photoImage);
                            // Any distance below 0.1 shows as "<0.1km". Otherwise it is rounded
                            // half-up to one decimal, so 1.25 shows as "1.3km".
                            if (detail.getDistance() < 0.1) {
                                BigDecimal decimal = new BigDecimal(detail.getDistance());
                                decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                                distanceText.setText("<0.1km");
                            } else {
                                BigDecimal decimal = new BigDecimal(detail.getDistance());
                                decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                                distanceText.setText(decimal + "km");
                            }
                            nameText.setText(detail.getPetName());
                            // Payment 1, payment 2 and any other value each pick a different
                            // string resource.
                            if (detail.getMeeting().getPayment() == 1) {
                                payText.setText(context.getResources().getString(R.string.AA));
                            } else if (detail.getMeeting().getPayment() == 2) {
                                payText.setText(context.getResources().getString(R.string.yaoyuerenmaidan));
                            } else {
                                payText.setText(context.getResources().getString(R.string.yingyuerenmaidan));
                            }
                            ageText.setText(detail.getAge() + "");
                            if (detail.getGender() == 1) {// (性别)1：男
                                ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.age2_bg));
                            } else {
                                ageText.setBackground(ContextCompat.getDrawable(context, R.drawable.age_bg));
                            }
                            //banner
                            if (!TextUtils.isEmpty(detail.getMeeting().getPicture())) {
                                // The picture field holds comma-separated paths, and each is
                                // prefixed with ApiUrls.baseUrl. For example, "a.jpg,b.jpg" gives
                                // two URLs. The length check matters because a string of only
                                // commas splits to an empty array, and then the banner is left
                                // unset.
                                String[] pics = detail.getMeeting().getPicture().split(",");
                                if (pics.length > 0) {
                                    final ArrayList<String> imageUrls = new ArrayList<>();
                                    for (String image : pics) {
                                        imageUrls.add(ApiUrls.baseUrl + image);
                                    }
                                    banner.setImageLoader(new MyLoader());
                                    //设置图片集合
                                    banner.setImages(imageUrls);
                                    //设置自动轮播
                                    banner.isAutoPlay(false);
                                    // A tap opens the full-screen viewer with the whole URL list
                                    // and the tapped position.
                                    banner.setOnBannerListener(new OnBannerListener() {
                                        @Override
                                        public void OnBannerClick(int position) {
                                            Bundle bundle = new Bundle();
                                            bundle.putStringArrayList("pic_paths", imageUrls);
                                            bundle.putInt("index", position);
                                            context.startActivity(new Intent(context, NetImageTouchActivity.class).putExtras(bundle));
                                        }
                                    });
                                    //设置指示器位置（当banner模式中有指示器时）
                                    banner.setIndicatorGravity(BannerConfig.CENTER)
                                            //banner设置方法全部调用完毕时最后调用
                                            .start();
                                }
                            } else {
                                // The banner is hidden only when the picture field is empty.
                                banner.setVisibility(View.GONE);
                            }
                            titleText.setText(detail.getMeeting().getTitle());
                            contentText.setText(detail.getMeeting().getDescription());
                            // Formats with the device's default locale and time zone.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String timeStr = format.format(detail.getMeeting().getMeetingTime());
                            timeText.setText(timeStr);
                            addressText.setText(detail.getMeeting().getAddress());
                            countText.setText(detail.getAppointmentCount() + "");
                            appointmentCount = detail.getAppointmentCount();
                            // The ellipsis shows only above three appointments, which matches the
                            // cap of three avatars below.
                            if (detail.getAppointmentCount() <= 3) {
                                moreText.setVisibility(View.GONE);
                            } else {
                                moreText.setVisibility(View.VISIBLE);
                            }
                            // The organizer can't report or message their own meeting. They see
                            // the full appointment list instead of avatars.
                            if (detail.getMeeting().getUserId().equals(BaseApplication.userId)) {
                                reportImage.setVisibility(View.GONE);
                                chatText.setVisibility(View.GONE);
                                commentList.setVisibility(View.VISIBLE);
                                photoLayout.setVisibility(View.GONE);
                                if (detail.getAppointmentList() != null && detail.getAppointmentList().size() > 0) {
                                    CommentAdapter adapter = new CommentAdapter(detail.getAppointmentList(), context);
                                    commentList.setAdapter(adapter);
                                }
                            } else {
                                reportImage.setVisibility(View.VISIBLE);
                                chatText.setVisibility(View.VISIBLE);
                                commentList.setVisibility(View.GONE);
                                photoLayout.setVisibility(View.VISIBLE);
                                // Cleared first so a reload after a failed follow doesn't add the
                                // avatars twice.
                                photoLayout.removeAllViews();
                                // More than three appointments shows only the first three avatars;
                                // one to three shows all of them; none or null leaves the row
                                // empty.
                                if (detail.getAppointmentList() != null && detail.getAppointmentList().size() > 3) {
                                    for (int i = 0; i < 3; i++) {
                                        ImageView imageView = new ImageView(context);
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                                        Glide.with(context).load(detail.getAppointmentList().get(i).getHeadImg()).apply(glideOptions).into(imageView);
                                        photoLayout.addView(imageView);
                                    }
                                }else if(detail.getAppointmentList() != null && detail.getAppointmentList().size()>0){
                                    for (MeetDetail.Appointment appointment : detail.getAppointmentList()) {
                                        ImageView imageView = new ImageView(context);
                                        imageView.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
                                        Glide.with(context).load(appointment.getHeadImg()).apply(glideOptions).into(imageView);
                                        photoLayout.addView(imageView);
                                    }
                                }
                            }

                            // The meeting's gender requirement maps 1, 2 and any other value to
                            // three different labels.
                            if (detail.getMeeting().getGender() == 1) {
                                sexText.setText(getString(R.string.xingbie)+"："+getString(R.string.sx_nan));
                            } else if (detail.getMeeting().getGender() == 2) {
                                sexText.setText(getString(R.string.xingbie)+"："+getString(R.string.sx_nv));
                            } else {
                                sexText.setText(getString(R.string.xingbie)+"："+getString(R.string.sx_buxian));
                            }
                            claimText.setText(getString(R.string.yaoqiu)+"："+detail.getMeeting().getClaim());
                        }
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * Feeds the banner. Each path is one of the URL strings from imageUrls, so the cast to String
     * holds, and the image is centre-cropped without the circle transform.
     */
    class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).apply(new RequestOptions().centerCrop()).into(imageView);
        }
    }

}
