/*
 * Contract a screen implements to declare its request code and the permissions it needs, and to be
 * told whether the request succeeded or failed.
 */
package com.lanvitix.echo.echo.utils;

public interface PermissionInterface {

    int getPermissionsRequestCode();//设置权限请求requestCode，只有不跟onRequestPermissionsResult方法中的其他请求码冲突即可。

    String[] getPermissions();//设置该界面所需的全部权限

    void requestPermissionsSuccess();//获取权限成功

    void requestPermissionsFail();//获取权限失败
}
