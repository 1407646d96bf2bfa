/*
 * Hosts five tab fragments in one container and switches tabs by showing one fragment and hiding
 * the rest, so every fragment stays attached. Each time the screen is created or gets a new
 * intent, it can log out, and it opens the login screen when no one is logged in. onResume fetches
 * unread counts into static fields on BaseApplication, then posts an EventBus event so other
 * screens can refresh. Pressing back twice within two seconds finishes every tracked activity.
 */
package com.lanvitix.echo.echo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.avchatkit.model.MessageEvent;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.login.UnLoginActivity;
import com.lanvitix.echo.echo.base.ApiUrls;
import com.lanvitix.echo.echo.base.BaseActivity;
import com.lanvitix.echo.echo.base.BaseApplication;
import com.lanvitix.echo.echo.fragment.ChatFragment;
import com.lanvitix.echo.echo.fragment.DynamicFragment;
import com.lanvitix.echo.echo.fragment.EchoFragment;
import com.lanvitix.echo.echo.fragment.MineFragment;
import com.lanvitix.echo.echo.fragment.SearchFragment;
import com.lanvitix.echo.echo.utils.HttpUtils;
import com.lanvitix.echo.echo.utils.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;

/**
 * 主界面：探索、Echo、动态、消息、我的 五个标签页，全部常驻，切换时只显示或隐藏
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Boolean extra; when true, onNewIntent logs out before the login check runs.
     */
    private static final String EXTRA_QUIT = "quit";

    /**
     * Order must match the RadioGroup's children, because onCheckedChanged uses the checked
     * button's child index into this array.
     */
    private Fragment[] fragments;
    private RadioGroup tabGroup;
    private View screenText;// 筛选
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * 音视频模块退出登录时调用
     */
    public static void startWithQuitFlag(Context context, boolean quit) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_QUIT, quit);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward and receives
        // the intent in onNewIntent. NEW_TASK allows a start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseApplication.instance.addActivity(this);
        initViews();
        // Runs the same quit and login check on the launch intent as on later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(EXTRA_QUIT, false)) {
            BaseApplication.logout();
        }
        if (!BaseApplication.isLoggedIn) {
            openActivity(UnLoginActivity.class);
        }
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(R.id.rg_tab);
        screenText = findViewById(R.id.tv_shaixuan);
        screenText.setOnClickListener(this);
        fragments = new Fragment[]{SearchFragment.newInstance("", ""), EchoFragment.newInstance("", ""),
                DynamicFragment.newInstance("", ""), ChatFragment.newInstance("", ""), MineFragment.newInstance("", "")};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.fl_content, fragment).hide(fragment);
        }
        // commitNow attaches the fragments at once, so they exist before check() below starts the
        // first show/hide transaction.
        transaction.commitNow();
        tabGroup.setOnCheckedChangeListener(this);
        // Checking after the listener is set fires onCheckedChanged once, which shows the first
        // fragment and the filter button.
        tabGroup.check(R.id.rb_search);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // e.g. the third radio button gives index 2, which shows DynamicFragment; this assumes the
        // group's children are exactly the five buttons in tab order.
        int index = group.indexOfChild(group.findViewById(checkedId));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
        // 筛选只属于探索页
        screenText.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_shaixuan) {
            openActivity(ScreenActivity.class);
            overridePendingTransition(R.anim.push_bottom_in1, R.anim.push_bottom_out1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are requested only for a logged-in user, on every return to this screen.
        if (BaseApplication.isLoggedIn) {
            loadReminder();
        }
    }

    /**
     * 未读提醒：我的 Echo 的新申请、动态的新评论、新的喜欢
     */
    private void loadReminder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", BaseApplication.userId);
        HttpUtils.doPostMain(this, ApiUrls.reminderUrl, params, new HttpUtils.OkCallBack() {
            @Override
            public void onSuccess(String content) {
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                JSONObject result = JSON.parseObject(content);
                // Needs Status "y" and a non-empty Data array, and reads only the first element.
                if ("y".equals(result.getString("Status")) && !result.getJSONArray("Data").isEmpty()) {
                    JSONObject counts = result.getJSONArray("Data").getJSONObject(0);
                    // getIntValue gives 0 for a missing key, so an absent count resets to zero.
                    BaseApplication.unreadMeetingCount = counts.getIntValue("MeetingCount");
                    BaseApplication.unreadCommentCount = counts.getIntValue("CommentCount");
                    BaseApplication.unreadLikeCount = counts.getIntValue("LikeCount");
                    // Listeners get only the event; they read the counts from BaseApplication.
                    EventBus.getDefault().post(new MessageEvent("weidu"));
                }
            }

            @Override
            public void onFailure(IOException e) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands every permission result to PermissionHelper, which receives the requestCode along
        // with the grant results.
        PermissionHelper.requestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 两秒内再按一次返回键退出
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // e.g. a press at t=0 shows the toast, a press at t=1500 ms exits, and a press at
            // t=2500 ms would show the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.zaiantuichu), Toast.LENGTH_LONG).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                BaseApplication.instance.finishAllActivities();
            }
            // Returning true consumes the back key, so the default finish never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
