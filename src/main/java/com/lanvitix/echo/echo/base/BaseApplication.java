/*
 * Starts the app process: it opens the "UserInfo" preferences, initializes the NIM SDK with IM
 * credentials read from those preferences and, only in the main process, sets up the UI kit,
 * location provider, session manager, audio/video kit, notifications and observers. It then copies
 * the saved login state into static fields that the rest of the app reads and writes as a
 * process-wide session. saveUserInfo, saveProfile and logout keep those static fields and the
 * preferences in step. preferences and editor must be assigned before buildLoginInfo and
 * restoreLoginState run, because both read them.
 */
package com.lanvitix.echo.echo.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.config.AVChatOptions;
import com.netease.nim.avchatkit.model.ITeamDataProvider;
import com.netease.nim.avchatkit.model.IUserInfoProvider;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.lanvitix.echo.echo.R;
import com.lanvitix.echo.echo.activity.MainActivity;
import com.lanvitix.echo.echo.nim.NimAccountHelper;
import com.lanvitix.echo.echo.nim.NimLocationProvider;
import com.lanvitix.echo.echo.nim.NimSessionManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Set in onCreate; null until the application object has been created.
     */
    public static BaseApplication instance;
    /**
     * Backing store for the session fields below; editor is a single shared editor, so every write
     * path ends with commit.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public static boolean isLoggedIn;
    /**
     * "0" means no user; logout resets it to "0", while a logged-in restore with no saved Id gives
     * "".
     */
    public static String userId = "0";
    public static String mobile;
    public static String imAccid;
    public static String imToken;
    public static String password;
    public static String petName;
    public static String headImg;
    /**
     * These filter defaults match the fallbacks used in restoreLoginState, so a logged-in user
     * with no saved value gets the same numbers as a fresh start.
     */
    public static String scope = "100";
    public static String autoScope = "1";
    public static String constellation = "0";
    public static String beginHeight = "140";
    public static String endHeight = "190";
    public static String beginAge = "18";
    public static String endAge = "65";
    public static String gender = "0";

    public static String currentArea = "";

    public static String currentAddress = "";
    public static String sessionCookie = "";
    public static double latitude;
    public static double longitude;
    public static String siteName;// 当前使用的位置名称
    public static boolean hasAddressList;// 有保存的位置：探索页先查位置列表，再定位

    public static int tabIndex = 0;
    public static int unreadMeetingCount = 0;

    public static int unreadCount = 0;
    public static int unreadCommentCount = 0;
    public static int unreadLikeCount = 0;

    /**
     * Activities registered through addActivity, so finishAllActivities can close them together.
     */
    private List<Activity> activities = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        editor = preferences.edit();
        // Runs in every process, before the main-process check; buildLoginInfo reads preferences
        // directly because restoreLoginState has not run yet.
        NIMClient.init(this, buildLoginInfo(), SdkOptionsConfig.getSdkOptions(this));
        NimAccountHelper.setContext(this);

        // UI kit, AV chat and observer setup are limited to the main process, so secondary
        // processes only get the bare SDK client.
        if (NIMUtil.isMainProcess(this)) {

            NimUIKit.init(this);
            NimUIKit.setLocationProvider(new NimLocationProvider());
            NimSessionManager.init();
            initAvChatKit();

            NIMClient.toggleNotification(true);

            NimObserverManager.getInstance().register(true);

        }

        // Only used by the check below, which logs an error-level message when the name is null or
        // is not the package name, as in a secondary process.
        String processName = getProcessName(Process.myPid());

        // Runs after SDK init in every process, so each process gets its own copy of the static
        // session fields.
        restoreLoginState();

        if (processName == null || !processName.equalsIgnoreCase(instance.getPackageName())) {
            Log.e("赵明", "陈静我爱你！");
        }

    }

    /**
     * 音视频模块初始化
     */
    private void initAvChatKit() {
        // A logout raised inside the audio/video kit is passed to MainActivity with the quit flag
        // set to true.
        AVChatOptions options = new AVChatOptions() {
            @Override
            public void logout(Context context) {
                MainActivity.startWithQuitFlag(context, true);
            }
        };
        options.entranceActivity = MainActivity.class;
        options.notificationIconRes = R.mipmap.ic_launcher;
        AVChatKit.init(options);

        // 设置用户相关资料提供者
        AVChatKit.setUserInfoProvider(new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                return NimUIKit.getUserInfoProvider().getUserInfo(account);
            }

            @Override
            public String getUserDisplayName(String account) {
                return UserInfoHelper.getUserDisplayName(account);
            }
        });

        // 设置群组数据提供者
        AVChatKit.setTeamDataProvider(new ITeamDataProvider() {
            @Override
            public String getDisplayNameWithoutMe(String teamId, String account) {
                return TeamHelper.getDisplayNameWithoutMe(teamId, account);
            }

            @Override
            public String getTeamMemberDisplayName(String teamId, String account) {
                return TeamHelper.getTeamMemberDisplayName(teamId, account);
            }

        });
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every registered activity, then ends the process with exit code 0, so nothing after
     * this call runs.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        System.exit(0);
    }

    /**
     * 根据Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param pid 进程的id
     * @return 返回进程的名字
     */
    private String getProcessName(int pid) {
        // Walks the running app processes and returns the name of the entry whose pid matches, or
        // null if none matches; an exception on one entry is swallowed and the loop goes on.
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pid) {
                    processName = info.processName;

                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * 恢复登录状态
     */
    public void restoreLoginState() {
        // When "islogin" is false or missing, only isLoggedIn and hasAddressList change, and every
        // other field keeps its current value.
        boolean loggedIn = preferences.getBoolean("islogin", false);
        hasAddressList = preferences.getBoolean("HasAddressList", false);
        if (loggedIn) {
            isLoggedIn = true;
            userId = preferences.getString("Id", "");
            mobile = preferences.getString("Mobile", "");
            password = preferences.getString("Password", "");
            petName = preferences.getString("PetName", "");
            headImg = preferences.getString("HeadImg", "");
            scope = preferences.getString("Scope", "100");
            constellation = preferences.getString("Constellation", "0");
            beginHeight = preferences.getString("BeginHeight", "140");
            endHeight = preferences.getString("EndHeight", "190");
            beginAge = preferences.getString("BeginAge", "18");
            endAge = preferences.getString("EndAge", "65");
            gender = preferences.getString("Gender", "0");
            autoScope = preferences.getString("AutoScope", "1");

            imAccid = preferences.getString("IMAccid", "");
            imToken = preferences.getString("IMToken", "");
        } else {
            isLoggedIn = false;
        }
    }

    /**
     * Returns null unless both the stored account and token are non-empty. The helper gets a
     * lowercased account while LoginInfo keeps the stored case: "AbC" is stored in the helper as
     * "abc" but sent as "AbC". The debug log prints the stored account, empty or not.
     */
    private LoginInfo buildLoginInfo() {
        String account = preferences.getString("IMAccid", "");
        String token = preferences.getString("IMToken", "");
        Log.d("陈静", account);
        LoginInfo info = null;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            NimAccountHelper.setAccount(account.toLowerCase());
            info = new LoginInfo(account, token);
        }
        return info;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(String str) {
        // Only the first element of the parsed array is used; a null or empty result leaves both
        // the static fields and the preferences unchanged. The filter fields such as scope and age
        // range are neither read nor written here.
        List<com.lanvitix.echo.echo.bean.UserInfo> userInfos = JSON.parseArray(str, com.lanvitix.echo.echo.bean.UserInfo.class);
        if (userInfos != null && userInfos.size() > 0) {
            userId = userInfos.get(0).getUserId();
            mobile = userInfos.get(0).getMobile();
            imAccid = userInfos.get(0).getIMAccid();
            imToken = userInfos.get(0).getIMToken();
            password = userInfos.get(0).getPassWord();
            petName = userInfos.get(0).getPetName();
            headImg = userInfos.get(0).getHeadImg();
            isLoggedIn = true;
            editor.putString("Id", userInfos.get(0).getUserId());
            editor.putString("Mobile", userInfos.get(0).getMobile());
            editor.putString("Password", userInfos.get(0).getPassWord());
            editor.putBoolean("islogin", true);
            editor.putString("PetName", userInfos.get(0).getPetName());
            editor.putString("HeadImg", userInfos.get(0).getHeadImg());
            editor.putString("IMAccid", userInfos.get(0).getIMAccid());
            editor.putString("IMToken", userInfos.get(0).getIMToken());
            editor.commit();
        }
    }

    /**
     * 保存个人信息
     */
    public static void saveProfile() {
        // Persists only nickname, avatar and mobile from the current static values; other profile
        // fields are not written here.
        editor.putString("PetName", petName);
        editor.putString("HeadImg", headImg);
        editor.putString("Mobile", mobile);
        editor.commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here because attachBaseContext runs before onCreate, so classes loaded during
        // onCreate can come from secondary dex files.
        MultiDex.install(this);
    }

    public static void logout() {
        // "islogin" is removed and then written as false, so restoreLoginState reads false. The
        // Id, PetName, HeadImg and filter keys stay in preferences but are ignored while "islogin"
        // is false.
        editor.remove("islogin");
        editor.remove("Password");
        editor.remove("Mobile");
        editor.remove("IMAccid");
        editor.remove("IMToken");
        editor.putBoolean("islogin", false);
        editor.commit();

        // Signs out of the NIM SDK and UI kit and clears the account helper, then resets the
        // session fields; the filter fields keep their values.
        NIMClient.getService(AuthService.class).logout();
        NimUIKit.logout();
        NimAccountHelper.clear();

        isLoggedIn = false;
        userId = "0";
        petName = "";
        headImg = "";
        password = "";
        mobile = "";
        imAccid = "";
        imToken = "";
    }
}
