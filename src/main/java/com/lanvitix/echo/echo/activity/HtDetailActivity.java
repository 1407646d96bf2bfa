/*
 * Shows one answer passed in the "item" extra: the author's name and round avatar, creation time,
 * text, reply count and any attached images, followed by its replies. Images come from a
 * comma-separated Files string, each entry prefixed with ApiUrls.baseUrl, and tapping one opens
 * NetImageTouchActivity at that position. loadReverts fetches the replies into the reverts list
 * shown by revertAdapter. sendReply posts the typed text and, on success, reloads the replies,
 * clears the box and hides the keyboard. The avatar opens PersonalActivity and the report icon
 * opens ReportActivity, both for the answer's author.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.GridViewImgAdapter;
import com.lanvitix.echo.echo.adapter.HtRevertAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.HtListItem;
import com.lanvitix.echo.echo.bean.HtRevert;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.MyGridView;
import com.lanvitix.echo.echo.views.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HtDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage,photoImage,reportImage;
    private TextView nameText,ageText, timeText, contentText, commentCountText, replyButton;
    private MyListView revertList;
    private MyGridView picGrid;
    private LinearLayout focusLayout;
    private EditText replyEdit;

    private Context context;
    /**
     * Glide options applying GlideCircleTransform. They are built in onCreate before initViews,
     * which uses them to load the avatar.
     */
    private RequestOptions imageOptions;
    /**
     * Answer being shown. initViews checks it for null, but the click handlers, sendReply and
     * loadReverts all dereference it, so the caller must supply it.
     */
    private HtListItem item;
    /**
     * Backing list for revertAdapter. It is initialised at declaration so initViews can build the
     * adapter with it, and loadReverts fills it in place.
     */
    private List<HtRevert> reverts=new ArrayList<>();
    private HtRevertAdapter revertAdapter;
    /**
     * Never changed in this class, so loadReverts always asks for page 1 and every successful load
     * replaces the list.
     */
    private int page=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ht_detail);
        BaseApplication.instance.addActivity(this);
        context=HtDetailActivity.this;
        item=(HtListItem) getIntent().getSerializableExtra("item");
        imageOptions = new RequestOptions().transform
                (new GlideCircleTransform(context, 1, Color.WHITE));
        initViews();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        reportImage=(ImageView)findViewById(R.id.img_jubao);
        reportImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        photoImage = (ImageView) findViewById(R.id.img_photo);
        photoImage.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_name);
        ageText= (TextView) findViewById(R.id.tv_age);
        timeText=(TextView)findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        picGrid = (MyGridView) findViewById(R.id.gridview);
        commentCountText = (TextView) findViewById(R.id.tv_pinglun);
        revertList = (MyListView) findViewById(R.id.list_view);
        replyEdit = (EditText) findViewById(R.id.et_huifu);
        replyButton=(TextView)findViewById(R.id.tv_huifu);
        replyButton.setOnClickListener(this);
        focusLayout=(LinearLayout)findViewById(R.id.ll_jiaodian);

        if(item !=null){
            nameText.setText(item.getPetName());
            Glide.with(context).
                    load(item.getHeadImg()).
                    apply(imageOptions).
                    into(photoImage);
            // Formats the answer's creation time as year-month-day hours:minutes in the device's
            // default time zone.
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String time=format.format(item.getTopicAnswer().getCreateTime());
            timeText.setText(time);
            contentText.setText(item.getTopicAnswer().getAnswerContent());
            commentCountText.setText(item.getTopicAnswer().getNum()+"");
            // A Files value such as "a.jpg,b.jpg" becomes two full URLs, baseUrl+"a.jpg" and
            // baseUrl+"b.jpg". An empty or null value leaves the grid without an adapter. A value
            // made only of commas splits into an empty array, so the grid is left unset in that
            // case too.
            if(!TextUtils.isEmpty(item.getTopicAnswer().getFiles())){
                final String[] fileArray=item.getTopicAnswer().getFiles().split(",");
                if(fileArray.length>0){
                    // Declared final so the click listener below can hand this same URL list to
                    // the viewer.
                    final ArrayList<String> imageUrls=new ArrayList<>();
                    for (String string:fileArray){
                        imageUrls.add(ApiUrls.baseUrl+string);
                    }
                    picGrid.setAdapter(new GridViewImgAdapter(imageUrls,context));
                    picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The viewer receives the full URL list under "pic_paths" and the
                            // tapped position under "index", so it opens at the tapped image.
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("pic_paths", imageUrls);
                            bundle.putInt("index", position);
                            Intent intent = new Intent(HtDetailActivity.this.context, NetImageTouchActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                }
            }
        }

        // Built after the header is filled. loadReverts then fills this.reverts and notifies this
        // adapter.
        revertAdapter=new HtRevertAdapter(this.reverts,context);
        revertList.setAdapter(revertAdapter);
        loadReverts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_jubao:
                // The report names the answer's author as its target, uses source type "3", and
                // gives the answer's topic id as the source id.
                startActivity(new Intent(HtDetailActivity.this, ReportActivity.class)
                        .putExtra("reportId", item.getTopicAnswer().getUserId())
                        .putExtra("sourceType","3")
                        .putExtra("sourceId", item.getTopicAnswer().getTopicId() + ""));

                break;
            case R.id.img_photo:
                startActivity(new Intent(HtDetailActivity.this, PersonalActivity.class).putExtra("userid", item.getTopicAnswer().getUserId()));
                break;
            case R.id.tv_huifu:
                // Whitespace-only text counts as empty, so only a non-empty trimmed reply reaches
                // sendReply.
                if(TextUtils.isEmpty(replyEdit.getText().toString().trim())){
                    CustomToast.showToast(getString(R.string.pinglunweikong));
                }else {
                    sendReply();
                }
                break;
            default:break;
        }
    }


    /**
     * Sends the trimmed text for the answer's id along with the current user id.
     */
    private void sendReply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("answerId",item.getTopicAnswer().getId()+"");
        params.put("replyContent", replyEdit.getText().toString().trim());
        HttpUtils.doPostMain(context, ApiUrls.replyAddUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        // Reloads the replies so the new one appears. Because page stays 1, the
                        // list is replaced rather than appended to.
                        loadReverts();
                        replyEdit.setText("");
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden, whether or not the user had closed it already.
                        imm.hideSoftInputFromWindow(replyEdit.getWindowToken(), 0);
                    }
                    // The server message is shown for every non-empty answer, success or not. When
                    // the status is not "y", the typed text stays in the box.
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }


    /**
     * Requests replies for the answer as a single page of up to 999 and passes the current user id
     * as blackUserId. A non-"y" status keeps the old list and shows the server message.
     */
    private void loadReverts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("topicAnswerId", item.getTopicAnswer().getId()+"");
        params.put("page", page + "");
        params.put("pageSize", 999 + "");
        params.put("blackUserId", BaseApplication.userId);
        HttpUtils.doPostMain(context, ApiUrls.topicReplyUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        List<HtRevert> list = JSON.parseArray(data, HtRevert.class);
                        if (page == 1) {
                            reverts.clear();
                            reverts.addAll(list);
                            revertAdapter.notifyDataSetChanged();
                        } else {
                            reverts.addAll(list);
                            revertAdapter.notifyDataSetChanged();
                        }

                    } else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
}
