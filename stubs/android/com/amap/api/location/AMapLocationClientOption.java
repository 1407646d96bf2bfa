/* Stand-in for AMap's location SDK (a device service, not served by the registry); written for this project
 * from its callers. */
package com.amap.api.location;

public class AMapLocationClientOption {
    /** High accuracy: every enabled provider of LocationManager is asked. */
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    long interval = 2000;
    boolean onceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    /** Milliseconds between fixes; values below 1000 mean 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }
}
