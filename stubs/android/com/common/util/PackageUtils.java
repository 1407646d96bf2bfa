/* Stand-in for a small common utility library (not served by the registry); written for this project from its callers. */
package com.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.app.info.PackageInfoUtils;

public class PackageUtils {
    public static PackageInfo getPackageInfo(Context context) {
        return PackageInfoUtils.getPackageInfo(context);
    }
}
