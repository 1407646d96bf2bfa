/*
 * Lets the user compose a post from text plus either up to six picked images or one video, and
 * uploads it. Picked images sit in imagePaths in front of a trailing plus placeholder that a
 * RecyclerView grid shows. Tapping the placeholder opens the media picker, and onActivityResult
 * either fills the grid or switches to a single video preview. An EventBus "delete" message from
 * the player clears the video again. On confirm, submitPost sends the post as type "2" (video
 * file), "1" (image files) or "0" (text only).
 */
package com.lanvitix.echo.echo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.PostArticleImgAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.utils.PermissionHelper;
import com.lanvitix.echo.echo.utils.PermissionInterface;
import com.lanvitix.echo.echo.views.touch.GestureItemTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.PhotoView;

/**
 *  发表动态
 */
public class SendDyActivity extends BaseActivity implements View.OnClickListener, PermissionInterface {
    private ImageView backButton;
    private RecyclerView imageList;
    private PostArticleImgAdapter imageAdapter;
    private EditText contentEdit;
    private PermissionHelper permissionHelper;
    /**
     * initViews adds the plus placeholder first, and picked images are inserted at index 0 ahead
     * of it. The code below treats the last entry as that placeholder, so real images are indices
     * 0 to size-2.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Set to this activity in onCreate and reset to null in onDestroy.
     */
    private static Context instance;
    private TextView deleteView,confirmView;
    /**
     * The last picker result. When a video is in it, index 0 is what photoView shows, what the
     * play button opens and what submitPost uploads.
     */
    ArrayList<Media> selectedMedia;
    /**
     * Switches the screen between the image grid and the single video preview, and makes
     * submitPost choose the video upload.
     */
    private boolean hasVideo = false;
    private PhotoView photoView;

    private ImageView playView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_dy);
        instance = this;
        // Registered here and unregistered in onDestroy, so onEvent receives player messages only
        // while this screen exists.
        EventBus.getDefault().register(this);
        permissionHelper = new PermissionHelper(this,this);
        // Asks for the permissions listed in getPermissions under the code from
        // getPermissionsRequestCode.
        permissionHelper.requestPermissions();
        BaseApplication.instance.addActivity(this);
        initViews();
        setupImageList();
    }

    private void setupImageList(){
        // A three-column staggered grid over imagePaths. The same list goes to the touch callback,
        // so drag handling and the adapter both work on one list.
        imageAdapter = new PostArticleImgAdapter(this, imagePaths, 6);
        imageList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        imageList.setAdapter(imageAdapter);
        PostImgTouchCallback touchCallback = new PostImgTouchCallback(imageAdapter, imagePaths);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(imageList);
        imageList.addOnItemTouchListener(new GestureItemTouchListener(imageList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                //判断是否是加号
                if (imagePaths.get(vh.getAdapterPosition()).contains(getString(R.string.glide_plus_icon_string))) {
                    // A tap on the placeholder opens the picker. max_select_count 7 - size leaves
                    // room for what is already there: 6 with only the placeholder, 3 with three
                    // images (size 4). The extra "type" 1 is added once any image has been chosen.
                    Intent intent = new Intent(SendDyActivity.this, PickerActivity.class);
                    intent.putExtra("select_mode", 101);
                    long maxSize = 20971520L;
                    intent.putExtra("max_select_size", maxSize);
                    intent.putExtra("max_select_count", 7 - imagePaths.size());
                    if (imagePaths.size() > 1){
                        intent.putExtra("type",1);
                    }
                    startActivityForResult(intent, 1002);
                } else {
                    //跳到预览页面
                    ArrayList<String> arrayList = new ArrayList<>();
                    // The preview list drops the last entry, the placeholder, and the tapped
                    // position is passed as the starting index.
                    for (int i=0;i<imagePaths.size()-1;i++){
                        arrayList.add(imagePaths.get(i));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pic_paths", arrayList);
                    bundle.putInt("index", vh.getPosition());
                    openActivity(NetImageTouchActivity.class, bundle);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //防止加号拖动
                if (vh.getLayoutPosition() != imagePaths.size() - 1) {
                    touchHelper.startDrag(vh);
                }
            }
        });
        touchCallback.setDragListener(new PostImgTouchCallback.PostImgDragListener() {
            @Override
            public void setDeleteHighlight(boolean highlight) {
                // When the touch callback reports a highlight, the delete strip turns dark red
                // with the "songkai" text. Otherwise it turns light red with the "tuodong" text.
                // The strip is shown only while a drag is in progress.
                if (highlight) {
                    deleteView.setBackgroundResource(R.color.holo_red_dark);
                    deleteView.setText(getResources().getString(R.string.songkai));
                } else {
                    deleteView.setText(getResources().getString(R.string.tuodong));
                    deleteView.setBackgroundResource(R.color.holo_red_light);
                }
            }

            @Override
            public void setDragging(boolean dragging) {
                if (dragging) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDragClear() {

            }
        });
    }

    @Override
    protected void initViews() {
        // The placeholder path is the plus-icon prefix, the package name, "/mipmap/" and the
        // resource id. The tap handler recognises it because it contains that prefix.
        String plus = getString(R.string.glide_plus_icon_string) + getApplicationInfo().packageName
                + "/mipmap/" + R.mipmap.jiazhaopian;
        imagePaths.add(plus);
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        confirmView = (TextView) findViewById(R.id.tv_queding);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the post only when there is no video, the list holds only the
                // placeholder, and the trimmed text is empty. Any one of them is enough to submit.
                if (!hasVideo&&imagePaths.size()<=1 && TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    //图片列表和内容编辑都为空
                    CustomToast.showToast("发布内容不得为空。");
                } else {
                    submitPost();
                }
            }
        });
        imageList = (RecyclerView) findViewById(R.id.rcv_img);
        contentEdit = (EditText) findViewById(R.id.et_content);
        photoView = (PhotoView) findViewById(R.id.photoview);
        playView = (ImageView) findViewById(R.id.play_view);
        playView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1002 returning the picker's own result code is handled. Other results,
        // including a cancelled pick, leave the screen unchanged.
        if (requestCode == 1002 && resultCode == 19901026) {
            selectedMedia = data.getParcelableArrayListExtra("select_result");
            ArrayList<String> stringArrayList = new ArrayList<>();

            // Collects the picked paths. A video entry sets hasVideo and is moved to the front of
            // selectedMedia so that index 0 is the one previewed and uploaded.
            if (selectedMedia != null && selectedMedia.size() > 0){
                for (int i = 0; i < selectedMedia.size(); i++) {
                    if(selectedMedia.get(i).mediaType==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO){
                        hasVideo = true;
                        // The video is what is shown and uploaded as selectedMedia.get(0).
                        selectedMedia.add(0, selectedMedia.remove(i));
                    }
                    stringArrayList.add(selectedMedia.get(i).path);
                }

                // In video mode the grid is hidden and the first media entry is loaded into
                // photoView, centre-cropped, with the play button on top.
                if (hasVideo){
                    imageList.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    playView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(selectedMedia.get(0).path).apply(new RequestOptions().centerCrop()).into(photoView);

                    // Opens VedioActivity with the video path, using photoView as a shared-element
                    // transition named "sharedView".
                    playView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //根据path填充播放视频
                            Intent intent = new Intent(SendDyActivity.this,VedioActivity.class)
                                    .putExtra("path", selectedMedia.get(0).path);//传递视频地址
                            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                    SendDyActivity.this, photoView, "sharedView");
                            startActivity(intent, options.toBundle());
                        }
                    });
                } else {
                    imageList.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    playView.setVisibility(View.GONE);
                    // Inserting each path at 0 reverses the pick order and keeps the placeholder
                    // last. Picks [a, b] on a list of [plus] give [b, a, plus].
                    for (int i=0;i<stringArrayList.size();i++){
                        imagePaths.add(0,stringArrayList.get(i));
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code handed to PermissionHelper to match this request's result.
        return 20000;
    }

    @Override
    public String[] getPermissions() {
        // Only external storage write access is requested. Both result callbacks below leave the
        // screen as it is.
        return new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    public void requestPermissionsSuccess() {

    }

    @Override
    public void requestPermissionsFail() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        instance = null;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {

        Log.d("李四","receive it");
        // Only the "delete" message is handled. It empties selectedMedia, clears hasVideo and
        // shows the image grid again, so the next confirm no longer takes the video path. Other
        // messages are ignored.
        if (event.getMessage().equals("delete")) {
            //播放页面删除视频
            selectedMedia.clear();
            hasVideo = false;
            imageList.setVisibility(View.VISIBLE);
            playView.setVisibility(View.GONE);
            photoView.setVisibility(View.GONE);
        }
    }

    //发布
    private void submitPost(){
        // Every post sends userId and the trimmed text. The branch order gives a video precedence
        // over images, and images precedence over text alone.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", BaseApplication.userId);
        map.put("description", contentEdit.getText().toString().trim());
        if (hasVideo){
            //发布视频
            Log.d("打印==",selectedMedia.get(0).path);
            map.put("type","2");
            List<File> fileList = new ArrayList<>();
            // Only the first media entry, the video moved to index 0, is uploaded under the form
            // field "file".
            fileList.add(new File(selectedMedia.get(0).path));

            // The dialog stays up until either callback dismisses it, and it covers the screen
            // during the upload.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.jiazaizhong));
            progressDialog.show();

            // Success is judged by HTTP status alone. A 200 shows "发布成功" and closes the screen.
            // Any other status, or a connection failure, shows "连接服务器失败" and keeps the screen so
            // the user can retry.
            HttpUtils.doFile(ApiUrls.dynamicsAddUrl, map, fileList, "file", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendDyActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    progressDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is not read: it is closed at once, and the code still holds.
                    response.close();
                    if (response.code() == 200){
                        //成功
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(SendDyActivity.this, "发布成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        finish();
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SendDyActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    progressDialog.dismiss();
                }
            });
        }else if (imagePaths.size()>1){
            // Type "1" marks an image post. Each file comes from a grid entry except the last, the
            // placeholder.
            map.put("type","1");
            List<File> fileList = new ArrayList<>();
            // For a list [b, a, plus], this uploads b then a, in grid order.
            for (int i=0;i<imagePaths.size()-1;i++){
                fileList.add(new File(imagePaths.get(i)));
            }
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.jiazaizhong));
            progressDialog.show();
            HttpUtils.doFile(ApiUrls.dynamicsAddUrl, map, fileList, "file", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendDyActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Here the status check, the toasts and finish all run inside one
                    // runOnUiThread block. The response is closed first and only its code is read
                    // afterwards.
                    response.close();
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("发布成功==",response.toString());
                            if (response.code() == 200){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(SendDyActivity.this, "发布成功", Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                                finish();
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SendDyActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
                }
            });
        } else {
            map.put("type","0");
            // A text-only post closes the screen only on Status "y". A refusal shows Msg and a
            // failure the network message, and the screen keeps the text.
            HttpUtils.doPostMain(this, ApiUrls.dynamicsAddUrl, map, new HttpUtils.OkCallBack() {
                @Override
                public void onSuccess(String s) {
                    // The body must be non-empty and its Status must be "y". Otherwise the toast
                    // shows the server's Msg, or the network-failure text if the body is empty.
                    if (!TextUtils.isEmpty(s) && "y".equals(JSON.parseObject(s).getString("Status"))) {
                        CustomToast.showToast("发布成功");
                        finish();
                    } else {
                        CustomToast.showToast(TextUtils.isEmpty(s) ? getString(R.string.wangluoshibai)
                                : JSON.parseObject(s).getString("Msg"));
                    }
                }
                @Override
                public void onFailure(IOException e) {
                    CustomToast.showToast(getString(R.string.wangluoshibai));
                }
            });
        }

    }

}
