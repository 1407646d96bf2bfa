/*
 * Plays the video at the "path" extra as soon as the screen opens. When "type" is 1 the delete
 * button is hidden. Otherwise tapping it posts a "delete" MessageEvent on EventBus and closes the
 * screen, and the removal is left to whichever screen listens.
 */
package com.lanvitix.echo.echo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.netease.nim.avchatkit.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 播放视频：path 为视频地址；type 为 1 时只播放，否则是发布前的预览，可以删除该视频
 */
public class VedioActivity extends BaseActivity implements View.OnClickListener {
    private VideoView videoView;
    private TextView deleteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio);
        BaseApplication.instance.addActivity(this);
        initViews();
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.video_view);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        deleteView.setOnClickListener(this);
        // A missing type reads as 0, so the delete button stays visible.
        if (getIntent().getIntExtra("type", 0) == 1) {
            deleteView.setVisibility(View.GONE);
        }
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                EventBus.getDefault().post(new MessageEvent("delete"));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player before the base class tears the screen down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
