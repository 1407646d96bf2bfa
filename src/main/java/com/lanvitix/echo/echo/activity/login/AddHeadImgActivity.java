/*
 * Takes one photo from a media picker, uploads it as the user's avatar, and shows the server's
 * copy cropped to a circle. On save it stores that image's URL in the application profile and
 * moves on to the guide screen. Tapping the photo opens the picker, and onActivityResult passes
 * the first chosen path to uploadHeadImg. The upload callback replaces headImgs, which the save
 * button reads, so saving only warns until an upload has succeeded. Pressing back twice within two
 * seconds closes every activity the application tracks.
 */
package com.lanvitix.echo.echo.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.HeadImg;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.GlideCircleTransform;
import com.lanvitix.echo.echo.utils.HttpUtils;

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

public class AddHeadImgActivity extends BaseActivity implements View.OnClickListener {
	private TextView saveButton;
	private ImageView photoView;
	/**
	 * Filled only by a successful upload response; while it is empty, save shows the
	 * choose-a-photo prompt instead of saving.
	 */
	private List<HeadImg> headImgs=new ArrayList<>();
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private int pickRequestCode=1003;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long lastBackPressTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_head_img);
		initViews();
	}
	
	@Override
	protected void initViews() {
		saveButton=findViewById(R.id.tv_baocun);
		saveButton.setOnClickListener(this);
		photoView=findViewById(R.id.img_photo);
		photoView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_photo:
				// 打开图片选择器，只选一张
				Intent intent = new Intent(this, PickerActivity.class);
				intent.putExtra("select_mode", 101);
				// 180*1024*1024 = 188,743,680 bytes (180 MiB), passed as the picker's size limit;
				// the product fits in an int before it is widened to long.
				long maxSize = 180*1024*1024;
				intent.putExtra("max_select_size", maxSize);
				intent.putExtra("max_select_count", 1);
				startActivityForResult(intent, pickRequestCode);
				break;
			case R.id.tv_baocun:
				// headImgs holds the server's answer, not the local pick, so saving works only
				// after an upload has finished.
				if(headImgs!=null&&headImgs.size()>0){
					Log.d("林晓",headImgs.get(0).getImageUrl());
					// The stored URL is the base URL plus the relative path the server returned,
					// the same string Glide loads after the upload.
					BaseApplication.headImg=ApiUrls.baseUrl+headImgs.get(0).getImageUrl();
					BaseApplication.saveProfile();
					// Posted after saveProfile, so the event follows the stored value; the tag
					// "Editor" is what subscribers receive.
					EventBus.getDefault().post(new MessageEvent("Editor"));
					openActivity(GuideActivity.class);
					finish();
					CustomToast.showToast(getString(R.string.baocunchenggong));
				}else {
					CustomToast.showToast(getString(R.string.qingxuanzezhaopian));
				}
					break;
		}
	}
	/**
	 * Sends the file at imagePath under the form field "picture", with the user id and order
	 * number "1"; both callbacks use runOnUiThread before touching views or showing toasts.
	 */
	private void uploadHeadImg(String imagePath) {
		Map<String,String> params = new HashMap<>();
		params.put("userId", BaseApplication.userId);
		params.put("orderNum", "1");
		List<File> files = new ArrayList<>();
		files.add(new File(imagePath));
		HttpUtils.doFile(ApiUrls.editAvatarUrl, params, files, "picture", new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				AddHeadImgActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(AddHeadImgActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Only status 200 is parsed; any other code shows the same connection-failed toast
				// as a network failure.
				if(response.code() == 200){  // 请求成功
					String s = response.body().string();
					// The response's "Data" field is a JSON array of HeadImg entries; headImgs is
					// replaced here, before the UI runnable reads it.
					String data = JSON.parseObject(s).getString("Data");
					headImgs = JSON.parseArray(data, HeadImg.class);
					AddHeadImgActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(headImgs!=null&&headImgs.size()>0){
								// The preview loads the first returned image from the server, not
								// the local file, so it matches the URL that save will store.
								Glide.with(AddHeadImgActivity.this).load(ApiUrls.baseUrl + headImgs.get(0).getImageUrl())
										.apply(new RequestOptions().transform(
												new GlideCircleTransform(AddHeadImgActivity.this, 1, Color.WHITE)))
										.into(photoView);
							}
							Toast.makeText(AddHeadImgActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
						}
					});
				}else {
					AddHeadImgActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AddHeadImgActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}


	ArrayList<Media> selectedMedia;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result with this request code and this exact result code is handled; any other
		// result, including a cancelled picker, is ignored.
		if (requestCode == pickRequestCode && resultCode == 19901026) {
			selectedMedia = data.getParcelableArrayListExtra("select_result");
			if(selectedMedia != null && selectedMedia.size()>0){
				// Only the first selected item is uploaded, matching the picker's limit of one.
				uploadHeadImg(selectedMedia.get(0).path);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, or any press more than 2000 ms after the last hint, shows the hint and
		// resets the timer; a second press within 2000 ms calls finishAllActivities. Back is
		// consumed in both cases, and other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.zaiantuichu), Toast.LENGTH_LONG).show();
				lastBackPressTime = System.currentTimeMillis();
			}else {
				BaseApplication.instance.finishAllActivities();
			}
		}else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
