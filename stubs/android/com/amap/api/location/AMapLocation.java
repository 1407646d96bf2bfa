/* Stand-in for AMap's location SDK (a device service, not served by the registry); written for this project
 * from its callers. The fix is Android's own, from LocationManager. */
package com.amap.api.location;

import android.location.Location;

/** A position fix; a failed fix is at 0/0. */
public class AMapLocation extends Location {
    public AMapLocation(Location fix) {
        super(fix);
    }
}
