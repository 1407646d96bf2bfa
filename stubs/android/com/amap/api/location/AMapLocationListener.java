/* Stand-in for AMap's location SDK (a device service, not served by the registry); written for this project
 * from its callers. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
