/*
 * Starts and stops location updates and exposes the last fix as a nullable pair of doubles.
 */
package com.renladex.bike.map;

import android.support.annotation.Nullable;
import android.util.Pair;

public interface LocationProvider {
    void startLocation();

    void stopLocation();

    @Nullable
    Pair<Double, Double> getLastKnownLocation();
}
