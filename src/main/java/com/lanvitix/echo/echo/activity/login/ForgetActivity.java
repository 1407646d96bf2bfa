/*
 * First step of password recovery: it shows an image captcha and sends an SMS code once the phone
 * number and captcha text are entered. It then checks the SMS code with the server and forwards
 * the mobile number and code to Forget2Activity. After a "y" status, sendSmsCode starts a
 * 60-second countdown on the send button, and onDestroy cancels it. Both server requests send type
 * "2". When Forget2Activity returns RESULT_OK for request code 2, this screen finishes too, so the
 * user leaves both steps at once.
 */
package com.lanvitix.echo.echo.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {
	private TextView nextButton;
	private EditText phoneEdit;
	private EditText codeEdit;
	private TextView sendCodeButton;
	private ImageView backButton;
	private EditText imageCodeEdit;
	private ImageView imageCodeView;
	/**
	 * Holds this activity for the captcha download callback and Glide.
	 */
	private Context context;
	/**
	 * Holds the latest countdown so onDestroy can stop it.
	 */
	private SendCodeTimer countDownTimer;
	/**
	 * Counter used in the captcha file name, so each reload writes a new cache file: img1, img2,
	 * and so on.
	 */
	private int imageCodeCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		context=this;
		initViews();
	}
	
	@Override
	protected void initViews() {
		nextButton=findViewById(R.id.tv_next);
		nextButton.setOnClickListener(this);
		phoneEdit=findViewById(R.id.et_phone);
		codeEdit=findViewById(R.id.et_num);
		sendCodeButton=findViewById(R.id.send_num);
		sendCodeButton.setOnClickListener(this);
		backButton=findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		imageCodeEdit=findViewById(R.id.et_img);
		imageCodeView=findViewById(R.id.img_code);
		imageCodeView.setOnClickListener(this);
		// The captcha is requested as soon as the views exist, so an image is there before the
		// first send.
		loadCaptcha();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.img_back:
				finish();
				break;
			case R.id.img_code:
				loadCaptcha();
				break;
			case R.id.send_num:
				// Sending needs the phone number and the captcha text; Next instead needs the
				// phone number and the SMS code.
				if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
					CustomToast.showToast(getResources().getString(R.string.shurushouji));
				}else if(TextUtils.isEmpty(imageCodeEdit.getText().toString().trim())){
					CustomToast.showToast(getResources().getString(R.string.shurutuxing));
				}else{
					sendSmsCode();
				}
				break;
			case R.id.tv_next:
				if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
					CustomToast.showToast(getResources().getString(R.string.shurushouji));
				}else if(TextUtils.isEmpty(codeEdit.getText().toString().trim())){
					CustomToast.showToast(getResources().getString(R.string.shuruyanzhengma));
				}else{
					checkCodeAndNext();
				}
				break;
		}
	}

    /**
     * 加载验证码
     */
    private void loadCaptcha() {
		// Incremented before the download, so the first file is "img1"; the fresh name, together
		// with Glide's disabled disk and memory caching, keeps an old captcha from being shown.
		imageCodeCount++;
        HttpUtils.downFile(ApiUrls.securityCodeUrl,context.getCacheDir().getPath(),"img"+imageCodeCount, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String file) {
                Log.d("林晓",file);
                RequestOptions requestOptions =new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE )
                    .skipMemoryCache(true );
                Glide.with(context).load(file).apply(requestOptions).into(imageCodeView);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 检测验证码和转入下一个页面
     */
    private void checkCodeAndNext() {
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",phoneEdit.getText().toString().trim());
        params.put("code",codeEdit.getText().toString().trim());
        // Uses the same type "2" that sendSmsCode sends with the code request.
        params.put("type","2");
        HttpUtils.doPostMain(ForgetActivity.this, ApiUrls.checkSmsCodeUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if(!TextUtils.isEmpty(json)){
                    String data=JSON.parseObject(json).getString("Data");
                    String status=JSON.parseObject(json).getString("Status");
                    String msg=JSON.parseObject(json).getString("Msg");
                    if("y".equals(status)){
                        Bundle bundle=new Bundle();
                        // Passes the trimmed phone number and code; Forget2Activity reads them as
                        // "mobile" and "code" and sends them with the new password.
                        bundle.putString("mobile",phoneEdit.getText().toString().trim());
                        bundle.putString("code",codeEdit.getText().toString().trim());
                        // Request code 2 is matched in onActivityResult.
                        startActivityForResult(new Intent(ForgetActivity.this,Forget2Activity.class).putExtras(bundle),2);
                    }else{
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
		super.onActivityResult(requestCode, resultCode, data);
		// Only success from Forget2Activity closes this screen; backing out of it returns here
		// with the phone number and code still filled in.
		if(requestCode==2&&resultCode==RESULT_OK){
			finish();
		}
	}

	/**
	 * 发送手机验证码
	 */
	private void sendSmsCode() {
		HashMap<String,String> params=new HashMap<>();
		params.put("mobile",phoneEdit.getText().toString().trim());
		// validateCode carries the captcha text the user typed.
		params.put("validateCode",imageCodeEdit.getText().toString().trim());
		params.put("type","2");
		Log.d("打印",imageCodeEdit.getText().toString().trim());
		HttpUtils.sendCode(ApiUrls.getSmsCodeUrl, params, new HttpUtils.OkCallBack() {
			@Override
			public void onSuccess(String json) {
				if(!TextUtils.isEmpty(json)){
					String data=JSON.parseObject(json).getString("Data");
					String status=JSON.parseObject(json).getString("Status");
					String msg=JSON.parseObject(json).getString("Msg");
					if("y".equals(status)){
						// 60000 ms in total with 1000 ms ticks; the button stays disabled and
						// counts down until onFinish restores it.
						countDownTimer = new SendCodeTimer(60000,1000);
						countDownTimer.start();
					}else{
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
	protected void onDestroy() {
		// Cancelling stops later ticks from touching the button after the activity is gone.
		super.onDestroy();
		if(countDownTimer!=null) {
			countDownTimer.cancel();
		}
	}
	
	/**
	 * Countdown for the send button: each tick disables it and shows the seconds left, and
	 * onFinish restores its label, its clickability and the orange background.
	 */
	class SendCodeTimer extends CountDownTimer {
		
		/**
		 * @param millisInFuture    The number of millis in the future from the call
		 *                          to {{@link #start()}} until the countdown is done and {{@link #onFinish()}}
		 *                          is called.
		 * @param countDownInterval The interval along the way to receive
		 *                          {{@link #onTick(long)}} callbacks. A callback at time 0 is delivered at
		 *                          the beginning of the countdown.
		 */
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			// Integer division gives whole seconds, so 45300 ms left shows "45" followed by the
			// retry text.
			sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.miaohouchongshi));
			sendCodeButton.setBackground(getResources().getDrawable(R.drawable.gray2_bg));
		}
		
		@Override
		public void onFinish() {
			sendCodeButton.setText(getResources().getString(R.string.huoquyanzhengma));
			sendCodeButton.setClickable(true);
			sendCodeButton.setBackground(getResources().getDrawable(R.drawable.orange3_bg));
		}
	}
}
