/*
 * Lazily created singleton wrapping one AMapLocationClient built on the application context in
 * high-accuracy mode. Its listener stores each successful fix as the app location and logs
 * failures. It then posts every callback, null or failed included, as an AMapLocationChangedEvent.
 * Callers drive updates with startLocation and stopLocation on the shared instance.
 */
package com.renladex.bike.map;

import com.renladex.bike.MainApplication;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

@Deprecated
public class AMapLocationManager {
    private static final boolean USE_MOCK_LOCATION = false;

    /**
     * Volatile plus the double-checked lock in getInstance ensures one instance is created across
     * threads and is seen fully constructed.
     */
    private static volatile AMapLocationManager instance;
    private AMapLocationClient mLocationClient;

    public static AMapLocationManager getInstance() {
        if(instance == null) {
            synchronized(AMapLocationManager.class) {
                if(instance == null)
                    instance = new AMapLocationManager();
            }
        }

        return instance;
    }

    private AMapLocationManager() {
        init();
    }

    private void init() {
        if(mLocationClient == null) {
            mLocationClient = new AMapLocationClient(MainApplication.getApplication());
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Error code 0 marks success; only then are latitude, longitude and city
                    // stored on the application.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                        DebugLog.d(aMapLocation.toString());
                        MainApplication.getApplication().setAppLocation(
                                new LocationInfo(aMapLocation.getLatitude(),
                                        aMapLocation.getLongitude(),
                                        aMapLocation.getCity()));
                    } else if (aMapLocation != null) {
                        DebugLog.w("location Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }

                    // Posted whatever the outcome, so subscribers must handle a null location or a
                    // non-zero error code.
                    AMapLocationChangedEvent event = new AMapLocationChangedEvent();
                    event.aMapLocation = aMapLocation;
                    EventBus.getDefault().post(event);
                }
            });

            AMapLocationClientOption option = new AMapLocationClientOption();
            // Mock locations stay disabled because the constant is false.
            option.setMockEnable(USE_MOCK_LOCATION);

            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationClient.setLocationOption(option);
        }
    }

    public AMapLocationClient getLocationClient() {
        return mLocationClient;
    }

    public void startLocation() {
        mLocationClient.startLocation();
    }

    public void stopLocation() {
        mLocationClient.stopLocation();
    }
}
