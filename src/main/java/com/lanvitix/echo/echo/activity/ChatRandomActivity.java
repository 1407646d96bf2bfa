/*
 * Runs a random-match search screen behind a looping raw-resource video. Three seconds after
 * creation it posts the user id to the matching endpoint. A "Status" of "y" with a non-empty id
 * list opens a peer-to-peer chat with the first id and closes the screen. Any other status raises
 * retryCount and starts a 5-second SearchTimer, whose ticks animate dots and whose finish searches
 * again until retryCount passes 10. A network failure, or running out of retries, shows a
 * not-found text and the retry button. onDestroy posts a quit request, stops the video and cancels
 * the pending handler and timer work.
 */
package com.lanvitix.echo.echo.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.netease.nim.uikit.api.NimUIKit;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.CustomToast;
import com.lanvitix.echo.echo.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRandomActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private TextView searchText;
    private TextView cancelButton;
    private TextView retryButton;
    private TextView tipText;
    /**
     * Counts down 5000 ms and ticks about once a second, so the dots change roughly five times per
     * round before onFinish decides whether to search again.
     */
    private SearchTimer searchTimer = new SearchTimer(5000,1000);
    /**
     * Grows by one dot per tick and is cleared when it would pass three, so tipText shows ".",
     * "..", "...", "" in turn.
     */
    private String dotsText = "";
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random_chat);
        // Registered here and unregistered in onDestroy, so onEvent is only delivered while the
        // screen exists.
        EventBus.getDefault().register(this);
        initViews();
        BaseApplication.instance.addActivity(this);
        setupVideo();
        // The first search waits 3000 ms; the callback is removed in onDestroy if the screen
        // closes sooner.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSearch();
            }
        },3000);
    }

    private void setupVideo() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });
        // Once the clip reaches its end it is restarted and set to loop, so later passes repeat
        // without coming back here.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
                mp.setLooping(true);
            }
        });

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener that would restart playback.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopVideo();
                return true;
            }
        });

        Uri uri;
        try {
            // The URI is built from the package name and the numeric id of R.raw.beijing, which
            // VideoView resolves as an app resource.
            uri = Uri.parse("android.resource://" + getPackageName()
                    + "/raw/"
                    + R.raw.beijing);
            videoView.setVideoURI(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoView.start();
    }

    /**
     * Counts non-"y" answers since the screen opened or since the last tap on retry;
     * SearchTimer.onFinish stops the loop once it exceeds 10.
     */
    private int retryCount = 0;
    /**
     * Each call posts the user id once. The only way to loop is through searchTimer, and it is
     * started only on a non-"y" answer, so a network failure ends the automatic cycle.
     */
    private void startSearch(){
        HashMap<String,String> param = new HashMap<>();
        param.put("userId",BaseApplication.userId);

        searchText.setText(getString(R.string.zhengzaishousuo));
        // Retry stays hidden and unclickable while a request is in flight; only onFailure or the
        // exhausted-retry branch shows it again.
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setClickable(false);
        HttpUtils.doPostMain(this, ApiUrls.textChatAddUrl, param, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                // An answer that comes after the user has left changes nothing.
                if(!TextUtils.isEmpty(result) && !isFinishing()){
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if("y".equals(status)){
                        Log.d("TestDev",data);
                        // "Data" is read as a JSON array of user ids and only the first is used.
                        // With "y" and an empty array, no timer is started and the screen stays in
                        // its searching state.
                        List<String> ids = JSON.parseArray(data, String.class);
                        if(ids.size()>0){
                            NimUIKit.startP2PSession(ChatRandomActivity.this, ids.get(0));
                            finish();
                        }
                    }else{
                        // Example: after the first non-"y" answer retryCount is 1, so onFinish
                        // searches again; the answer that makes it 11 is the one that stops the
                        // loop.
                        retryCount++;
                        searchTimer.start();
                    }


                }
            }

            @Override
            public void onFailure(IOException error) {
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
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_quxiao:
                finish();
                break;
            case R.id.btn_chongxin:
                // Resetting the count gives a manual retry the same number of automatic rounds as
                // the first search.
                retryCount = 0;
                startSearch();
                break;
        }
    }

    /**
     * Asks the server to drop this user from the matching list. A non-"y" status shows the
     * server's message and a network failure is ignored.
     */
    private void stopSearchRequest(){
        HashMap<String,String> param = new HashMap<>();
        param.put("userId",BaseApplication.userId);
        HttpUtils.doPostMain(this, ApiUrls.quitTestListUrl, param, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String result) {
                if(!TextUtils.isEmpty(result)){
                    String data = JSON.parseObject(result).getString("Data");
                    String status = JSON.parseObject(result).getString("Status");
                    String msg = JSON.parseObject(result).getString("Msg");
                    if(!"y".equals(status)){
                        CustomToast.showToast(msg);
                    }

                }
            }

            @Override
            public void onFailure(IOException error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the background clip when returning to the screen; onPause stops it only if the
        // VideoView reports it can pause.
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
        // The quit request is sent every time the screen is destroyed, including after a
        // successful match opened a chat.
        stopSearchRequest();
        stopVideo();

        // Cancelling stops a pending first search or onFinish from posting a new search after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        if(searchTimer!=null){
            searchTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    private void stopVideo() {
        try {
            // Failures while stopping playback are only printed, so teardown in onDestroy
            // continues past this call.
            videoView.stopPlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads and writes the activity's dotsText, retryCount and views
     * directly on the main thread.
     */
    class SearchTimer extends CountDownTimer{

        public SearchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            Log.d("TestDev",""+l);
            dotsText += ".";
            if(dotsText.length()>3){
                dotsText = "";
            }
            tipText.setText(dotsText);
        }

        @Override
        public void onFinish() {
            // Past 10 non-"y" answers it stops searching, shows the retry button and tells the
            // server to drop the user. Otherwise it starts the next search.
            if(retryCount>10){
                searchText.setText(getString(R.string.weizhaodao));
                retryButton.setVisibility(View.VISIBLE);
                retryButton.setClickable(true);

                stopSearchRequest();
            }else{
                startSearch();
            }

        }
    }

    /**
     * Delivered on the main thread; a "random" message closes the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent messageEvent){
        if(messageEvent.getMessage().equals("random")){
            finish();
        }
    }
}
