/*
 * Converts a dimension resource ID into whole pixels using the resources of the BaseApplication
 * singleton.
 */
package com.lanvitix.echo.echo.utils;

import com.lanvitix.echo.echo.base.BaseApplication;

public class CommonUtils {
    public static int getPixelById(int id) {
        return BaseApplication.getInstance().getResources().getDimensionPixelSize(id);
    }
}
