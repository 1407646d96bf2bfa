/*
 * Second step of password recovery: it takes the mobile number and the already-checked SMS code
 * from ForgetActivity and asks for the new password twice. It then submits all three to the
 * forgot-password endpoint. On status "y" it returns RESULT_OK and finishes, which makes
 * ForgetActivity finish too. For any non-empty response the server's message is shown.
 */
package com.lanvitix.echo.echo.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

public class Forget2Activity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView nextButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    /**
     * mobile and code come from the intent extras "mobile" and "code" that ForgetActivity puts in
     * its bundle.
     */
    private String mobile;
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget2);
        mobile=getIntent().getStringExtra("mobile");
        code=getIntent().getStringExtra("code");
        initViews();
    }

    @Override
    protected void initViews() {
        backButton=findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        nextButton=findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        passwordEdit=findViewById(R.id.et_password);
        confirmPasswordEdit=findViewById(R.id.et_password2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_next:
                // Both fields are trimmed before the checks and the comparison, so leading and
                // trailing spaces never become part of the new password.
                if(TextUtils.isEmpty(passwordEdit.getText().toString().trim())){
                    CustomToast.showToast(getResources().getString(R.string.shuruxinmima));
                }else if(TextUtils.isEmpty(confirmPasswordEdit.getText().toString().trim())){
                    CustomToast.showToast(getResources().getString(R.string.zaicishuru));
                }else if(!passwordEdit.getText().toString().trim().equals(confirmPasswordEdit.getText().toString().trim())){
                    CustomToast.showToast(getResources().getString(R.string.buyizhi));
                }else{
                    submitNewPassword();
                }
                break;
        }
    }

    /**
     * 提交新的密码
     */
    private void submitNewPassword() {
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        // Sends the trimmed first field; by this point the equality check has shown it matches the
        // confirmation.
        params.put("password",passwordEdit.getText().toString().trim());
        params.put("code",code);
        HttpUtils.doPostMain(Forget2Activity.this, ApiUrls.forgotPasswordUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String json) {
                if(!TextUtils.isEmpty(json)){
                    String data=JSON.parseObject(json).getString("Data");
                    String status=JSON.parseObject(json).getString("Status");
                    String msg=JSON.parseObject(json).getString("Msg");
                    if("y".equals(status)){
                        // RESULT_OK is what ForgetActivity's handler for request code 2 waits for
                        // before closing itself.
                        setResult(RESULT_OK);
                        finish();
                    }
                    // Runs on success as well as failure, so the server's message appears either
                    // way.
                    CustomToast.showToast(msg);
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }
}
