/* Stand-in for AMap's location SDK (a device service, not served by the registry); written for this project
 * from its callers. It reports the fix of Android's own LocationManager. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports fixes to the listener on the main thread: first the newest last-known fix of the enabled
 * providers, then each new one. Without the location permission or any enabled provider it reports
 * one failed fix (0/0, with an error code). With once-location it stops after the first report.
 */
public class AMapLocationClient {
    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                report(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        boolean allowed = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        Location newest = null;
        boolean anyProvider = false;
        if (allowed && manager != null) {
            for (String provider : manager.getProviders(true)) {
                anyProvider = true;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        if (!anyProvider) {
            report(new AMapLocation(new Location(LocationManager.GPS_PROVIDER), allowed ? 13 : 12));
            return;
        }
        if (newest != null) {
            report(newest);
            if (option.onceLocation) {
                return;
            }
        }
        for (String provider : manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
        }
    }

    private void report(final Location fix) {
        if (option.onceLocation) {
            stopLocation();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix instanceof AMapLocation ? (AMapLocation) fix : new AMapLocation(fix));
                }
            }
        });
    }

    public void stopLocation() {
        started = false;
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }

    /** Stops and lets go of the listener; a destroyed client reports nothing more. */
    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    public boolean isStarted() {
        return started;
    }

    /** The assistant (for web pages) is not part of this stand-in: nothing to stop. */
    public void stopAssistantLocation() {
    }
}
