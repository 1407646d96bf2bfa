/*
 * Lets the user answer a topic with text and pictures, then posts the answer to the server.
 * onCreate reads the topic id and title from the intent, initViews puts one add entry into
 * imagePaths, and initImageAdapter wires a three-column grid whose add entry opens the media
 * picker and whose picture tiles open a full-screen viewer. onActivityResult inserts picked paths
 * ahead of the add entry, so that entry stays last and every loop over pictures stops at size() -
 * 1. The confirm button calls submitAnswer, which uploads files through HttpUtils.doFile when
 * pictures exist and otherwise posts plain parameters through HttpUtils.doPostMain.
 */
package com.lanvitix.echo.echo.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.adapter.PostArticleImgAdapter;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.views.listener.OnRecyclerItemClickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 话题回答添加
 */
public class AnswerAddActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private EditText contentEditText;
    private TextView confirmButton;
    private RecyclerView imageRecyclerView;
    /**
     * Picture paths followed by one add entry. The add entry is appended before any picture,
     * picked paths are inserted at index 0, and the long-click handler never starts a drag on the
     * last row, so code here treats the last element as the add entry.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private PostArticleImgAdapter imageAdapter;
    private TextView deleteButton;
    private Context context;
    private String topicTitle;
    /**
     * Read from the "id" extra, 0 when the extra is absent, and sent as the topicId parameter.
     */
    private int topicId;

    /**
     * Kept as a field so the long-click handler can start a drag itself.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_add);
        BaseApplication.instance.addActivity(this);
        context = this;

        topicId = getIntent().getIntExtra("id", 0);
        topicTitle = getIntent().getStringExtra("content");

        initViews();
        initImageAdapter();

    }

    @Override
    protected void initViews() {
        super.initViews();

        // The add entry's URI starts with the glide_plus_icon_string resource, and onItemClick
        // uses that prefix to tell it apart from picked paths.
        String uri = getString(R.string.glide_plus_icon_string) + context.getPackageName() + "/mipmap/" + R.mipmap.jiazhaopian;
        imagePaths.add(uri);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(this);

        confirmButton = (TextView) findViewById(R.id.tv_queding);
        confirmButton.setOnClickListener(this);

        deleteButton = (TextView) findViewById(R.id.tv_delete);
        imageRecyclerView = (RecyclerView) findViewById(R.id.rcv_img);

        contentEditText = (EditText) findViewById(R.id.et_content);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(topicTitle);
    }

    private void initImageAdapter() {
        // The adapter gets the same imagePaths list, so changes made here show up after
        // notifyDataSetChanged.
        imageAdapter = new PostArticleImgAdapter(context, imagePaths, 3);
        imageRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        imageRecyclerView.setAdapter(imageAdapter);

        // The callback also gets the list and the adapter. Its drag listener below shows
        // deleteButton only while a drag is going on and swaps its text and color when the
        // callback reports isDeleteView.
        PostImgTouchCallback callback = new PostImgTouchCallback(imageAdapter, imagePaths);

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imageRecyclerView);

        imageRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(imageRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                if (imagePaths.get(vh.getAdapterPosition()).contains(getString(R.string.glide_plus_icon_string))) {//点击添加按钮触发
                    Intent intent = new Intent(context, PickerActivity.class);
                    intent.putExtra("select_mode", 100);
                    intent.putExtra("max_select_size", 10485760L);
                    // The picker is asked for at most 4 - imagePaths.size() items. Example: with
                    // two pictures the list has three entries, so 4 - 3 = 1 more may be picked;
                    // with no pictures it is 3.
                    intent.putExtra("max_select_count", 4 - imagePaths.size());
                    startActivityForResult(intent, 1001);
                } else {//点击已选图片，查看大图
                    ArrayList<String> datas = new ArrayList<>();
                    // Copies only the pictures and leaves out the trailing add entry. Pictures
                    // come first, so the tapped row's position is also its index in this copy.
                    for (int i = 0; i < imagePaths.size() - 1; i++) {
                        datas.add(imagePaths.get(i));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("pic_paths", datas);
                    bundle.putInt("index", vh.getPosition());
                    openActivity(NetImageTouchActivity.class, bundle);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The last row is the add entry, so a long click on it never starts a drag.
                if (vh.getLayoutPosition() != imagePaths.size() - 1){//如果不是尾部视图，长按才会拖拽
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        callback.setDragListener(new PostImgTouchCallback.PostImgDragListener() {
            @Override
            public void setDeleteHighlight(boolean isDeleteView) {
                if (isDeleteView) {
                    deleteButton.setBackgroundResource(R.color.holo_red_dark);
                    deleteButton.setText(getResources().getString(R.string.songkai));
                } else {
                    deleteButton.setText(getResources().getString(R.string.tuodong));
                    deleteButton.setBackgroundResource(R.color.holo_red_light);
                }
            }

            @Override
            public void setDragging(boolean isDragging) {
                if (isDragging) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onDragClear() {
                //清理拖拽状态回调

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_queding:
                // A post needs at least one picture (size above 1, because the add entry is always
                // counted) or non-blank text.
                if (imagePaths.size() > 1 || !TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                    submitAnswer();
                } else {
                    CustomToast.showToast("发布内容不得为空。");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 matches the picker launch above. Only the picker's own success code is handled, so
        // a cancelled pick leaves the list unchanged.
        if (requestCode == 1001) {
            if (resultCode == 19901026) {
                ArrayList<Media> select = data.getParcelableArrayListExtra("select_result");
                ArrayList<String> listResult = new ArrayList<>();

                if (select != null && select.size() > 0) {
                    for (int i = 0; i < select.size(); i++) {
                        listResult.add(select.get(i).path);
                    }

                    // Each path is inserted at index 0. Example: picking A then B shows B, A ahead
                    // of the earlier pictures, and the add entry stays last.
                    for (int i = 0; i < listResult.size(); i++) {
                        imagePaths.add(0, listResult.get(i));
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 发布话题回答
     */
    private void submitAnswer() {
        // The text is trimmed and may be empty when pictures alone are posted; topicId is sent as
        // a decimal string.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("answerContent", contentEditText.getText().toString().trim());
        params.put("topicId", topicId + "");

        if (imagePaths.size() > 1) {
            List<File> files = new ArrayList<>();
            // Stops before the add entry. Each picture path becomes a File, sent under the form
            // field name "file".
            for (int i = 0; i < imagePaths.size() - 1; i++) {
                File file = new File(imagePaths.get(i));
                files.add(file);
            }

            // Only the upload branch shows this dialog; the text-only branch shows none.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.jiazaizhong));
            progressDialog.show();

            HttpUtils.doFile(ApiUrls.answerAddUrl, params, files, "file", new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the dialog closes and a connection-failure toast
                    // appears, and the screen stays open so the user can try again.
                    progressDialog.dismiss();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    progressDialog.dismiss();
                    Log.d("发布成功==", response.toString());
                    // Reading the body also closes it. A refusal (Status other than "y") shows the
                    // server's Msg and keeps the screen.
                    final String result = response.body().string();
                    // The body is parsed here for Status and parsed again on the UI thread for
                    // Msg.
                    if (response.code() == 200 && !TextUtils.isEmpty(result) && !"y".equals(JSON.parseObject(result).getString("Status"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, JSON.parseObject(result).getString("Msg"), Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    // Otherwise only HTTP 200 counts as success. Any other code shows the same message
                    // as a connection failure.
                    if (response.code() == 200) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(AnswerAddActivity.this, "发布成功", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        // Success queues the centered toast and then closes the screen.
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } else {
            // Without pictures the answer goes out as form parameters only, with no upload and no
            // progress dialog.
            HttpUtils.doPostMain(context, ApiUrls.answerAddUrl, params, new HttpUtils.OkCallBack() {
                @Override
                public void onSuccess(String result) {
                    // A refusal (Status other than "y") shows the server's Msg and keeps the screen.
                    if (!TextUtils.isEmpty(result) && !"y".equals(JSON.parseObject(result).getString("Status"))) {
                        CustomToast.showToast(JSON.parseObject(result).getString("Msg"));
                        return;
                    }
                    // An empty result skips the Status check above and counts as success, so the
                    // screen closes as well.
                    CustomToast.showToast("发布成功");
                    finish();
                }

                @Override
                public void onFailure(IOException e) {

                }
            });
        }
    }
}
