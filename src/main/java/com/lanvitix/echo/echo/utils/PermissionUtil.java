/*
 * Runtime permission helpers that treat every permission as granted below Android 6.0 (API 23),
 * where permissions are granted at install time and cannot be requested.
 */
package com.lanvitix.echo.echo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermissions(Activity activity, String[] permission, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 nothing is requested, so onRequestPermissionsResult is not called for
            // this requestCode.
            activity.requestPermissions(permission, requestCode);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param context
     * @param permissions
     * @return
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> needRequestPermissionList = new ArrayList<String>();
            // For {CAMERA, RECORD_AUDIO} with only CAMERA granted, the result is {RECORD_AUDIO}.
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPermissionList.add(permission);
                }
            }
            if (needRequestPermissionList.size() > 0) {
                String[] array = new String[needRequestPermissionList.size()];
                return needRequestPermissionList.toArray(array);
            }
        }
        // Returns null, never an empty array, when nothing is denied or the API level is below 23,
        // so callers must check for null.
        return null;
    }
}
