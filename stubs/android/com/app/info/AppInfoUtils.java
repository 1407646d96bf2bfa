/* Stand-in for a small app-info utility library (not served by the registry); written for this project from its callers. */
package com.app.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppInfoUtils {
    public static ApplicationInfo getAppInfo(Context context) {
        return context.getApplicationInfo();
    }
}
