/*
 * Lifecycle callbacks a host screen forwards to a map view, including saving state into the
 * outgoing bundle.
 */
package com.renladex.bike.map;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface LifecycleMapViewController {
    void onCreate(@Nullable Bundle savedInstanceState);

    void onSaveInstanceState(@NonNull final Bundle outState);

    void onLowMemory();

    void onResume();

    void onPause();

    void onDestroy();
}
