/*
 * Click listener that holds one MainActivity.AMapEventListener. On each click it calls that
 * class's static _lambda$onOutOfRideAreaMarkerClicked$0 with the held listener and the clicked
 * view.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivity$AMapEventListener$$Lambda$1 implements View.OnClickListener {
    private final MainActivity.AMapEventListener arg$1;

    private MainActivity$AMapEventListener$$Lambda$1(MainActivity.AMapEventListener aMapEventListener) {
        this.arg$1 = aMapEventListener;
    }

    /**
     * Each call builds a new listener object.
     */
    public static View.OnClickListener lambdaFactory$(MainActivity.AMapEventListener aMapEventListener) {
        return new MainActivity$AMapEventListener$$Lambda$1(aMapEventListener);
    }

    public void onClick(View view) {
        MainActivity.AMapEventListener._lambda$onOutOfRideAreaMarkerClicked$0(this.arg$1, view);
    }
}
