/*
 * Launch screen with no layout of its own: a Handler on the creating thread's looper starts
 * MainActivity one second after onCreate.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;

// 启动页
public class StartActivity extends BaseActivity {


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        BaseApplication.instance.addActivity( this );
        Handler handler = new Handler( new Handler.Callback() {
            @Override
            public boolean handleMessage( Message msg ) {
                // Returning false lets the Handler also pass the message to its own handleMessage,
                // which does nothing here.
                startActivity(new Intent( StartActivity.this, MainActivity.class));
                return false;
            }
        } );
        handler.sendEmptyMessageDelayed( 0, 1000 );


    }
}
