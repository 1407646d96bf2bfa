/*
 * Settings screen whose buttons open the password, phone and feedback screens, clear caches, or
 * log out. Clearing shows a progress dialog, empties the internal cache at once and starts a
 * thread for Glide's disk cache. It then posts a message to handler one second later, and handler
 * reads the message code to dismiss the dialog and, on success, show a toast.
 */
package com.lanvitix.echo.echo.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.login.RevisePassWordActivity;
import com.lanvitix.echo.echo.activity.login.UnLoginActivity;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.utils.DataCleanManager;

// 设置
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton; // 返回按钮
    private Button passwordButton;  // 修改登录密码
    private Button phoneButton;   // 修改手机
    private Button languageButton;    // 语言设置
    private Button cacheButton;   // 清除缓存
    private Button feedbackButton;    // 反馈意见
    private Button logoutButton;  // 退出登录

    /**
     * Bound to the looper of the thread that builds the activity. Code 1 means the clean threw
     * nothing and shows a toast; code 2 means it threw. Both dismiss progressDialog, which
     * clearCache creates before posting.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            switch ( msg.what ) {
                case 1:
                    progressDialog.dismiss();
                    Toast.makeText( SettingActivity.this, getString( R.string.qinglichenggong ), Toast.LENGTH_SHORT ).show();
                    break;
                case 2:
                    progressDialog.dismiss();
                    break;
            }
        }
    };
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_setting );
        BaseApplication.instance.addActivity( this );
        initViews();
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById( R.id.img_back );
        backButton.setOnClickListener( this );
        passwordButton = (Button) findViewById( R.id.btn_mima );
        passwordButton.setOnClickListener( this );
        phoneButton = (Button) findViewById( R.id.btn_shouji );
        phoneButton.setOnClickListener( this );
        languageButton = (Button) findViewById( R.id.btn_yuyan );
        languageButton.setOnClickListener( this );
        cacheButton = (Button) findViewById( R.id.btn_huancun );
        cacheButton.setOnClickListener( this );
        feedbackButton = (Button) findViewById( R.id.btn_fankui );
        feedbackButton.setOnClickListener( this );
        logoutButton = (Button) findViewById( R.id.btn_tuichu );
        logoutButton.setOnClickListener( this );
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.img_back: // 返回
                finish();
                break;
            case R.id.btn_shouji: // 手机
                openActivity( RevisePhoneActivity.class );
                break;
            case R.id.btn_mima: // 登录密码
                openActivity( RevisePassWordActivity.class );
                break;
            case R.id.btn_huancun:  // 清理缓存
                clearCache();
                break;
            case R.id.btn_fankui:   // 意见反馈
                openActivity( OpinionActivity.class );
                break;
            case R.id.btn_tuichu:   // 退出登录
                // The session is cleared through BaseApplication before UnLoginActivity opens,
                // then finish removes this screen from the back stack.
                BaseApplication.logout();
                openActivity( UnLoginActivity.class );
                finish();
                break;
        }
    }


    // 清理缓存

    private void clearCache() {
        // A new Message is built on each call, because a Message already handed to a Handler
        // cannot be sent again.
        final Message msg = new Message();
        progressDialog= new ProgressDialog( this);
        progressDialog.setMessage( getString( R.string.qinglizhong ) );
        progressDialog.show();
        try {
            // 清理缓存
            DataCleanManager.cleanInternalCache( getApplicationContext() );
            // Glide requires clearDiskCache to run off the main thread. Nothing waits for this
            // thread, so the success message can arrive before the disk cache is empty.
            Thread thread = new Thread( new Runnable() {
                @Override
                public void run() {
                    Glide.get( getApplicationContext() ).clearDiskCache();
                }
            } );
            thread.start();
            // Set to 1 only when the internal clean and the thread start both finished without
            // throwing.
            msg.what = 1;
        }catch ( Exception e ){
            e.printStackTrace();
            msg.what = 2;
        }
        // The message is delivered after one second whatever the outcome, and the dialog stays on
        // screen until then.
        handler.sendMessageDelayed( msg, 1000 );
    }

}
