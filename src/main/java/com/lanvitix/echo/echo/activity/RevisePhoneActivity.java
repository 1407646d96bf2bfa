/*
 * Changes the phone number bound to the account in three server steps: an image captcha guards the
 * SMS request, the server checks the SMS code, and only then is the new number submitted. The
 * captcha is downloaded into the cache directory on start and each time the image is tapped. The
 * send button needs non-empty captcha text and starts a cooldown timer on success. Saving runs
 * verifyCode and, only when it returns Status "y", changePhone, which writes the new number into
 * BaseApplication and saves the profile. The countdown timer is the activity's shared mutable
 * state and is cancelled in onDestroy.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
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
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 更改绑定手机号
 */
public class RevisePhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgBack,imgCode;
    private EditText phoneEdit,codeEdit,imgCodeEdit;
    private TextView saveButton,phoneText,sendCodeButton;
    /**
     * Null until the first successful SMS request, then replaced on each later success.
     */
    private CodeCountDownTimer countDownTimer;
    private Context activityContext;
    /**
     * Counter for captcha file names. It is incremented before each download, so the first file is
     * img1 and the next is img2.
     */
    private int captchaIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_phone);
        BaseApplication.instance.addActivity(this);
        activityContext = this;
        initViews();
    }

    @Override
    protected void initViews() {
        imgBack = (ImageView) findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        saveButton= (TextView) findViewById(R.id.tv_baocun);
        saveButton.setOnClickListener(this);
        phoneText= (TextView) findViewById(R.id.tv_phone);
        phoneEdit= (EditText) findViewById(R.id.et_phone);
        codeEdit= (EditText) findViewById(R.id.et_num);
        sendCodeButton= (TextView) findViewById(R.id.send_num);
        sendCodeButton.setOnClickListener(this);
        // Shows the currently bound number from BaseApplication after a localized label.
        phoneText.setText(getString(R.string.genghuanshouji)+BaseApplication.mobile);
        imgCodeEdit= (EditText) findViewById(R.id.et_img);
        imgCode= (ImageView) findViewById(R.id.img_code);
        imgCode.setOnClickListener(this);
        refreshCaptcha();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                this.finish();
                break;
            case R.id.img_code:
                refreshCaptcha();
                break;
            case R.id.send_num:
                // Only the captcha field is checked here; the phone field is not checked locally
                // before sending.
                if (TextUtils.isEmpty(imgCodeEdit.getText().toString().trim())) {
                    CustomToast.showToast(getResources().getString(R.string.shurutuxing));
                } else {
                    sendSmsCode();
                }
                break;
            // Saving never calls changePhone directly. It first asks the server to check the SMS
            // code.
            case R.id.tv_baocun:
                verifyCode();
                break;
        }
    }
    /**
     * 更新验证码图片
     */
    private void refreshCaptcha() {
        captchaIndex++;
        // Each download goes to a new file name in the app's cache directory, so a refresh never
        // overwrites or reuses the file from an earlier one.
        String filepath = activityContext.getCacheDir().getPath();
        String fileName = "img" + captchaIndex;
        HttpUtils.downFile(ApiUrls.securityCodeUrl, filepath, fileName, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.d("张三", result);
                // Glide's disk and memory caches are both turned off, so each refresh loads the
                // string that downFile returned rather than a cached earlier captcha.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(activityContext).load(result).apply(options).into(imgCode);
            }

            @Override
            public void onFailure(IOException E) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void sendSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("validateCode", imgCodeEdit.getText().toString().trim());
        // The same type value "3" is sent again in verifyCode.
        params.put("type", "3");
        HttpUtils.sendCode(ApiUrls.getSmsCodeUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        // 60000 ms with 1000 ms ticks counts down from about 60 seconds. The
                        // button stays unclickable until onFinish; a timer still running from a
                        // second tap's answer is cancelled, so only one timer runs at a time.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CodeCountDownTimer(60000, 1000);
                        countDownTimer.start();
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException E) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 更改绑定手机号
     */
    private void changePhone() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("code", codeEdit.getText().toString().trim());
        HttpUtils.doPostMain(this, ApiUrls.changeMobileUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        // The local copy of the number is changed and saved only after the server
                        // has accepted the change.
                        BaseApplication.mobile=phoneEdit.getText().toString().trim();
                        BaseApplication.saveProfile();
                        finish();
                    }
                    // Msg is toasted on both outcomes, including after finish() on success.
                    CustomToast.showToast(Msg);
                }
            }

            @Override
            public void onFailure(IOException E) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 校验短信验证码成功之后更换绑定手机号
     */
    private void verifyCode() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "3");
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("code", codeEdit.getText().toString().trim());
        HttpUtils.doPostMain(this, ApiUrls.checkSmsCodeUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    String Status = JSON.parseObject(result).getString("Status");
                    String Msg = JSON.parseObject(result).getString("Msg");
                    if ("y".equals(Status)) {
                        // The second request starts only after the code check returns "y". A
                        // failed check shows Msg and leaves the bound number unchanged.
                        changePhone();
                    } else {
                        CustomToast.showToast(Msg);
                    }
                }
            }

            @Override
            public void onFailure(IOException E) {
                CustomToast.showToast(getString(R.string.wangluoshibai));
            }
        });
    }

    /**
     * 验证码倒计时器
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            // Integer division truncates the remaining time to whole seconds; for example, 45300
            // ms left shows as 45 followed by the retry text.
            sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.miaohouchongshi));
            // The grey background marks the cooldown, and onFinish switches it back to orange when
            // the button can be used again.
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.gray2_bg));
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and background that onTick changed.
            sendCodeButton.setText(getResources().getString(R.string.huoquyanzhengma));
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.orange3_bg));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls from updating the views of an
        // activity that has been destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
