package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the navigation SDK's AMapNavi (the real one is a native engine with the maker's
 * servers): one shared navigator. Its listeners hear onInitNaviSuccess once it is made; a walking
 * route is the straight line between the two points; GPS navigation follows the Android fixes
 * (through the stand-in AMapLocationClient) with onLocationChange and ends with
 * onArriveDestination within 20 m of the end. The voice guidance (onGetNavigationText) tells the
 * route's length at the start and the arrival at the end. Emulated navigation (unused by the app)
 * does not move. All callbacks come on the main thread.
 */
public class AMapNavi {
    /** The SDK's route planning codes for a bad start and a bad end point. */
    private static final int ERROR_START_POINT = 3;
    private static final int ERROR_END_POINT = 6;
    private static final float ARRIVE_METERS = 20f;
    /** The SDK's type of a guidance text to be spoken. */
    private static final int TEXT_TYPE_GUIDANCE = 1;

    private static AMapNavi instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private NaviLatLng routeEnd;
    private float routeMeters;
    private AMapLocationClient locationClient;
    private int emulatorNaviSpeed;

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context.getApplicationContext());
        }
        return instance;
    }

    private AMapNavi(Context context) {
        this.context = context;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setEmulatorNaviSpeed(int speed) {
        emulatorNaviSpeed = speed;
    }

    /**
     * @return false, with onCalculateRouteFailure to follow, when a point is missing
     */
    public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
        if (from == null || to == null) {
            final int errorCode = from == null ? ERROR_START_POINT : ERROR_END_POINT;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : listeners()) {
                        listener.onCalculateRouteFailure(errorCode);
                    }
                }
            });
            return false;
        }
        routeEnd = to;
        routeMeters = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude(), false),
                new LatLng(to.getLatitude(), to.getLongitude(), false));
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /**
     * @return false when no route has been calculated
     */
    public boolean startNavi(final int naviType) {
        if (routeEnd == null) {
            return false;
        }
        stopNavi();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : listeners()) {
                    listener.onStartNavi(naviType);
                    listener.onGetNavigationText(TEXT_TYPE_GUIDANCE, "开始导航，全程" + Math.round(routeMeters) + "米");
                }
            }
        });
        if (naviType == NaviType.GPS) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    onFix(location);
                }
            });
            locationClient.startLocation();
        }
        return true;
    }

    private void onFix(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS || routeEnd == null) {
            return;
        }
        AMapNaviLocation naviLocation = new AMapNaviLocation(new NaviLatLng(location.getLatitude(), location.getLongitude()));
        for (AMapNaviListener listener : listeners()) {
            listener.onLocationChange(naviLocation);
        }
        float left = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(), location.getLongitude(), false),
                new LatLng(routeEnd.getLatitude(), routeEnd.getLongitude(), false));
        if (left <= ARRIVE_METERS) {
            stopNavi();
            for (AMapNaviListener listener : listeners()) {
                listener.onGetNavigationText(TEXT_TYPE_GUIDANCE, "已到达目的地附近，本次导航结束");
                listener.onArriveDestination();
            }
        }
    }

    public void stopNavi() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    /**
     * Drops the listeners and the shared instance; the next getInstance makes a new navigator.
     */
    public void destroy() {
        stopNavi();
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        routeEnd = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private List<AMapNaviListener> listeners() {
        return new ArrayList<>(listeners);
    }
}
