/* Stand-in for the banner library (not served by the registry); written for this project from its callers. */
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    public static final int CENTER = 6;

    static int gravityOf(int indicatorGravity) {
        return indicatorGravity == CENTER ? Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM : Gravity.RIGHT | Gravity.BOTTOM;
    }
}
