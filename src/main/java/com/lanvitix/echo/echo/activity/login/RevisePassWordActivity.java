/*
 * Changes the logged-in user's password. Tapping next checks the three fields in order and, if all
 * pass, posts the old and new passwords for BaseApplication.userId. On success the new password
 * goes into BaseApplication.password and the preferences editor, and the screen closes. The
 * server's Msg is shown as a toast for any non-empty response.
 */
package com.lanvitix.echo.echo.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 修改登录密码：原密码，新密码输入两次
 */
public class RevisePassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPasswordEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        oldPasswordEdit = findViewById(R.id.et_old_password);
        passwordEdit = findViewById(R.id.et_password);
        confirmPasswordEdit = findViewById(R.id.et_password2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_next:
                // Every field is trimmed, so surrounding spaces are dropped both in the checks and
                // in what is sent.
                String password = passwordEdit.getText().toString().trim();
                // Checks stop at the first failure: old empty, new empty, confirm empty, then new
                // ≠ confirm; e.g. new "abc" with confirm "abd" gives the mismatch toast and
                // nothing is sent.
                if (TextUtils.isEmpty(oldPasswordEdit.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.dl_shuruyuanmima));
                } else if (TextUtils.isEmpty(password)) {
                    CustomToast.showToast(getString(R.string.shuruxinmima));
                } else if (TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.zaicishuru));
                } else if (!password.equals(confirmPasswordEdit.getText().toString().trim())) {
                    CustomToast.showToast(getString(R.string.buyizhi));
                } else {
                    submitPassword(password);
                }
                break;
        }
    }

    /**
     * 提交新密码；成功后本地保存的密码一并更新（删除等操作要用它）
     */
    private void submitPassword(final String password) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        // The old password is read again from its field at send time.
        params.put("oldPassword", oldPasswordEdit.getText().toString().trim());
        params.put("newPassword", password);
        HttpUtils.doPostMain(this, ApiUrls.changePasswordUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if (!TextUtils.isEmpty(json)) {
                    String status = JSON.parseObject(json).getString("Status");
                    String msg = JSON.parseObject(json).getString("Msg");
                    if ("y".equals(status)) {
                        // Updates both the in-memory copy and the stored "Password" entry; commit
                        // writes the preference synchronously.
                        BaseApplication.password = password;
                        BaseApplication.editor.putString("Password", password);
                        BaseApplication.editor.commit();
                        // The toast below still appears after finish, so success and failure both
                        // show Msg.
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
