/*
 * Keeps the nearby bike list and its visibility for a map view, and leaves the drawing, the map
 * center lookup and the network request to subclasses. Each setter for the list or the visibility
 * flag stores the new value and then calls refreshNearbyBikeDisplay with the current list and
 * flag, so the display is redrawn on every change. requestBikesAroundMapCenter asks the subclass
 * for the center and passes it to requestNearbyBikes.
 */
package com.renladex.bike.map;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.model.response.Bike;

import java.util.ArrayList;
import java.util.List;

public abstract class MapViewController implements LifecycleMapViewController {

    private final Context mContext;

    /**
     * Only stored and returned here; no method in this class sets or reads it on its own.
     */
    private boolean mIsNearbyBikeDataDirty;
    private List<Bike> mBikes = new ArrayList<>();
    private boolean mNearbyBikeVisible = true;

    public MapViewController(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isNearbyBikeVisible() {
        return mNearbyBikeVisible;
    }

    public void setNearbyBikeVisible(boolean nearbyBikeVisible) {
        mNearbyBikeVisible = nearbyBikeVisible;
        refreshNearbyBikeDisplay(getNearbyBikes(), isNearbyBikeVisible());
    }

    public boolean isNearbyBikeDataDirty() {
        return mIsNearbyBikeDataDirty;
    }

    public void setNearbyBikeDataDirty(boolean nearbyBikeDataDirty) {
        mIsNearbyBikeDataDirty = nearbyBikeDataDirty;
    }

    @NonNull
    public List<Bike> getNearbyBikes() {
        // Returns the held list itself, so edits made through it skip the display refresh.
        return mBikes;
    }

    public void setNearbyBikes(List<Bike> bikes) {
        // Clears and refills the same list object rather than replacing it, so a null argument
        // leaves an empty list, never a null one.
        mBikes.clear();
        if (bikes != null) {
            mBikes.addAll(bikes);
        }
        refreshNearbyBikeDisplay(getNearbyBikes(), isNearbyBikeVisible());
    }

    @Nullable
    protected abstract Pair<Double, Double> getMapCenterLatLng();

    protected abstract void refreshNearbyBikeDisplay(@NonNull List<Bike> bikes, boolean bikeVisible);

    public void requestBikesAroundMapCenter() {
        Pair<Double, Double> mapCenterLatLng = getMapCenterLatLng();
        if (mapCenterLatLng != null) {
            requestNearbyBikes(mapCenterLatLng.first, mapCenterLatLng.second);
        }
    }

    public abstract void requestNearbyBikes(double southLatitude, double westLongitude);

}
