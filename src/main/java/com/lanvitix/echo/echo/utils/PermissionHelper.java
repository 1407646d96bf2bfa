/*
 * Finds which of a PermissionInterface's permissions are not yet granted, and either reports
 * success at once or asks the system for those. A static map keyed by request code keeps the
 * helper until the Activity passes the system's answer to the static requestPermissionsResult.
 * That method removes the entry and reports failure if any permission was refused, otherwise
 * success. A second pending request with the same code replaces the first in the map.
 */
package com.lanvitix.echo.echo.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * 申请 PermissionInterface 列出的权限，结果交给 requestPermissionsSuccess 或 requestPermissionsFail。
 * 系统把结果交给 Activity，Activity 在 onRequestPermissionsResult 中调用 requestPermissionsResult。
 */
public class PermissionHelper {

    /**
     * Static and shared across the process. An entry is removed only when its result arrives, and
     * until then it keeps the helper and its activity referenced.
     */
    private static final SparseArray<PermissionHelper> waiting = new SparseArray<>();

    private Activity activity;
    private PermissionInterface permissionInterface;

    public PermissionHelper(Activity activity, PermissionInterface permissionInterface) {
        this.activity = activity;
        this.permissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] denied = PermissionUtil.getDeniedPermissions(activity, permissionInterface.getPermissions());
        // A null array is taken to mean there is nothing left to request.
        if (denied == null) {
            permissionInterface.requestPermissionsSuccess();
        } else {
            waiting.put(permissionInterface.getPermissionsRequestCode(), this);
            PermissionUtil.requestPermissions(activity, denied, permissionInterface.getPermissionsRequestCode());
        }
    }

    /**
     * 把 Activity 收到的申请结果交给发起申请的 PermissionHelper
     */
    public static void requestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionHelper helper = waiting.get(requestCode);
        // Results for request codes this class did not issue are ignored.
        if (helper == null) {
            return;
        }
        waiting.remove(requestCode);
        // The first refused permission reports failure and stops. An empty grantResults array
        // passes the loop and reports success.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                helper.permissionInterface.requestPermissionsFail();
                return;
            }
        }
        helper.permissionInterface.requestPermissionsSuccess();
    }
}
