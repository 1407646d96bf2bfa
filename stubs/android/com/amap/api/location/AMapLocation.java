/* Stand-in for AMap's location SDK (a device service, not served by the registry); written for this project
 * from its callers. The fix is Android's own, from LocationManager. */
package com.amap.api.location;

import android.location.Location;

/** A position fix; a failed fix is at 0/0 and has an error code other than 0. */
public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
    }

    public AMapLocation(Location fix, int errorCode) {
        super(fix);
        this.errorCode = errorCode;
    }

    /** 0 for a fix; 12 without the location permission, 13 without any enabled provider. */
    public int getErrorCode() {
        return errorCode;
    }
}
