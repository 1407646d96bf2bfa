/*
 * Converts dp to px by multiplying by the display density and adding 0.5 before truncating, which
 * rounds positive results to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5 =
 * 5.
 */
package com.lanvitix.echo.echo.utils;

import android.content.Context;

public class MyUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
