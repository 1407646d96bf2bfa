/*
 * Searches for a random voice-chat partner while a looping background video plays. onCreate
 * registers with EventBus, starts the video from a raw resource and calls startSearch, which posts
 * the user id. A "y" reply that holds a match starts an outgoing call to the first match's IM
 * account and closes the screen; any other reply starts the one-minute SearchCountDownTimer. The
 * timer animates dots every second. When it finishes it shows the weizhaodao text, brings back the
 * retry button and calls cancelSearch. onDestroy always calls cancelSearch, stops playback,
 * cancels the timer and unregisters from EventBus. A "random" MessageEvent closes the screen.
 */
package com.lanvitix.echo.echo.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.bean.AudioBean;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 语音匹配中
 */
public class AudioRandomActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private TextView searchText;
    private TextView cancelButton;//取消
    private TextView retryButton;//重新匹配
    private TextView tipText;//每秒出现一个点提示符
    /**
     * 60000 ms with a 1000 ms interval, so it ticks about once a second for one minute. start()
     * runs it again from the full minute after each non-"y" reply.
     */
    private SearchCountDownTimer searchTimer = new SearchCountDownTimer(60000, 1000);
    /**
     * Holds the dots shown in tipText, changed on every tick; see onTick.
     */
    private String dotsText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_audio);

        // Paired with the unregister in onDestroy, so onEvent can close the screen only while the
        // activity exists.
        EventBus.getDefault().register(this);
        initViews();
        BaseApplication.instance.addActivity(this);

        initPlayer();
        startSearch();
    }

    /**
     * 初始化视频背景
     */
    private void initPlayer() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        // On the first completion the player restarts and turns looping on, so later plays repeat
        // without this callback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);// 循环播放
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                stopPlayback();
                return true;
            }
        });

        try {
            // Points the player at a raw resource through an android.resource URI built from the
            // package name and the resource id.
            Uri uri = Uri.parse("android.resource://" + this.getPackageName() + "/raw/" + R.raw.beijing);
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.start();
    }

    /**
     * 开始匹配
     */
    private void startSearch() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        searchText.setText(getString(R.string.zhengzaishousuo));
        // Retry stays hidden and unclickable while a search is pending. The timer's onFinish or a
        // failed request brings it back.
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setClickable(false);
        HttpUtils.doPostMain(AudioRandomActivity.this, ApiUrls.audioChatAddUrl, params,
                new HttpUtils.OkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        // An answer that comes after the user has left changes nothing.
                        if (!TextUtils.isEmpty(result) && !isFinishing()) {
                            String Data = JSON.parseObject(result).getString("Data");
                            String Status = JSON.parseObject(result).getString("Status");
                            String Msg = JSON.parseObject(result).getString("Msg");
                            if ("y".equals(Status)) {
                                List<AudioBean> datas = JSON.parseArray(Data, AudioBean.class);
                                if (datas.size() > 0) {
                                    AVChatActivity.outgoingCall(AudioRandomActivity.this, datas.get(0).getIMAccid(), UserInfoHelper.getUserDisplayName(datas.get(0).getIMAccid()), 1, 1, 1);
                                    // finish() leads to onDestroy, which also calls cancelSearch
                                    // after a match.
                                    finish();
                                }
                            } else {
                                // A non-"y" reply means no match yet. The timer starts, and
                                // nothing here asks the server again; its onFinish ends the search
                                // after a minute.
                                searchTimer.start();
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {
                        // A network failure goes straight to the weizhaodao state and the retry
                        // button, without starting the timer.
                        CustomToast.showToast(getString(R.string.wangluoshibai));
                        searchText.setText(getString(R.string.weizhaodao));
                        retryButton.setVisibility(View.VISIBLE);
                        retryButton.setClickable(true);
                    }
                });
    }

    @Override
    protected void initViews() {
        videoView = (VideoView) findViewById(R.id.videoView);
        searchText = (TextView) findViewById(R.id.tv_sousuo);
        cancelButton = (TextView) findViewById(R.id.btn_quxiao);
        cancelButton.setOnClickListener(this);
        retryButton = (TextView) findViewById(R.id.btn_chongxin);
        retryButton.setOnClickListener(this);
        tipText = (TextView) findViewById(R.id.tv_shengluehao);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quxiao:
                finish();
                break;
            case R.id.btn_chongxin:
                startSearch();
                break;
            default:
                break;
        }
    }

    /**
     * 取消匹配
     */
    private void cancelSearch() {
        // Posts the user id to quitAudioListUrl. Only a non-"y" Status is shown, as the server's
        // Msg, and a network failure is ignored. It is called from the timer's onFinish and from
        // onDestroy.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(AudioRandomActivity.this, ApiUrls.quitAudioListUrl, params,
                new HttpUtils.OkCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            String Data = JSON.parseObject(result).getString("Data");
                            String Status = JSON.parseObject(result).getString("Status");
                            String Msg = JSON.parseObject(result).getString("Msg");
                            if (!"y".equals(Status)) {
                                CustomToast.showToast(Msg);
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the background video that onPause paused.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.canPause()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy: after a match, a cancel tap, a "random" event or a system finish.
        cancelSearch();
        stopPlayback();
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    private void stopPlayback() {
        try {
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SearchCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SearchCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Log.d("李华", millisUntilFinished + "");
            // Example: "..." plus one dot has four characters, so it resets to "". The shown cycle
            // is ".", "..", "...", "", then again.
            dotsText = dotsText + ".";
            if (dotsText.length() > 3) {
                dotsText = "";
            }
            tipText.setText(dotsText);
        }

        @Override
        public void onFinish() {
            // Reached only if no match arrived within the minute, because a match finishes the
            // activity and onDestroy cancels the timer.
            searchText.setText(getString(R.string.weizhaodao));
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setClickable(true);
            cancelSearch();
        }
    }

    // 实现订阅
    // Thread mode: MAIN 的方法将在主线程中执行，意味着不能在这里执行耗时操作
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Any other message leaves the search running.
        if (event.getMessage().equals("random")) {
            finish();
        }
    }

}
