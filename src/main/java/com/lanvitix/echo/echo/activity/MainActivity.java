package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;

/**
 * 主界面：探索、Echo、动态、消息、我的 五个标签页，全部常驻，切换时只显示或隐藏
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private static final String EXTRA_QUIT = "quit";

    private final Fragment[] fragments = new Fragment[5];
    private RadioGroup tabGroup;
    private long lastBackPressTime;

    /**
     * 音视频模块退出登录时调用
     */
    public static void startWithQuitFlag(Context context, boolean quit) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_QUIT, quit);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseApplication.instance.addActivity(this);
        initViews();
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_QUIT, false)) {
            BaseApplication.logout2();
        }
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(R.id.rg_tab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.add(R.id.fl_content, fragment).hide(fragment);
            }
        }
        transaction.commitNow();
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(R.id.rb_search);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = group.indexOfChild(group.findViewById(checkedId));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] == null) {
                continue;
            }
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 两秒内再按一次返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.zaiantuichu), Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                BaseApplication.instance.finishAllActivities();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
