package productflavor;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.AMapLocationManager;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.LocationProvider;

/**
 * This flavor's location provider: the map SDK's location client held by AMapLocationManager,
 * which stores each good fix on the application and posts every fix on EventBus.
 */
public class LocationProviderImpl implements LocationProvider {

    @Override
    public void startLocation() {
        AMapLocationManager.getInstance().startLocation();
    }

    @Override
    public void stopLocation() {
        AMapLocationManager.getInstance().stopLocation();
    }

    /**
     * The last good fix as (latitude, longitude), or null before the first one.
     */
    @Nullable
    @Override
    public Pair<Double, Double> getLastKnownLocation() {
        LocationInfo location = MainApplication.getApplication().getAppLocation();
        if (location == null) {
            return null;
        }
        return new Pair<>(location.getLatitude(), location.getLongitude());
    }
}
