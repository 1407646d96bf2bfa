/*
 * A menu screen for random matching: one button opens ChatRandomActivity and the other opens
 * AudioRandomActivity, both through the base class's openActivity, and the back icon closes the
 * screen.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseActivity;

public class RandomActivity extends BaseActivity implements View.OnClickListener {

    private TextView btnPutong,btnYuyin;
    private ImageView imgBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        initViews();
    }

    @Override
    protected void initViews() {
        btnPutong = (TextView)findViewById(R.id.btn_putong);
        btnPutong.setOnClickListener(this);
        btnYuyin = (TextView)findViewById(R.id.btn_yuyin);
        imgBack=(ImageView)findViewById(R.id.img_back);
        btnYuyin.setOnClickListener(this);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click on any other view matches no case and is ignored.
        switch (view.getId()){
            case R.id.btn_putong:
                openActivity(ChatRandomActivity.class);
                break;
            case R.id.btn_yuyin:
                openActivity(AudioRandomActivity.class);
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

}
