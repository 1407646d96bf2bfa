/* Stand-in for the NetEase IM SDK / UIKit / AVChatKit, which this project cannot reach: there is no IM server here.
 * Written for this project from its callers; only the members the app calls. */
package com.netease.nim.avchatkit.config;

import android.content.Context;

public class AVChatOptions {
    public Class<? extends android.app.Activity> entranceActivity;
    public int notificationIconRes;

    public void logout(Context context) {
    }
}
