/*
 * Fixes from every provider the mode picks arrive through one system listener on the main looper.
 * They pass through deliver, which either marks a refused mock fix or adds a place. notifyListener
 * then hands each result on only while started is true, so stopLocation silences results already
 * posted. The SDK's own positioning is not used.
 */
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

import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (the real one asks the maker's servers): hands on
 * Android's own LocationManager fixes, the last known one first, as AMapLocation on the main
 * thread. Missing permission arrives as error code 12, a mock fix the option refuses as 15.
 */
public class AMapLocationClient {
    private static final long INTERVAL_MILLIS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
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
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Without a location permission (or when the system refuses the request) the listener gets
     * error code 12.
     */
    public void startLocation() {
        if (started) {
            return;
        }
        started = true;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            postPermissionFailure();
            return;
        }
        try {
            Location last = null;
            List<String> available = locationManager.getAllProviders();
            for (String provider : providers()) {
                if (!available.contains(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, INTERVAL_MILLIS, 0f, systemListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            }
            if (last != null) {
                final Location first = last;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(first);
                    }
                });
            }
        } catch (SecurityException e) {
            postPermissionFailure();
        }
    }

    private void postPermissionFailure() {
        final AMapLocation failure = new AMapLocation("lbs");
        failure.setError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(failure);
            }
        });
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(systemListener);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        if (!option.isMockEnable() && location.isFromMockProvider()) {
            aMapLocation.setError(AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION, "当前返回位置为模拟软件返回");
        } else {
            // The address comes from the nearest entry of a local place table, not from the SDK's
            // own address lookup; a null match leaves the fix without one.
            StandInPlaces.Place place = StandInPlaces.nearest(location.getLatitude(), location.getLongitude());
            if (place != null) {
                aMapLocation.setPlace(StandInPlaces.CITY, place.formatAddress());
            }
        }
        notifyListener(aMapLocation);
    }

    private void notifyListener(AMapLocation aMapLocation) {
        if (started && listener != null) {
            listener.onLocationChanged(aMapLocation);
        }
    }
}
