/*
 * initViews is an empty hook for subclasses to override. openActivity starts another activity from
 * this one and copies any given Bundle into the Intent.
 */
package com.lanvitix.echo.echo.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有界面的基类；子类在 setContentView 之后自己调用 initViews()
 */
public class BaseActivity extends AppCompatActivity {

    protected void initViews() {
    }

    protected void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // With a null bundle, the activity starts with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
