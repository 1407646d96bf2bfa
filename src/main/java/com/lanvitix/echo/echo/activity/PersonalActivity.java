/*
 * Shows another user's profile, or the viewer's own, and lets the viewer follow, ignore, report or
 * blacklist that user. onCreate reads the intent extras first, because initViews sizes the header
 * image from them. It then either loads the profile by user id directly or first resolves the id
 * from an IM account in loadUserByImId. loadUserInfo fills the banner, chips and text fields and
 * sets targetUserId and recordId, which the click handlers later send to the server. Each
 * successful follow, ignore or blacklist call finishes the screen with RESULT_OK and a "type"
 * extra for the caller.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.QuestionAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.HeadImg;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.bean.MyQuestion;
import com.lanvitix.echo.echo.bean.UserInfo;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.FlowGroup;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for the back, report, dynamics, follow and ignore views, which are
 * all registered in initViews and dispatched by view id in onClick.
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty and is then replaced by the "userid" extra, by BaseApplication.userId when the
     * IM account is the viewer's own, or by the id returned from loadUserByImId; both load
     * requests send whatever it holds when they run.
     */
    private String userId = "";
    private Banner banner;
    /**
     * Holds full image URLs (baseUrl plus each relative path), is appended to on every successful
     * profile load, and is passed both to the banner and to the full-screen viewer.
     */
    private ArrayList<String> bannerImages = new ArrayList<>();
    private ImageView reportImage;//举报
    private TextView ageText;//年龄
    private TextView constellationText;//星座
    private ImageView backImage;//返回
    private ImageView likeImage;//喜欢
    private ImageView ignoreImage;//忽略
    private RelativeLayout dynamicLayout;//动态
    private TextView heightText;//身高
    private TextView distanceText;//距离
    private FlowGroup tagGroup;//标签
    /**
     * One shared params instance with 10 px margins on all sides, reused for every hobby and tag
     * chip added to either FlowGroup.
     */
    private ViewGroup.MarginLayoutParams tagLayoutParams;//标签、兴趣的子view属性
    private List<Condition> constellations;//星座
    private TextView aboutMeText;
    private TextView signatureText;
    private MyListView questionList;
    /**
     * Height-to-width ratio from the "height" extra; 0, the default when the extra is absent,
     * leaves the header image and banner at their layout size.
     */
    private double heightRatio;//高宽比
    private TextView jobText;//工作
    private TextView nameText;//昵称
    private TextView genderText;//性别
    private TextView originText;//来自哪
    private TextView activityAreaText;//常出没的地方
    private FlowGroup hobbyGroup;
    private ScrollView scrollView;
    private TextView editProfileText;//编辑按钮
    private LinearLayout aboutMeLayout;
    private LinearLayout signatureLayout;
    private RelativeLayout likeLayout;
    private LinearLayout hobbyLayout;
    private LinearLayout tagLayout;
    private LinearLayout questionLayout;
    private LinearLayout infoLayout;
    private ImageView shareImage;
    /**
     * When non-empty, this decides in onCreate whether the screen shows the viewer themself or
     * must look up the user id by IM account first.
     */
    private String imAccount = "";
    /**
     * Stays empty until loadUserInfo succeeds, so follow and ignore taps before then do nothing;
     * the blacklist confirmation sends whatever it holds at that moment.
     */
    private String targetUserId = "";
    /**
     * Server record id of the loaded profile, converted to a string and passed to the report
     * screen as "pId".
     */
    private String recordId = "";//举报id
    /**
     * Loaded into shareImage in initViews, so a picture is visible before the banner receives its
     * images from the network.
     */
    private String imageUrl;//第一张图


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        BaseApplication.instance.addActivity(PersonalActivity.this);
        // The extras must be read before initViews, which uses imageUrl and heightRatio to size
        // the header.
        userId = getIntent().getStringExtra("userid");
        imageUrl = getIntent().getStringExtra("imgurl");
        imAccount = getIntent().getStringExtra("imid");
        heightRatio = getIntent().getDoubleExtra("height", 0);
        initViews();
        // There are three paths: the own IM account loads directly with the viewer's id, another
        // IM account needs a lookup first, and no IM account uses the "userid" extra as is.
        if (!TextUtils.isEmpty(imAccount)) {
            // Viewing oneself overrides userId, hides the follow/ignore bar and report icon, and
            // shows the edit button instead.
            if (imAccount.equals(BaseApplication.imAccid)) {//查看自己
                userId = BaseApplication.userId;
                likeLayout.setVisibility(View.GONE);
                editProfileText.setVisibility(View.VISIBLE);
                reportImage.setVisibility(View.GONE);
                editProfileText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(EditorActivity.class);
                    }
                });
                loadUserInfo();
                loadQuestions();
            } else {
                // userId is not known yet, so both loads are started from the lookup's success
                // callback rather than here.
                loadUserByImId(imAccount);
            }
        } else {
            loadUserInfo();
            loadQuestions();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        banner = findViewById(R.id.banner);
        tagGroup = findViewById(R.id.fg_group);
        likeLayout = findViewById(R.id.rl_xihuan);
        editProfileText = findViewById(R.id.tv_bianji);
        shareImage = findViewById(R.id.img_share);

        // Shows the first image passed in by the caller while the banner is still empty.
        Glide.with(this).load(imageUrl).into(shareImage);
        // The header is made full screen width with height = width × ratio; for example, 1080 px
        // wide and ratio 1.25 give 1350 px. The same params object is applied to the banner so
        // both occupy the same box.
        if (heightRatio != 0) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            final DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            ViewGroup.LayoutParams imgParams = shareImage.getLayoutParams();
            imgParams.width = outMetrics.widthPixels;
            imgParams.height = (int) (outMetrics.widthPixels * heightRatio);
            shareImage.setLayoutParams(imgParams);
            banner.setLayoutParams(imgParams);
        }
        tagLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        tagLayoutParams.leftMargin = 10;
        tagLayoutParams.rightMargin = 10;
        tagLayoutParams.topMargin = 10;
        tagLayoutParams.bottomMargin = 10;
        // Local list of constellation id/name pairs, used by loadUserInfo to turn the numeric
        // constellation into display text.
        constellations = LocalData.GetConditions(LocalData.Constellation);
        questionList = findViewById(R.id.list_view);

        dynamicLayout = findViewById(R.id.rl_dy);
        dynamicLayout.setOnClickListener(this);
        likeImage = findViewById(R.id.img_xihuan);
        ignoreImage = findViewById(R.id.img_hulue);
        // The follow button flies in from 200 px to the right and the ignore button from 200 px to
        // the left, both ending at their laid-out positions.
        playEntranceAnimation(likeImage, 200.0F);
        playEntranceAnimation(ignoreImage, -200.0F);
        likeImage.setOnClickListener(this);
        ignoreImage.setOnClickListener(this);
        backImage = findViewById(R.id.img_back);
        reportImage = findViewById(R.id.img_jubao);
        reportImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        ageText = findViewById(R.id.tv_age);
        constellationText = findViewById(R.id.tv_xingzuo);
        heightText = findViewById(R.id.tv_shengao);
        distanceText = findViewById(R.id.tv_address);
        aboutMeText = findViewById(R.id.tv_aboutme);
        signatureText = findViewById(R.id.tv_content);
        jobText = findViewById(R.id.tv_zhiye);
        originText = findViewById(R.id.tv_laizi);
        nameText = findViewById(R.id.tv_name);
        genderText = findViewById(R.id.tv_sex);
        activityAreaText = findViewById(R.id.tv_changchumo);
        hobbyGroup = findViewById(R.id.fg_groupxingqu);
        scrollView = findViewById(R.id.scroll_view);
        scrollView.smoothScrollTo(0, 20);
        // A focusable list inside a ScrollView can pull the scroll position to itself when it gets
        // content, so focus is turned off here.
        questionList.setFocusable(false);
        aboutMeLayout = findViewById(R.id.ll_guanyuwo);
        signatureLayout = findViewById(R.id.ll_gexingqianming);
        tagLayout = findViewById(R.id.ll_biaoqian);
        hobbyLayout = findViewById(R.id.ll_xingqu);
        questionLayout = findViewById(R.id.ll_wenda);
        infoLayout = findViewById(R.id.ll_xinxi);
        // This covers the case where the "userid" extra is the viewer's own id; onCreate covers
        // the own-IM-account case, and both apply the same visibility changes.
        if (BaseApplication.userId.equals(userId)) {
            likeLayout.setVisibility(View.GONE);
            editProfileText.setVisibility(View.VISIBLE);
            reportImage.setVisibility(View.GONE);
            editProfileText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openActivity(EditorActivity.class);
                }
            });
        }
    }

    //入场动画
    private void playEntranceAnimation(ImageView view, float x) {

        // Passing true makes the set's interpolator apply to both child animations, so scale and
        // slide follow the same curve.
        AnimationSet entranceSet = new AnimationSet(true);
        // Scales from 0 to full size around the view's centre (pivot 0.5, 0.5 relative to itself).
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(600);
        entranceSet.addAnimation(scaleAnimation);

        // Moves horizontally from an offset of x pixels to 0; the vertical position is unchanged.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                x, 0, 0, 0);
        translateAnimation.setDuration(600);
        entranceSet.addAnimation(translateAnimation);

        // AnticipateOvershoot first moves slightly backward, then passes the end value and settles
        // back, so the buttons pop into place.
        entranceSet.setInterpolator(new AnticipateOvershootInterpolator());
        view.startAnimation(entranceSet);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the view that was clicked.
        switch (view.getId()) {
            case R.id.img_back:
                finishAfterTransition();
                break;
            case R.id.img_jubao:
                showReportPopup();
                break;
            case R.id.rl_dy:
                // Opens the dynamics list for the profile's userId, passed as "id".
                startActivity(new Intent(PersonalActivity.this, DyEveryActivity.class).putExtra("id", userId));
                break;
            case R.id.img_hulue:
                // Both actions need targetUserId from a completed profile load, so taps before
                // then are ignored.
                if (!TextUtils.isEmpty(targetUserId)) {
                    ignoreUser(targetUserId);
                }
                break;
            case R.id.img_xihuan:
                if (!TextUtils.isEmpty(targetUserId)) {
                    followUser(targetUserId);
                }
                break;
        }
    }

    //显示举报
    private void showReportPopup() {
        View inflated = LayoutInflater.from(PersonalActivity.this).inflate(R.layout.pop_lahei, null, false);
        // The popup is focusable (last argument true), so it takes touch input and can be
        // dismissed by touching outside or pressing back.
        final PopupWindow popupWindow = new PopupWindow(inflated, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here transparent, is set along with outside-touchable so that
        // taps outside close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Anchored below the report icon and shifted 100 px left so it stays on screen near the
        // right edge.
        popupWindow.showAsDropDown(reportImage, -100, 0);
        TextView jubao = inflated.findViewById(R.id.tv_jubao);
        TextView lahei = inflated.findViewById(R.id.tv_lahei);

        jubao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Opens the report form for this profile with sourceType "1" and the record id
                // loaded earlier.
                startActivity(new Intent(PersonalActivity.this, ReportActivity.class)
                        .putExtra("reportId", userId).putExtra("sourceType", "1").putExtra("pId", recordId));
            }
        });
        lahei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Blacklisting needs confirmation; only the positive button sends the request, and
                // cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonalActivity.this);
                builder.setMessage(R.string.shifoulahei);
                builder.setTitle(R.string.jiaruheimingdan);
                builder.setNegativeButton(R.string.quxiao, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blacklistUser(targetUserId);
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 加载用户数据
     */
    private void loadUserInfo() {
        // Sends the viewed user's id together with the viewer's own id.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("currentUserId", BaseApplication.userId);
        HttpUtils.doPostMain(PersonalActivity.this, ApiUrls.getUserInfoUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // An empty response is ignored silently. Otherwise the JSON envelope carries Data,
                // Status and Msg, and Status "y" means success.
                if (!TextUtils.isEmpty(result)) {
                    String toJsonString = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        // Data is an array; only the first element is used, and an empty or
                        // missing array leaves the screen unfilled.
                        List<UserInfo> list = JSON.parseArray(toJsonString, UserInfo.class);
                        if (list != null && list.size() > 0) {
                            // The follow/ignore bar is shown only for other users who are not
                            // already friends; for the viewer's own profile it keeps the
                            // visibility set earlier.
                            if (!BaseApplication.userId.equals(list.get(0).getUserId())) {
                                if ("true".equals(list.get(0).getIsFriend())) {
                                    likeLayout.setVisibility(View.GONE);
                                } else {
                                    likeLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            // From here on, follow, ignore and blacklist become possible because
                            // targetUserId is set.
                            targetUserId = list.get(0).getUserId();
                            String hobbieList = list.get(0).getHobbieList();
                            if (!TextUtils.isEmpty(hobbieList)) {
                                // The hobby string is comma separated; each piece becomes a
                                // white-on-orange chip, so "a,b" yields two chips.
                                String[] split = hobbieList.split(",");
                                for (String hobby : split) {
                                    TextView textView = new TextView(PersonalActivity.this);
                                    textView.setText(hobby);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setBackgroundResource(R.drawable.orange2_bg);
                                    hobbyGroup.addView(textView, tagLayoutParams);
                                }
                            } else {
                                hobbyLayout.setVisibility(View.GONE);
                            }
                            // Concatenating with an empty string turns the id into the text later
                            // sent as "pId".
                            recordId = list.get(0).getId() + "";
                            // Distances below 0.1 km are shown as "<0.1km". Larger ones are
                            // rounded half-up to one decimal, e.g. 2.46 becomes "2.5km".
                            if (list.get(0).getDistance() < 0.1) {
                                distanceText.setText(getString(R.string.juli) + "<0.1km");
                            } else {
                                BigDecimal distance = new BigDecimal(list.get(0).getDistance()).setScale(1, BigDecimal.ROUND_HALF_UP);
                                distanceText.setText(getString(R.string.juli) + distance + "km");
                            }

                            // Tags follow the same comma-split rule as hobbies but use the red
                            // chip background, and the section is hidden when the string is empty.
                            String tagList = list.get(0).getTagList();
                            if (!TextUtils.isEmpty(tagList)) {
                                String[] split = tagList.split(",");
                                for (String tag : split) {
                                    TextView textView = new TextView(PersonalActivity.this);
                                    textView.setText(tag);
                                    textView.setTextColor(Color.WHITE);
                                    textView.setBackgroundResource(R.drawable.red2_bg);
                                    tagGroup.addView(textView, tagLayoutParams);
                                }
                            } else {
                                tagLayout.setVisibility(View.GONE);
                            }

                            // Image paths from the server are relative, so baseUrl is prepended to
                            // each before it is given to the banner.
                            for (HeadImg img : list.get(0).getHeadImgList()) {
                                bannerImages.add(ApiUrls.baseUrl + img.getImageUrl());
                            }
                            banner.setImages(bannerImages);
                            banner.setImageLoader(new MyLoader());
                            banner.isAutoPlay(false);
                            // Tapping a banner page opens the full-screen viewer with all image
                            // URLs and the tapped index, so it can start on that image.
                            banner.setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    Bundle bundle = new Bundle();
                                    bundle.putStringArrayList("pic_paths", bannerImages);
                                    bundle.putInt("index", position);
                                    startActivity(new Intent(PersonalActivity.this, NetImageTouchActivity.class)
                                            .putExtras(bundle));
                                }
                            });
                            // start() is called last, after images, loader, autoplay and listener
                            // are configured.
                            banner.setIndicatorGravity(BannerConfig.CENTER).start();
                            nameText.setText(list.get(0).getPetName());
                            // Gender 1 shows the male sign in the order-text colour; every other
                            // value shows the female sign in light red.
                            if (list.get(0).getGender() == 1) {
                                genderText.setText("♂");
                                genderText.setTextColor(ContextCompat.getColor(PersonalActivity.this, R.color.colorOrderText));
                            } else {
                                genderText.setText("♀");
                                genderText.setTextColor(ContextCompat.getColor(PersonalActivity.this, R.color.colorLightRed));
                            }
                            ageText.setText(list.get(0).getAge());
                            // Linear scan of the local constellation list; the name of the last
                            // matching id is shown, and with no match the text stays unchanged.
                            for (Condition item : constellations) {
                                if (item.getId() == list.get(0).getConstellation()) {
                                    constellationText.setText(item.getName());
                                }
                            }
                            heightText.setText(list.get(0).getHeight());

                            if (!TextUtils.isEmpty(list.get(0).getAboutMe())) {
                                aboutMeText.setText(list.get(0).getAboutMe());
                            } else {
                                aboutMeLayout.setVisibility(View.GONE);
                            }

                            if (!TextUtils.isEmpty(list.get(0).getSignature())) {
                                signatureText.setText(list.get(0).getSignature());
                            } else {
                                signatureLayout.setVisibility(View.GONE);
                            }
                            // Province and city are joined without a separator, and the line is
                            // hidden only when the joined text is empty.
                            if (!TextUtils.isEmpty(list.get(0).getProvince() + list.get(0).getCity())) {
                                originText.setText(getString(R.string.laizi) + list.get(0).getProvince() + list.get(0).getCity());
                            } else {
                                originText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(list.get(0).getActivityProvince() + list.get(0).getActivityCity())) {
                                activityAreaText.setText(getString(R.string.changchumo) + list.get(0).getActivityProvince() + list.get(0).getActivityCity());
                            } else {
                                activityAreaText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(list.get(0).getJob())) {
                                jobText.setText(getString(R.string.zhiye) + list.get(0).getJob());
                            } else {
                                jobText.setVisibility(View.GONE);
                            }
                            // The whole info block is hidden only when origin, activity area and
                            // job are all empty; otherwise just the empty lines are hidden.
                            if (TextUtils.isEmpty(list.get(0).getProvince() + list.get(0).getCity()) &&
                                    TextUtils.isEmpty(list.get(0).getActivityProvince() + list.get(0).getActivityCity())
                                    && TextUtils.isEmpty(list.get(0).getJob())) {
                                infoLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A non-"y" status shows the server's message.
                        CustomToast.showToast(message);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Network failures show a generic failure toast and leave the screen as laid out.
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 加载问答
     */
    private void loadQuestions() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        HttpUtils.doPostMain(PersonalActivity.this, ApiUrls.myQuestionUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String toJsonString = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    // A non-empty list fills the question list through QuestionAdapter, and an
                    // empty or missing list hides the whole Q&A section.
                    if ("y".equals(status)) {
                        List<MyQuestion> list = JSON.parseArray(toJsonString, MyQuestion.class);
                        if (list != null && list.size() > 0) {
                            QuestionAdapter adapter = new QuestionAdapter(list, PersonalActivity.this);
                            questionList.setAdapter(adapter);
                        } else {
                            questionLayout.setVisibility(View.GONE);
                        }
                    } else {
                        CustomToast.showToast(message);
                    }
                }
            }

            // A network failure is ignored, leaving the section as laid out.
            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 通过IM账号查询对方id
     */
    private void loadUserByImId(String IM) {
        HashMap<String, String> params = new HashMap<>();
        params.put("iMAccid", IM);
        HttpUtils.doPostMain(PersonalActivity.this, ApiUrls.getUserIdByImAccidUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String toJsonString = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        // Data is an array of strings whose first entry is the user id. Only after
                        // it arrives are the profile and questions loaded, so an empty result
                        // loads nothing.
                        List<String> list = JSON.parseArray(toJsonString, String.class);
                        if (list != null && list.size() > 0) {
                            userId = list.get(0);
                            loadUserInfo();
                            loadQuestions();
                        }
                    } else {
                        CustomToast.showToast(message);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }


    /**
     * 忽略用户
     */
    private void ignoreUser(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("ignoreId", userId);
        HttpUtils.doPostMain(ApiUrls.addIgnoreUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        Intent intent = new Intent();
                        // Type 2 tells the caller the user was ignored; blacklisting uses the same
                        // value, while following uses 1.
                        intent.putExtra("type", 2);
                        setResult(RESULT_OK, intent);
                        finish();
                        // The transition override runs right after finish so the closing screen
                        // slides out to the left.
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        CustomToast.showToast(message);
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
     * 添加关注
     */
    private void followUser(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // The target user's id is sent under the key "follower", with the viewer's own id as
        // "userId".
        params.put("follower", userId);
        HttpUtils.doPostMain(ApiUrls.addFollowUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        setResult(RESULT_OK, intent);
                        finish();
                        // A follow closes with the right-side slide, the opposite of ignore and
                        // blacklist.
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        CustomToast.showToast(message);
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
     * 加入黑名单
     */
    private void blacklistUser(final String blackUserId) {
        // On success this finishes exactly like ignoreUser, with result type 2 and the left slide.
        final HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("blackUserId", blackUserId);
        HttpUtils.doPostMain(ApiUrls.blackListAddUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String status = JSON.parseObject(result).getString("Status");
                    String message = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)) {
                        Intent intent = new Intent();
                        intent.putExtra("type", 2);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        CustomToast.showToast(message);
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
     * The banner's image loader; every path it receives comes from bannerImages, so the cast to
     * String holds, and Glide loads each one into its page.
     */
    class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String) path).into(imageView);
        }
    }
}
