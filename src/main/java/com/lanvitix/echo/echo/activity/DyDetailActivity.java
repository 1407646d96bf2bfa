/*
 * Shows one post passed in as the serializable "dyItem" extra: the author's avatar, name, age
 * badge and time, the text, and either a video cover (type 2) or an image banner built from
 * comma-separated file paths. Likes are toggled locally first, then sent to the praise endpoint,
 * and the new state is returned to the caller through setResult. Comments are loaded into
 * DyRevertAdapter when the views are set up and reloaded after a reply is posted. When the post
 * belongs to the logged-in user, a delete button with a confirm dialog replaces the report button,
 * and the "liked by" text opens the list of likers.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import com.lanvitix.echo.echo.adapter.DyRevertAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.DyItem;
import com.lanvitix.echo.echo.bean.DyRevert;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DyDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    /**
     * Only one of these is meant to be visible: reportButton for other users' posts, deleteButton
     * for the user's own.
     */
    private ImageView reportButton,deleteButton;

    private DyItem dyItem;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView ageText;
    private TextView timeText;
    private TextView reportText;
    private TextView contentText;
    private Banner banner;
    private ImageView coverImage;
    private ImageView playButton;
    private RelativeLayout videoLayout;
    private RelativeLayout allLayout;
    private TextView likedByText;
    private ImageView likeButton;
    private TextView likeCountText;
    private LinearLayout likeLayout;
    private LinearLayout focusLayout;
    private TextView commentCountText;
    private MyListView revertList;
    private EditText replyInput;
    private TextView replyButton;
    private Context context;

    private DyRevertAdapter revertAdapter;

    /**
     * Handed to the adapter at creation; loadReverts later replaces the adapter's contents through
     * setList instead of changing this list.
     */
    private List<DyRevert> reverts = new ArrayList<>();
    /**
     * Built once in onCreate before initViews, because the avatar load in initViews applies it.
     */
    private RequestOptions circleOptions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dy_detail);
        BaseApplication.instance.addActivity(this);
        context = this;
        // May be null if the extra is missing; initViews fills the post views only when it is
        // present.
        dyItem = (DyItem) getIntent().getSerializableExtra("dyItem");
        circleOptions =new RequestOptions().transform(new GlideCircleTransform(context,1, Color.WHITE));
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.img_back);
        reportButton = (ImageView) findViewById(R.id.img_jubao);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        reportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        avatarImage = (ImageView) findViewById(R.id.img_photo);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText = (TextView) findViewById(R.id.tv_age);
        timeText = (TextView) findViewById(R.id.tv_time);
        reportText = (TextView) findViewById(R.id.tv_jubao);
        reportText.setOnClickListener(this);
        contentText = (TextView) findViewById(R.id.tv_content);
        banner = (Banner) findViewById(R.id.banner);
        coverImage = (ImageView) findViewById(R.id.photoview);
        playButton = (ImageView) findViewById(R.id.play_view);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video);
        allLayout = (RelativeLayout) findViewById(R.id.rl_all);
        likedByText = (TextView) findViewById(R.id.tv_zanguo);
        likeButton = (ImageView) findViewById(R.id.img_dianzan);
        likeCountText = (TextView) findViewById(R.id.tv_dianzan);
        likeLayout = (LinearLayout) findViewById(R.id.ll_dianzan);
        focusLayout = (LinearLayout) findViewById(R.id.ll_jiaodian);
        commentCountText = (TextView) findViewById(R.id.tv_pinglun);
        revertList = (MyListView) findViewById(R.id.list_view);

        if(dyItem!=null){
            nameText.setText(dyItem.getPetName());
            contentText.setText(dyItem.getDynamic().getDescription());
            likeCountText.setText(dyItem.getDynamic().getPraiseNum()+"");
            commentCountText.setText(dyItem.getDynamic().getCommentNum()+"");
            ageText.setText(dyItem.getAge()+"");
            // Ownership is decided by comparing the post's userId with BaseApplication.userId.
            // Only owners get the delete button and a click handler on likedByText.
            if(dyItem.getDynamic().getUserId().equals(BaseApplication.userId)){
                reportButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);

                likedByText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(DyDetailActivity.this,DyZanListActivity.class).putExtra("dId",dyItem.getDynamic().getId()));
                    }
                });
            }



            // Gender 1 selects age2_bg; every other value, including 0, falls through to age_bg.
            if(dyItem.getGender()==1){
                ageText.setBackground(getResources().getDrawable(R.drawable.age2_bg));
            }else{
                ageText.setBackground(getResources().getDrawable(R.drawable.age_bg));
            }

            // The "liked by" line is hidden and made unclickable when the count is below 1, and
            // otherwise reads the count followed by the juedehenzan string.
            if(dyItem.getDynamic().getPraiseNum()<1){
                likedByText.setVisibility(View.INVISIBLE);
                likedByText.setClickable(false);
            }else{
                likedByText.setClickable(true);
                likedByText.setVisibility(View.VISIBLE);
                likedByText.setText(dyItem.getDynamic().getPraiseNum() + getString(R.string.juedehenzan));
            }

            // A non-zero isPraise means the current user has already liked the post and selects
            // the filled icon.
            if(dyItem.getIsPraise()!=0){
                likeButton.setImageResource(R.mipmap.dianzan2);
            }else{
                likeButton.setImageResource(R.mipmap.dianzan);
            }
            // Flips the like state in both the view and dyItem. Example: liked with 5 likes
            // becomes unliked with 4 and isPraise 0. Liked with 1 like drops to 0, which hides
            // likedByText. The same visibility rule as at setup is reapplied after each change.
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dyItem.getIsPraise()!=0){
                        likeButton.setImageResource(R.mipmap.dianzan);
                        likeCountText.setText((dyItem.getDynamic().getPraiseNum()-1)+"");
                        dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()-1);
                        if(dyItem.getDynamic().getPraiseNum()<1){
                            likedByText.setVisibility(View.INVISIBLE);
                            likedByText.setClickable(false);
                        }else{
                            likedByText.setClickable(true);
                            likedByText.setVisibility(View.VISIBLE);
                            likedByText.setText(dyItem.getDynamic().getPraiseNum()+getString(R.string.juedehenzan));
                        }
                        dyItem.setIsPraise(0);
                    }else{
                        likeButton.setImageResource(R.mipmap.dianzan2);
                        likeCountText.setText((dyItem.getDynamic().getPraiseNum()+1)+"");
                        dyItem.getDynamic().setPraiseNum(dyItem.getDynamic().getPraiseNum()+1);
                        if(dyItem.getDynamic().getPraiseNum()<1){
                            likedByText.setVisibility(View.INVISIBLE);
                            likedByText.setClickable(false);
                        }else{
                            likedByText.setClickable(true);
                            likedByText.setVisibility(View.VISIBLE);
                            likedByText.setText(dyItem.getDynamic().getPraiseNum()+getString(R.string.juedehenzan));
                        }
                        dyItem.setIsPraise(1);
                    }
                    // The same praise request is sent for liking and unliking. The local count and
                    // isPraise were already changed above, and neither callback changes them back.
                    sendPraise(dyItem);
                    // The result is replaced on every tap, so the caller receives the post id with
                    // the final isPraise value when this screen closes.
                    setResult(RESULT_OK, new Intent().putExtra("id", dyItem.getDynamic().getId())
                            .putExtra("isPraise", dyItem.getIsPraise()));
                }
            });

            // Formats createTime as year-month-day hour:minute in the device's default locale and
            // time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String date = sdf.format(dyItem.getDynamic().getCreateTime());
            timeText.setText(date);
            Glide.with(context).load( dyItem.getHeadImg()).apply(circleOptions).into(avatarImage);
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context,PersonalActivity.class).putExtra("userid",dyItem.getDynamic().getUserId()));
                }
            });

            // An empty files string means the post has neither images nor video, so the whole
            // media area is hidden.
            if(!TextUtils.isEmpty(dyItem.getDynamic().getFiles())){
                // Type 2 is handled as a single video path; every other type treats files as a
                // comma-separated list of image paths.
                if(dyItem.getDynamic().getType()==2){
                    videoLayout.setVisibility(View.VISIBLE);
                    banner.setVisibility(View.GONE);
                    //show a frame of the video as its cover
                    Glide.with(context).load(ApiUrls.baseUrl+dyItem.getDynamic().getFiles()).apply(new RequestOptions().centerCrop()).into(coverImage);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // VedioActivity gets the full server URL and type 1.
                            Intent intent = new Intent(context,VedioActivity.class).putExtra("path",ApiUrls.baseUrl+dyItem.getDynamic().getFiles()).putExtra("type",1);
                            context.startActivity(intent);
                        }
                    });
                }else{
                    videoLayout.setVisibility(View.GONE);
                    banner.setVisibility(View.VISIBLE);

                    List<String> imageUrls = new ArrayList<>();
                    // Each piece is prefixed with ApiUrls.baseUrl, so "a.jpg,b.jpg" becomes two
                    // URLs for the banner.
                    for(String imgPath : dyItem.getDynamic().getFiles().split(",")){
                        imageUrls.add(ApiUrls.baseUrl+imgPath);
                    }
                    banner.setImageLoader(new MyLoader());
                    banner.setImages(imageUrls);
                    // Auto-scroll is turned off, so the user swipes through the images; the
                    // indicator is centred when start() builds the banner.
                    banner.isAutoPlay(false);
                    banner.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            Bundle bundle = new Bundle();
                            // The cast holds because imageUrls was created as an ArrayList. The
                            // viewer gets every URL plus the tapped position so it opens on that
                            // image.
                            bundle.putStringArrayList("pic_paths", (ArrayList<String>) imageUrls);
                            bundle.putInt("index", position);
                            context.startActivity(new Intent(context,NetImageTouchActivity.class).putExtras(bundle));
                        }
                    });
                    banner.setIndicatorGravity(BannerConfig.CENTER).start();
                }


            }else{
                //图和视频都是空的
                allLayout.setVisibility(View.GONE);
            }
        }


        // Set up outside the dyItem check, so the reply bar and comment list are wired even when
        // no post data arrived.
        replyInput = (EditText) findViewById(R.id.et_huifu);
        replyButton = (TextView) findViewById(R.id.tv_huifu);
        replyButton.setOnClickListener(this);

        revertAdapter = new DyRevertAdapter(reverts,context);
        revertList.setAdapter(revertAdapter);

        // Runs after the adapter is attached, so the setList call in its callback has a list view
        // to update.
        loadReverts();
    }

    /**
     * Posts the current user id as both "userId" and "blackUserId", plus the post id. A "y" status
     * replaces the adapter contents with the parsed comments, another status shows the server
     * message, and a network failure is ignored.
     */
    private void loadReverts(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("blackUserId",BaseApplication.userId);
        params.put("dId",dyItem.getDynamic().getId()+"");
        HttpUtils.doPostMain(context, ApiUrls.dynamicRevertUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if("y".equals(status)){
                        // This local list shadows the MyListView field of the same name, so the
                        // field is not touched here.
                        List<DyRevert> revertList = JSON.parseArray(data,DyRevert.class);
                        revertAdapter.setList(revertList);
                        focusLayout.setFocusable(true);
                    }else{
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }


    /**
     * The parameter shadows the field, though both refer to the same item when called from the
     * like handler. The server's message is shown whatever the status is.
     */
    private void sendPraise(DyItem dyItem){
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("dId",dyItem.getDynamic().getId()+"");
        HttpUtils.doPostMain(context, ApiUrls.praiseAddUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");

                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.img_jubao:
                // The report screen gets the author's id as reportId, sourceType "2", and the post
                // id as a string sourceId.
                startActivity(new Intent(DyDetailActivity.this,ReportActivity.class).putExtra("reportId",dyItem.getDynamic().getUserId()).putExtra("sourceType","2").putExtra("sourceId",dyItem.getDynamic().getId()+""));
                break;
            case R.id.tv_huifu:
                // The text is trimmed first, so input of only spaces counts as empty and no
                // request is sent.
                if(TextUtils.isEmpty(replyInput.getText().toString().trim())){
                    CustomToast.showToast(getString(R.string.pinglunweikong));
                }else{
                    sendReply();
                }
                break;
            case R.id.img_delete:
                // Deletion runs only from the positive button; the negative button just dismisses
                // the dialog.
                AlertDialog.Builder builder=new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.tishi)).setMessage(context.getString(R.string.quedingshanchu)).setPositiveButton(context.getString(R.string.queding), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteDynamic();
                    }
                }).setNegativeButton(context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * Sends the trimmed reply for this post. On "y" it reloads the whole comment list, clears the
     * input and toggles the soft keyboard. The server's message is shown either way.
     */
    private void sendReply(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("dId",dyItem.getDynamic().getId()+"");
        params.put("commentContent",replyInput.getText().toString().trim());
        HttpUtils.doPostMain(context, ApiUrls.commentAddUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if("y".equals(status)){
                        loadReverts();

                        replyInput.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state; right after typing
                        // it is usually open, so this normally closes it.
                        imm.toggleSoftInput(0,0);
                    }
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    /**
     * Sends the user id, the post id and BaseApplication.password as "code". On "y" the screen
     * closes, and the server's message is shown whatever the status is.
     */
    private void deleteDynamic(){
        HashMap<String,String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("id",dyItem.getDynamic().getId()+"");
        params.put("code",BaseApplication.password);
        HttpUtils.doPostMain(context, ApiUrls.momentDelUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                String data = JSON.parseObject(result).getString("Data");
                String status = JSON.parseObject(result).getString("Status");
                String msg = JSON.parseObject(result).getString("Msg");
                if("y".equals(status)){
                    finish();
                }
                CustomToast.showToast(msg);
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    /**
     * Loader for the banner; each path it receives is one of the String URLs from imageUrls,
     * center-cropped into the page's ImageView.
     */
    class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            Glide.with(context).load((String)path).apply(new RequestOptions().centerCrop()).into(imageView);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
