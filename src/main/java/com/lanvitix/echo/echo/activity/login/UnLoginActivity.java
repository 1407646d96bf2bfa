/*
 * Offers login and registration on one screen. Login posts phone and password. Registration first
 * needs a captcha image, downloaded to the cache directory and shown with caching off; then an SMS
 * code is requested with the phone and typed captcha, and finally phone, SMS code and password are
 * posted. Both paths go through submit: on a "y" status it saves the returned user data, posts a
 * "Login" EventBus event, and opens MainActivity or AddUserInfoActivity. After each successful SMS
 * request a 60-second timer locks the send-code button, and pressing back twice within two seconds
 * exits.
 */
package com.lanvitix.echo.echo.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;

/**
 * 未登录界面：手机号和密码登录；图形验证码、短信验证码（type 1）后注册，注册后去完善资料
 */
public class UnLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText imageCodeEdit;
    private EditText codeEdit;
    private ImageView imageCodeView;
    private TextView sendCodeButton;
    /**
     * Holds this activity, so callbacks can use it as their Context.
     */
    private Context context;
    /**
     * Set only after a successful SMS request, so it stays null until then; onDestroy cancels it.
     */
    private SendCodeTimer countDownTimer;
    /**
     * Gives each captcha download its own file name: "img1", "img2", and so on.
     */
    private int imageCodeCount = 0;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_login);
        BaseApplication.instance.addActivity(this);
        context = this;
        initViews();
    }

    @Override
    protected void initViews() {
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        imageCodeEdit = findViewById(R.id.et_img);
        codeEdit = findViewById(R.id.et_num);
        imageCodeView = findViewById(R.id.img_code);
        imageCodeView.setOnClickListener(this);
        sendCodeButton = findViewById(R.id.send_num);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        loadCaptcha();
    }

    @Override
    public void onClick(View v) {
        // Read on every click, so each branch sees the current trimmed text.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.img_code:
                loadCaptcha();
                break;
            case R.id.tv_forget:
                openActivity(ForgetActivity.class);
                break;
            case R.id.tv_login:
                // Login checks phone, then password, and sends only these two.
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.showToast(getString(R.string.shurushouji));
                } else if (TextUtils.isEmpty(password)) {
                    CustomToast.showToast(getString(R.string.dl_shurumima));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("password", password);
                    submit(ApiUrls.loginUrl, params, MainActivity.class);
                }
                break;
            case R.id.send_num:
                // An SMS code needs a phone and typed captcha text; the captcha goes as
                // validateCode.
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.showToast(getString(R.string.shurushouji));
                } else if (TextUtils.isEmpty(imageCodeEdit.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.shurutuxing));
                } else {
                    sendSmsCode();
                }
                break;
            case R.id.tv_register:
                // Registration checks phone, SMS code, then password; the captcha is not part of
                // this request.
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.showToast(getString(R.string.shurushouji));
                } else if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.shuruyanzhengma));
                } else if (TextUtils.isEmpty(password)) {
                    CustomToast.showToast(getString(R.string.dl_shurumima));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile", phone);
                    params.put("code", codeEdit.getText().toString().trim());
                    params.put("password", password);
                    // A successful registration opens AddUserInfoActivity instead of MainActivity.
                    submit(ApiUrls.registerUrl, params, AddUserInfoActivity.class);
                }
                break;
        }
    }

    /**
     * 登录或注册：成功后保存用户信息，通知各页面，再打开 next
     */
    private void submit(String url, HashMap<String, String> params, final Class<?> next) {
        HttpUtils.doPostMain(this, url, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String data = JSON.parseObject(json).getString("Data");
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        // saveUserInfo receives the raw Data string exactly as returned.
                        BaseApplication.instance.saveUserInfo(data);
                        EventBus.getDefault().post(new MessageEvent("Login"));
                        // 回到已有的主界面（singleTop），不再叠一个新的
                        startActivity(new Intent(UnLoginActivity.this, next)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        // Removes the login screen, so back from the next screen does not return
                        // here.
                        finish();
                    }
                    // Shown for both outcomes, after finish on success.
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 加载图形验证码
     */
    private void loadCaptcha() {
        // Incremented before the download, so the first file is "img1".
        imageCodeCount++;
        // Each download gets a new file name, and Glide skips its disk and memory caches, so a
        // refresh shows the new image instead of a cached one.
        HttpUtils.downFile(ApiUrls.securityCodeUrl, context.getCacheDir().getPath(), "img" + imageCodeCount, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String file) {
                RequestOptions requestOptions = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(context).load(file).apply(requestOptions).into(imageCodeView);
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    /**
     * 发送注册用的短信验证码
     */
    private void sendSmsCode() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phoneEdit.getText().toString().trim());
        params.put("validateCode", imageCodeEdit.getText().toString().trim());
        params.put("type", "1");
        HttpUtils.sendCode(ApiUrls.getSmsCodeUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        // 60000 ms in total with 1000 ms ticks; a fresh timer is built for each
                        // successful request.
                        countDownTimer = new SendCodeTimer(60000, 1000);
                        countDownTimer.start();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no SMS was sent; cancelling stops ticks from touching the button once the
        // screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 未登录时主界面不可用：两秒内再按一次返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same two-second rule as MainActivity: a press within 2000 ms of the toast finishes
            // every tracked activity.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.zaiantuichu), Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                BaseApplication.instance.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取验证码按钮的倒计时
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer calls onTick right after start, so the button locks at once.
            sendCodeButton.setClickable(false);
            // Integer division drops the remainder: 59999 ms shows 59 followed by the suffix
            // string.
            sendCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.miaohouchongshi));
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.gray2_bg));
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and background that each tick had changed.
            sendCodeButton.setText(getString(R.string.huoquyanzhengma));
            sendCodeButton.setClickable(true);
            sendCodeButton.setBackground(getResources().getDrawable(R.drawable.orange3_bg));
        }
    }
}
