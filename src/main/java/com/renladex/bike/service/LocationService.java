/*
 * Obtains one location fix and publishes it as a LocationUpdateEvent on SDKEventBus.
 * getCurrentLocation either requests coarse-location permission or calls handleTask. handleTask
 * lazily creates a shared LocationManager and listener, then registers for updates from GPS if it
 * is enabled, else from the network provider, else posts a fixed default location. postLocation
 * posts the event and then unregisters the listener, so a registration ends after its first
 * report. A provider disabled while listening yields the default location instead.
 */
package com.renladex.bike.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import com.bratarel.loginlib.util.PermissionUtil;
import com.bratarel.loginlib.event.SDKEventBus;

public class LocationService {

  /**
   * Fallback coordinates, posted when no provider is enabled or when a provider is disabled while
   * listening.
   */
  private static final double DEAULT_LOC_LATITUDE = 31.214509;

  private static final double DEAULT_LOC_LONGTITUDE = 121.558057;

  // 最小距离更新时长，0m
  private static final float MIN_DISTANCE = 0;
  // 最小时间更新间隔
  private static final int MIN_TIME_SPAN = 0;

  private static LocationManager locationManager = null;
  private static LocationListener locationListener = null;

  // 定义一个默认的Location
  private static Location defaultLocation;

  static {
    defaultLocation = new Location(LocationManager.NETWORK_PROVIDER);
    defaultLocation.setLongitude(DEAULT_LOC_LONGTITUDE);
    defaultLocation.setLatitude(DEAULT_LOC_LATITUDE);
  }

  /**
   * The location may be the fixed default rather than a real fix. It is only posted, never stored
   * here.
   */
  public static class LocationUpdateEvent {
    public Location location;

    public LocationUpdateEvent(Location location) {
      this.location = location;
    }
  }

  public static void getCurrentLocation(Activity activity) {
    if (PermissionUtil.shouldCheckSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
      // When permission still has to be requested, this path starts no lookup.
      PermissionUtil.requestPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, 3);
    } else {
      handleTask(activity);
    }
  }

  //  获取当前位置的服务
  public static void handleTask(Context context) {

    // 通过Context.getSystemService(Context.LOCATION_SERVICE)获得LocationManager实例
    if (locationManager == null) {
      // Created once. Later calls reuse the manager and listener and ignore the context passed in.
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      locationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
          postLocation(location);
        }

        @Override public void onStatusChanged(String provider, int status, Bundle extras) {
          switch (status) {
            case LocationProvider.AVAILABLE:
              break;
            case LocationProvider.OUT_OF_SERVICE:
              break;
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
              break;
          }
        }

        @Override public void onProviderEnabled(String provider) {
        }

        // Reports the default location, which also unregisters the listener.
        @Override public void onProviderDisabled(String provider) {
          postLocation(defaultLocation);
        }
      };
    }
    Location location = null;
    if (location != null) {
      postLocation(location);
    } else {
      //设置监听器，自动更新的最小时间为间隔N秒(1秒为1*1000，这样写主要为了方便)或最小位移变化超过N米
      try {
        // GPS is preferred; the network provider is used only when GPS is off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

          // 参数依次为:使用的Location Provider 位置更新的最短时间间隔（ms）位置更新的最短距离间隔 Location更新时的监听器
          locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, locationListener);
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

          locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SPAN, MIN_DISTANCE, locationListener);
        } else {
          postLocation(defaultLocation);
        }
      } catch (SecurityException ex) {
        ex.printStackTrace();
      }
    }
  }

  private static void postLocation(Location location) {
    Bundle bundle = new Bundle();
    SDKEventBus.getDefault().post(new LocationUpdateEvent(location));
    try {
      // Unregistering after each post makes each handleTask call deliver at most one update.
      locationManager.removeUpdates(locationListener);
    } catch (SecurityException ex) {
      ex.printStackTrace();
    }
  }
}
