/*
 * Profile-editing screen for the logged-in user, covering photos, about-me text, signature, job,
 * hometown, activity area, tags, hobbies and answered questions. On create it seeds the photo grid
 * with a trailing add-photo placeholder, then fills the screen from two POST requests whose JSON
 * replies carry Status, Msg and Data fields. Picker screens started for result send values back
 * through onActivityResult, which updates labels and the fields that saving reads later. Saving
 * chains two requests: the photo order first, then the profile fields only if that returns status
 * "y". The shared imgUrls list drives the grid, and imgIdMap turns its URLs into the server ids
 * used for ordering and deleting.
 */
package com.lanvitix.echo.echo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.EditorImgAdapter;
import com.lanvitix.echo.echo.adapter.QuestionAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.Address;
import com.lanvitix.echo.echo.bean.AddressCity;
import com.lanvitix.echo.echo.bean.Condition;
import com.lanvitix.echo.echo.bean.HeadImg;
import com.lanvitix.echo.echo.bean.LocalData;
import com.lanvitix.echo.echo.bean.MyQuestion;
import com.lanvitix.echo.echo.bean.UserInfo;
import com.lanvitix.echo.echo.bean.UserInfo1;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.FlowGroup;
import com.lanvitix.echo.echo.views.MyListView;
import com.lanvitix.echo.echo.views.touch.GestureItemTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles every click on this screen itself through onClick, which dispatches on view id.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code for the media picker; onActivityResult accepts the picker's reply only when it
     * also carries result code 19901026.
     */
    private int requestPickImage=1003;
    /**
     * Result of the last pick. Only one item can be selected, so only index 0 is read.
     */
    ArrayList<Media> selectedMedia;
    private RecyclerView imgRecycler;
    private EditorImgAdapter imgAdapter;
    /**
     * Backing list of the photo grid: server photo URLs in display order, followed by the
     * placeholder string. The same instance is handed to the adapter and the drag callback, so it
     * is changed in place with add, remove and clear and is never reassigned.
     */
    private List<String> imgUrls=new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    /**
     * Static copy of this activity, assigned in onCreate and used wherever a Context is needed for
     * the placeholder path, the picker intent and the question adapter.
     */
    private static Context activityContext;
    /**
     * Profile list from the server, of which only element 0 is used. It stays empty until
     * loadUserInfo succeeds, so the edit-profile click does nothing before then.
     */
    private List<UserInfo> userInfos=new ArrayList<>();
    /**
     * Maps a photo URL to its server image id, kept as a string. It is filled by loadUserInfo and
     * rebuilt by uploadImage, and saveImages and deleteImage read it to turn grid entries into
     * ids.
     */
    private Map<String,String> imgIdMap=new HashMap<>();
    private TextView saveButton,ageText,constellationText,heightText,editProfileText,jobText,hometownText,areaText,questionText;
    private ImageView backImage;
    private EditText contentEdit,signatureEdit;
    private TextView countText;
    private MyListView questionListView;
    private QuestionAdapter questionAdapter;
    /**
     * Rows of the question list. The item-click handler indexes into this list, so it is replaced
     * together with the adapter's list.
     */
    List<MyQuestion> questions=new ArrayList<>();
    private RelativeLayout jobLayout,areaLayout,hometownLayout;
    private LinearLayout tagLayout,hobbyLayout;
    /**
     * Constellation entries used to turn the numeric constellation id of a profile into a display
     * name.
     */
    private List<Condition> conditions;
    private FlowGroup hobbyGroup;
    private TextView nameText,sexText;
    private FlowGroup tagGroup;
    /**
     * Layout params shared by every tag and hobby chip, with margins of 10 px on each side
     * (MarginLayoutParams margins are in pixels).
     */
    private ViewGroup.MarginLayoutParams itemLayoutParams;
    /**
     * Comma-separated strings set from the server profile and then from the picker results. They
     * are passed to the picker screens and sent unchanged by saveProfile.
     */
    private String hobbies,tags;

    /**
     * Set only by the hometown (5) and activity-area (6) picker results. saveProfile sends a
     * province and city pair only when both of its fields are non-null, so a place loaded from the
     * server is not sent again unless it was picked here.
     */
    private Address provinceAddress,activityAddress;
    private AddressCity cityAddress,activityCityAddress;
    /**
     * The order matters here. The constellation list and the chip params must exist before
     * loadUserInfo's reply uses them, and initViews must bind the views before either network
     * reply touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        BaseApplication.instance.addActivity(this);
        // Must be set before initViews, which reads activityContext for the package lookup and the
        // question adapter.
        activityContext=this;
        conditions=LocalData.GetConditions(LocalData.Constellation);
        // Each chip in both flow groups is added with this single params object.
        itemLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        itemLayoutParams.leftMargin = 10;
        itemLayoutParams.rightMargin = 10;
        itemLayoutParams.topMargin = 10;
        itemLayoutParams.bottomMargin = 10;
        initViews();
        loadUserInfo();
    }

    /**
     * Binds views and wires listeners, builds the photo grid with its placeholder and drag
     * support, and starts the question request. loadUserInfo runs right after this in onCreate.
     */
    @Override
    protected void initViews() {
        contentEdit= (EditText) findViewById(R.id.et_content);
        countText= (TextView) findViewById(R.id.tv_count);
        //滚动，需要这两行
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Asking the parent not to intercept lets the EditText scroll its own text inside
                // the scrolling page. Returning false still lets the EditText handle the event
                // normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        // Keeps the about-me text within 500 characters and shows how many are left.
        contentEdit.addTextChangedListener(new TextWatcher() {
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text=s;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is read after the change, so it sits at the end of the text that was
                // just typed or pasted.
                selectionStart = contentEdit.getSelectionStart();
                selectionEnd = contentEdit.getSelectionEnd();
                // This shows 500 minus the length. It can briefly be negative before the trim
                // below runs.
                countText.setText(""+(500-s.length()));
                if (s.length() > 500) {
                    Toast.makeText(EditorActivity.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
                    // Removes the characters over 500 just before the cursor, i.e. the end of
                    // what was just typed or pasted, and puts the cursor where they were.
                    int tempSelection = selectionStart - (s.length() - 500);
                    // Worked case: the field holds 498 characters and 5 are pasted at the end. The
                    // length is 503, the cursor is at 503, and tempSelection is 503 − 3 = 500.
                    // Deleting [500, 503) leaves 500 characters.
                    s.delete(tempSelection, selectionEnd);
                    // Both the delete and setText re-enter this watcher. On re-entry the length is
                    // 500, so only the count is updated, to 0.
                    contentEdit.setText(s);
                    // setText resets the cursor, so it is put back where the removed characters
                    // began.
                    contentEdit.setSelection(tempSelection);
                }
            }
        });


        backImage= (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        imgRecycler= (RecyclerView) findViewById(R.id.rv_img);

        // Three-column vertical staggered grid; the placeholder takes one cell like a photo.
        imgRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        String mJumpString = getString(R.string.glide_plus_icon_string);
        Context context = activityContext;
        String packageName = context.getPackageName();
        // The placeholder entry is the glide_plus_icon_string marker followed by a path to the
        // add-photo mipmap built from the package name and resource id. The click handler
        // recognises it by that marker.
        String target = packageName + "/mipmap/" + R.mipmap.tianjiatupian;
        imgUrls.add(mJumpString + target);

        imgAdapter=new EditorImgAdapter(this,imgUrls);

        // The callback receives the same imgUrls instance as the adapter, so a drag reorders the
        // very list that saveImages later walks.
        EditorImgTouchCallback callback=new EditorImgTouchCallback(imgAdapter,imgUrls);

        imgRecycler.setAdapter(imgAdapter);
        //以上并不是单纯用来设置一个长期不变的内容的,而是设置一个在移动手指导致item在recyclerview中移动的时候recyclerview的更新，因此会收到之前说的itemtouchhelper中提到的那些回调
        itemTouchHelper=new ItemTouchHelper(callback);
        // Attaching the helper lets startDrag in onItemLongClick drive the drag.
        itemTouchHelper.attachToRecyclerView(imgRecycler);
        // Turns grid touches into click and long-click callbacks, each given the touched
        // ViewHolder.
        imgRecycler.addOnItemTouchListener(new GestureItemTouchListener(imgRecycler) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder) {
                 /*设置单击监听器*/
                if(imgUrls.get(viewHolder.getAdapterPosition()).contains(getString(R.string.glide_plus_icon_string))){

                    Intent intent = new Intent(activityContext, PickerActivity.class);
                    intent.putExtra("select_mode", 101);
                    intent.putExtra("max_select_size", 188743680L);// 180MB
                    // Only one file may be picked, which matches onActivityResult reading only
                    // index 0.
                    intent.putExtra("max_select_count", 1);

                    startActivityForResult(intent, requestPickImage);
                }else {

                    // The size includes the placeholder, so 2 means one real photo. With one photo
                    // plus the placeholder the toast shows; with two photos plus the placeholder
                    // (size 3) the delete dialog opens.
                    if (imgUrls.size()<=2){
                        CustomToast.showToast(getString(R.string.zhishaoyizhang));
                    }else {
                        showDeleteImageDialog(viewHolder.getAdapterPosition());
                    }
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder) {
                 /*设置长按监听器*/
                if(viewHolder.getLayoutPosition() != imgUrls.size()-1){
                    //如果不是最后一个 itemView 则开启拖拽
                    itemTouchHelper.startDrag(viewHolder);
                }
            }

        });

        saveButton= (TextView) findViewById(R.id.tv_baocun);
        ageText= (TextView) findViewById(R.id.tv_age);
        constellationText= (TextView) findViewById(R.id.tv_xingzuo);
        heightText= (TextView) findViewById(R.id.tv_shengao);
        editProfileText= (TextView) findViewById(R.id.tv_bianji);
        jobText= (TextView) findViewById(R.id.tv_zhiye);
        jobLayout= (RelativeLayout) findViewById(R.id.rl_zhiye);
        jobLayout.setOnClickListener(this);
        hometownText= (TextView) findViewById(R.id.tv_jiaxiang);
        hometownLayout= (RelativeLayout) findViewById(R.id.rl_jiaxiang);
        hometownLayout.setOnClickListener(this);
        areaText= (TextView) findViewById(R.id.tv_diqu);
        areaLayout= (RelativeLayout) findViewById(R.id.rl_diqu);
        areaLayout.setOnClickListener(this);
        editProfileText.setOnClickListener(this);
        questionListView= (MyListView) findViewById(R.id.list_view);
        questionAdapter=new QuestionAdapter(questions,activityContext);
        questionListView.setAdapter(questionAdapter);
        // Tapping a question row asks whether to delete that answer by its answer id.
        questionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDeleteQuestion(questions.get(position).getAnswerId());
            }
        });
        loadQuestions();
        questionText= (TextView) findViewById(R.id.tv_question);
        questionText.setOnClickListener(this);
        tagLayout= (LinearLayout) findViewById(R.id.ll_biaoqian);
        tagLayout.setOnClickListener(this);
        hobbyLayout= (LinearLayout) findViewById(R.id.ll_xingqu);
        hobbyLayout.setOnClickListener(this);
        nameText= (TextView) findViewById(R.id.tv_name);
        sexText= (TextView) findViewById(R.id.tv_sex);
        signatureEdit = (EditText) findViewById(R.id.et_qianming);
        tagGroup = (FlowGroup) findViewById(R.id.fg_group);
        hobbyGroup = (FlowGroup) findViewById(R.id.fg_groupxingqu);
        saveButton.setOnClickListener(this);
    }
    /**
     * Posts the user id. On status "y" with a non-empty list it replaces both questions and the
     * adapter's list and shows the list view; an empty or null list hides it. Any other status
     * toasts Msg, while an empty reply or a network failure changes nothing.
     */
    private void loadQuestions(){

        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.myQuestionUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){

                        List<MyQuestion> questionList=JSON.parseArray(Data,MyQuestion.class);
                        if (questionList != null && questionList.size()>0){
                            // Reassigned together with the adapter's list so that item-click
                            // positions keep matching the shown rows.
                            questions=questionList;
                            questionAdapter.setList(questionList);
                            questionListView.setVisibility(View.VISIBLE);
                        }else {
                            questionListView.setVisibility(View.GONE);
                        }
                    }else {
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
     * Confirmation dialog. Only the positive button deletes; the negative button has no listener,
     * so it just closes the dialog.
     */
    private void confirmDeleteQuestion(final int answerId){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除?");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteQuestion(answerId);
            }
        });

        builder.setNegativeButton("取消",null);
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Each screen opened for result uses its own request code, which onActivityResult matches:
        // 2 questions, 3 basic info, 4 job, 5 hometown, 6 activity area, 7 tags, 8 hobbies.
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_baocun:
                // Save begins with the photo order; saveImages calls saveProfile only after that
                // request succeeds.
                saveImages();
                break;
            case R.id.tv_bianji:
                // Works only after loadUserInfo has filled userInfos. Element 0 goes to the edit
                // screen as a Serializable.
                if (userInfos != null && userInfos.size()>0){
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("user",userInfos.get(0));
                    startActivityForResult(new Intent(this,EditUserActivity.class).putExtras(bundle),3);
                }
                break;
            case R.id.tv_question:
                startActivityForResult(new Intent(this,QuestionActivity.class),2);

                break;
            case R.id.rl_jiaxiang:
                // Hometown and activity area open the same screen. Only the request code, 5 or 6,
                // decides which fields receive the result.
                startActivityForResult(new Intent(this,SelectAddressActivity.class),5);
                break;
            case R.id.rl_diqu:
                startActivityForResult(new Intent(this,SelectAddressActivity.class),6);
                break;
            case R.id.rl_zhiye:
                startActivityForResult(new Intent(this,SelectionContackActivity.class).putExtra("type",3),4);
                break;
            case R.id.ll_biaoqian:
                // Passes the current comma-separated tag string, which may still be null if the
                // profile has not loaded.
                startActivityForResult(new Intent(this,BiaoQianActivity.class).putExtra("biaoqian",tags),7);
                break;
            case R.id.ll_xingqu:
                startActivityForResult(new Intent(this,XingQuActivity.class).putExtra("xingqu",hobbies),8);
                break;
            default:
                break;
        }
    }
    /**
     * Sends the photo order as ids joined by commas, then continues to saveProfile when Status is
     * "y". On any other status it toasts Msg; an empty reply or a failure stops the save silently.
     */
    private void saveImages(){

        String ids="";
        // The loop stops before the last entry, the placeholder, and takes the others in grid
        // order, so the order left by any drag is what gets sent.
        for (int i=0;i<imgUrls.size()-1;i++){
            ids+=","+ imgIdMap.get(imgUrls.get(i));
        }

        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        if (ids.length()>0){
            // Drops the leading comma. For example, urls [a, b, placeholder] with ids 7 and 9
            // build ",7,9" and send "7,9". With no photos, imgIds is left out entirely.
            map.put("imgIds",ids.substring(1,ids.length()));
        }

        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.setAvatarSortUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){
                        saveProfile();
                    }else {
                        CustomToast.showToast(msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each block below checks its own request code and result code, so a single call runs at
        // most the block that matches.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestPickImage && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            if (selectedMedia != null && selectedMedia.size()>0){

                // Uploads the first picked file. The grid is rebuilt when the upload reply
                // arrives, so this refresh shows no new photo yet.
                uploadImage(selectedMedia.get(0).path);
            imgAdapter.notifyDataSetChanged();
            }

        }

        //问题回答成功
        if (requestCode == 2 && resultCode == RESULT_OK){
            // Questions are re-fetched only when the answering screen reports a non-zero "ok".
            int ok=data.getIntExtra("ok",0);
            if (ok != 0){
                loadQuestions();
            }
        }
        //个人信息修改
        if (requestCode == 3 && resultCode == RESULT_OK){
            UserInfo1 userInfo1= (UserInfo1) data.getSerializableExtra("userinfo");
            if (userInfo1 != null){
                if (userInfos != null && userInfos.size()>0){
                    // Keeping the cached profile's nickname current means a later trip to the edit
                    // screen starts from the new value.
                    userInfos.get(0).setPetName(userInfo1.getPetName());
                }
                nameText.setText(userInfo1.getPetName());
                ageText.setText(userInfo1.getAge());
                heightText.setText(userInfo1.getHeight());
                for (Condition condition:conditions){
                    // Each entry's id is compared with the returned constellation id, and a
                    // matching entry sets the label.
                    if (condition.getId() == userInfo1.getConstellation()){
                        constellationText.setText(condition.getName());
                    }
                }
                // Gender 1 shows the male sign and any other value the female sign, each in its
                // own color.
                if (userInfo1.getGender() == 1){
                    sexText.setText("\u2642");
                    sexText.setTextColor(ContextCompat.getColor(EditorActivity.this,R.color.colorOrderText));
                }else {
                    sexText.setText("\u2640");
                    sexText.setTextColor(ContextCompat.getColor(EditorActivity.this,R.color.colorLightRed));
                }


            }
        }
        //职业选择
        if (requestCode == 4 && resultCode == RESULT_OK){
            String zhiye=data.getStringExtra("zhiye");
            if (!TextUtils.isEmpty(zhiye)){
                // Only the label changes. saveProfile reads the job back from this label's text.
                jobText.setText(zhiye);
            }
        }
        //家乡选择
        if (requestCode == 5 && resultCode == RESULT_OK){
            // The picked pair is kept for saveProfile, and the label shows province followed by
            // city.
            provinceAddress= (Address) data.getSerializableExtra("sheng");
            cityAddress= (AddressCity) data.getSerializableExtra("shi");
            hometownText.setText(provinceAddress.getProvince()+cityAddress.getCity());

        }
        //活动地区选择
        if (requestCode == 6 && resultCode == RESULT_OK){

            activityAddress= (Address) data.getSerializableExtra("sheng");
            activityCityAddress= (AddressCity) data.getSerializableExtra("shi");
            areaText.setText(activityAddress.getProvince()+activityCityAddress.getCity());
        }
        //爱好选择
        if (requestCode == 8 && resultCode == RESULT_OK){

            // Replaced even when empty. In that case the group is hidden, and saveProfile sends
            // the value as it now stands.
            hobbies=data.getStringExtra("aihao");
            if (!TextUtils.isEmpty(hobbies)){
                // For example, "a,b" makes two chips, "a" and "b".
                String[] tagGroups = hobbies.split(",");
                // Existing chips are cleared first so a second pick does not add to the first.
                hobbyGroup.removeAllViews();
                hobbyGroup.setVisibility(View.VISIBLE);
                for (String tag : tagGroups) {
                    TextView tagText = new TextView(EditorActivity.this);
                    tagText.setText(tag);
                    tagText.setTextColor(Color.WHITE);
                    tagText.setBackgroundResource(R.drawable.orange2_bg);
                    hobbyGroup.addView(tagText, itemLayoutParams);
                }
            }else {
                hobbyGroup.setVisibility(View.INVISIBLE);
            }
        }

        //标签选择

        if (requestCode == 7 && resultCode == RESULT_OK){

            // Same handling as hobbies, but for tags, the red chip background and tagGroup.
            tags=data.getStringExtra("biaoqian");
            if (!TextUtils.isEmpty(tags)){
                String[] tagGroups = tags.split(",");
                tagGroup.removeAllViews();
                tagGroup.setVisibility(View.VISIBLE);
                for (String tag : tagGroups) {
                    TextView tagText = new TextView(EditorActivity.this);
                    tagText.setText(tag);
                    tagText.setTextColor(Color.WHITE);
                    tagText.setBackgroundResource(R.drawable.red2_bg);
                    tagGroup.addView(tagText, itemLayoutParams);
                }
            }else {
                tagGroup.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The profile request names the logged-in user both as the subject and as the current user. On
     * status "y" the reply fills every field on the screen; any other status toasts Msg.
     */
    private void loadUserInfo(){
        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        map.put("currentUserId",BaseApplication.userId);

        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.getUserInfoUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){
                        // Replaces the empty starting list; from here on element 0 is the profile
                        // the whole screen reads.
                        userInfos=JSON.parseArray(Data,UserInfo.class);

                        if (userInfos != null && userInfos.size()>0){

                            hobbies=userInfos.get(0).getHobbieList();

                            if (!TextUtils.isEmpty(hobbies)){

                                String[] tagGroups = hobbies.split(",");
                                // Chips are added without clearing the group first; this reply is
                                // the first thing to fill it.
                                hobbyGroup.setVisibility(View.VISIBLE);
                                for (String tag : tagGroups) {
                                    TextView tagText = new TextView(EditorActivity.this);
                                    tagText.setText(tag);
                                    tagText.setTextColor(Color.WHITE);
                                    tagText.setBackgroundResource(R.drawable.orange2_bg);
                                    hobbyGroup.addView(tagText, itemLayoutParams);
                                }
                            }else {
                                hobbyGroup.setVisibility(View.INVISIBLE);
                            }

                            tags=userInfos.get(0).getTagList();
                            if (!TextUtils.isEmpty(tags)){

                                String[] tagGroups = tags.split(",");
                                tagGroup.setVisibility(View.VISIBLE);
                                for (String tag : tagGroups) {
                                    TextView tagText = new TextView(EditorActivity.this);
                                    tagText.setText(tag);
                                    tagText.setTextColor(Color.WHITE);
                                    tagText.setBackgroundResource(R.drawable.red2_bg);
                                    tagGroup.addView(tagText, itemLayoutParams);
                                }
                            }else {
                                tagGroup.setVisibility(View.INVISIBLE);
                            }
                            // The server photos are recorded in their own order, and each URL is
                            // mapped to its id.
                            for (int i=0;i<userInfos.get(0).getHeadImgList().size();i++){
                                // Inserting at index i puts the server photos, in their order,
                                // ahead of the placeholder appended in initViews.
                                imgUrls.add(i,userInfos.get(0).getHeadImgList().get(i).getImageUrl());
                                // The id is stored as a string so saveImages can join ids and
                                // deleteImage can send one without converting.
                                imgIdMap.put(userInfos.get(0).getHeadImgList().get(i).getImageUrl(),userInfos.get(0).getHeadImgList().get(i).getId()+"");
                            }

                            // A single refresh after all the photos have been inserted.
                            imgAdapter.notifyDataSetChanged();

                            nameText.setText(userInfos.get(0).getPetName());
                            if (userInfos.get(0).getGender() == 1){
                                sexText.setText("\u2642");
                                sexText.setTextColor(ContextCompat.getColor(EditorActivity.this,R.color.colorOrderText));
                            }else {
                                sexText.setText("\u2640");
                                sexText.setTextColor(ContextCompat.getColor(EditorActivity.this,R.color.colorLightRed));
                            }
                            ageText.setText(userInfos.get(0).getAge());
                            for (Condition condition:conditions){
                                if (condition.getId() == userInfos.get(0).getConstellation()){
                                    constellationText.setText(condition.getName());
                                }
                            }
                            heightText.setText(userInfos.get(0).getHeight());
                            contentEdit.setText(userInfos.get(0).getAboutMe());
                            signatureEdit.setText(userInfos.get(0).getSignature());

                            // An empty province shows the prompt text instead. Only
                            // provinceAddress and cityAddress reach saveProfile, not this label.
                            if (TextUtils.isEmpty(userInfos.get(0).getProvince())){
                                hometownText.setText(getResources().getString(R.string.xuanzejiaxiang));
                            }else {
                                hometownText.setText(userInfos.get(0).getProvince()+userInfos.get(0).getCity());
                            }
                            if (TextUtils.isEmpty(userInfos.get(0).getActivityProvince())){
                                areaText.setText(getResources().getString(R.string.xuanzediqu));
                            }else {
                                areaText.setText(userInfos.get(0).getActivityProvince()+userInfos.get(0).getActivityCity());
                            }
                            // The prompt text shown here is what saveProfile compares the job
                            // label against when it decides to send an empty job.
                            if (TextUtils.isEmpty(userInfos.get(0).getJob())){
                                jobText.setText(getResources().getString(R.string.xuanzezhiye));
                            }else {
                                jobText.setText(userInfos.get(0).getJob());
                            }

                        }

                    }else {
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
     * Deletes one answer by its id. On status "y" the list is reloaded; Msg is toasted for any
     * non-empty reply, whatever its status.
     */
    private void deleteQuestion(int answerId){
        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        map.put("aId",answerId+"");
        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.delQuestionUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){

                        loadQuestions();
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
     * The whole inflated view is the click target, so a tap anywhere on it deletes the photo at
     * the position captured when the dialog opened, then closes the dialog.
     */
    private void showDeleteImageDialog(final int position){

        View view=LayoutInflater.from(this).inflate(R.layout.pop_del,null,false);
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        builder.setView(view);
        final android.support.v7.app.AlertDialog dialog=builder.show();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage(position);
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up the server id through the URL at the given position. Only after status "y" is that
     * entry removed from the grid list.
     */
    private void deleteImage(final int position){
        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        map.put("imgId",imgIdMap.get(imgUrls.get(position)));
        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.delAvatarUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){
                        imgUrls.remove(position);
                        imgAdapter.notifyDataSetChanged();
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
     * Uploads one file under the multipart field "picture". orderNum is the current list size,
     * which includes the placeholder: with two photos it is "3", the number of photos plus one.
     */
    private void uploadImage(String imagePath){
        Map<String,String> param=new HashMap<>();
        param.put("userId",BaseApplication.userId);
        param.put("orderNum",imgUrls.size()+"");
        List<File> files=new ArrayList<>();
        File file=new File(imagePath);
        files.add(file);
        // These callbacks switch to the UI thread with runOnUiThread before they show a toast or
        // touch the list and the adapter.
        HttpUtils.doFile(ApiUrls.editAvatarUrl, param, files, "picture", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditorActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed. Status is not read here, and the Data array is taken as
                // the full new photo list.
                if (response.code() == 200){
                    String data=JSON.parseObject(response.body().string()).getString("Data");
                    final List<HeadImg> imgList=JSON.parseArray(data,HeadImg.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server returns the full photo list. The local list and id map
                            // are rebuilt from it rather than patched, on the UI thread that the
                            // adapter and saving read them on, then the placeholder is put back on
                            // the end.
                            imgUrls.clear();
                            imgIdMap.clear();
                            for (HeadImg headImg:imgList){
                                imgUrls.add(headImg.getImageUrl());
                                imgIdMap.put(headImg.getImageUrl(),headImg.getId()+"");
                            }
                            // The placeholder is rebuilt the same way as in initViews and added
                            // last.
                            String mJumpString = getString(R.string.glide_plus_icon_string);
                            Context context = activityContext;
                            String packageName = context.getPackageName();
                            String target = packageName + "/mipmap/" + R.mipmap.tianjiatupian;
                            imgUrls.add(mJumpString + target);
                            imgAdapter.notifyDataSetChanged();
                            Toast.makeText(EditorActivity.this,"上传成功",Toast.LENGTH_SHORT).show();

                        }
                    });

                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(EditorActivity.this,"连接服务器失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
    /**
     * Sends the trimmed about-me and signature text, the job, each address pair picked in this
     * session, and the tags and hobbies strings. On status "y" the screen finishes. If Data also
     * holds a profile, the application's head image is updated from it first, the profile is saved
     * through BaseApplication, and an "Editor" MessageEvent is posted. Msg is toasted for any
     * non-empty reply.
     */
    private void saveProfile(){
        Map<String,String> map=new HashMap<>();
        map.put("userId",BaseApplication.userId);
        map.put("aboutMe",contentEdit.getText().toString().trim());
        map.put("signature",signatureEdit.getText().toString().trim());
        // When the label still shows the prompt text, no job was chosen, so an empty job is sent.
        if (jobText.getText().toString().trim().equals(getResources().getString(R.string.xuanzezhiye))){
            map.put("job","");
        }else {
            map.put("job",jobText.getText().toString().trim());
        }
        if (provinceAddress != null && cityAddress != null){
            map.put("province",""+provinceAddress.getProvince());
            map.put("city",""+cityAddress.getCity());
        }
        if (activityAddress != null && activityCityAddress != null){
            map.put("activityProvince",""+activityAddress.getProvince());
            map.put("activityCity",""+activityCityAddress.getCity());
        }
        map.put("tags",tags);
        map.put("hobbies",hobbies);
        HttpUtils.doPostMain(EditorActivity.this, ApiUrls.userInfoSaveUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {

                if (!TextUtils.isEmpty(result)){
                    String Data= JSON.parseObject(result).getString("Data");
                    String status=JSON.parseObject(result).getString("Status");
                    String msg=JSON.parseObject(result).getString("Msg");
                    if ("y".equals(status)){
                        List<UserInfo1> userInfo1s=JSON.parseArray(Data,UserInfo1.class);
                        if (userInfo1s != null && userInfo1s.size()>0){
                            BaseApplication.headImg=userInfo1s.get(0).getHeadImg();
                            BaseApplication.saveProfile();
                            // Posted on the default EventBus so that subscribers elsewhere can
                            // react to the profile update.
                            EventBus.getDefault().post(new MessageEvent("Editor"));
                        }
                        finish();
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
