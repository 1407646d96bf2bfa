/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.lang.reflect.Proxy;

public class NIMClient {
    private static LoginInfo loginInfo;
    private static boolean notification;

    public static void init(Context context, LoginInfo info, SDKOptions options) {
        loginInfo = info;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    /** The account the stand-in holds, null when logged out. */
    public static String account() {
        return loginInfo == null ? null : loginInfo.getAccount();
    }

    /** Services are interfaces; every call on them is a no-op, and logout() forgets the account. */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("logout")) loginInfo = null;
            return null;
        });
    }
}
