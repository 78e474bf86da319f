package productflavor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Bike;

import java.util.List;

/**
 * This flavor's map controller over the map SDK's MapView in the given container. MainActivity
 * drives that MapView itself: it forwards the MapView's lifecycle, requests the nearby bikes,
 * draws and hides their markers on the same map and hands the list on here. So this controller
 * only gives the map center, and its lifecycle, request and drawing do nothing more.
 */
public class MapViewControllerImpl extends MapViewController {

    private final ViewGroup mMapContainer;

    public MapViewControllerImpl(Context context, ViewGroup mapContainer) {
        super(context);
        mMapContainer = mapContainer;
    }

    @Nullable
    private MapView getMapView() {
        for (int i = 0; i < mMapContainer.getChildCount(); i++) {
            if (mMapContainer.getChildAt(i) instanceof MapView) {
                return (MapView) mMapContainer.getChildAt(i);
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected Pair<Double, Double> getMapCenterLatLng() {
        MapView mapView = getMapView();
        CameraPosition position = mapView != null ? mapView.getMap().getCameraPosition() : null;
        if (position == null || position.target == null) {
            return null;
        }
        return new Pair<>(position.target.latitude, position.target.longitude);
    }

    @Override
    protected void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean bikeVisible) {
        // MainActivity draws these bikes as its own markers and shows or hides them by the order.
    }

    @Override
    public void requestNearbyBikes(double southLatitude, double westLongitude) {
        // MainActivity requests the same bikes beside each call and passes them to setNearbyBikes.
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
