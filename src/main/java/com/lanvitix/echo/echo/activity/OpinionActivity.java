/*
 * Collects a feedback title, description and type and posts them with the current user's id to the
 * feedback endpoint. Clicking the save text first checks that both fields are non-blank after
 * trimming, showing a toast for the first one missing, and only then builds the request. The
 * server's JSON reply decides whether the screen closes, and its message is shown either way; a
 * network failure shows a fixed error toast instead.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImage;
    private TextView saveButton;
    private EditText titleEdit, contentEdit;
    private RadioButton feedbackRadio, suggestionRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        BaseApplication.instance.addActivity(this);

        initViews();
    }

    @Override
    protected void initViews() {
        backImage = (ImageView) findViewById(R.id.img_back);
        backImage.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.tv_baocun);
        saveButton.setOnClickListener(this);

        feedbackRadio = (RadioButton) findViewById(R.id.rb_fankui);
        suggestionRadio = (RadioButton) findViewById(R.id.rb_jianyi);
        titleEdit = (EditText) findViewById(R.id.et_biaoti);
        contentEdit = (EditText) findViewById(R.id.et_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_baocun:
                // The title is checked before the content, so with both blank only the title
                // prompt appears.
                if (TextUtils.isEmpty(titleEdit.getText().toString().trim())){
                    CustomToast.showToast(getString(R.string.qingshurubiaoti));
                }else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())){
                    CustomToast.showToast(getString(R.string.qingshuruxiangqing));
                }else {
                    submitOpinion();
                }
                break;
        }
    }

    private void submitOpinion(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userId", BaseApplication.userId);
        // Any state other than the feedback button being checked, including neither button
        // checked, sends type "2".
        if (feedbackRadio.isChecked()){
            map.put("type", "1");
        }else {
            map.put("type", "2");
        }
        map.put("title", titleEdit.getText().toString().trim());
        map.put("description", contentEdit.getText().toString().trim());
        HttpUtils.doPostMain(this, ApiUrls.feedbackUrl, map, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String string) {
                // The reply is expected to be a JSON object with "Status" and "Msg" keys.
                String status = JSON.parseObject(string).getString("Status");
                String msg = JSON.parseObject(string).getString("Msg");
                // Only the exact value "y" closes the screen; a missing Status yields null and
                // fails this test without throwing.
                if ("y".equals(status)){
                    finish();
                }
                // Shown for every reply, so the server's message appears whether or not the
                // submission was accepted.
                Toast.makeText(OpinionActivity.this,
                        msg,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(IOException e) {
                Toast.makeText(OpinionActivity.this, getString(R.string.wangluoshibai), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
