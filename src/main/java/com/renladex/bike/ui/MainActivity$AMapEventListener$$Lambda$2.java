/*
 * Station-request callback that holds one MainActivity.AMapEventListener. When the request
 * finishes, it calls that class's static _lambda$onCameraChangeFinish$1 with the held listener.
 */
package com.renladex.bike.ui;

final class MainActivity$AMapEventListener$$Lambda$2 implements MainActivity.IRequestStationsListener {
    private final MainActivity.AMapEventListener arg$1;

    private MainActivity$AMapEventListener$$Lambda$2(MainActivity.AMapEventListener aMapEventListener) {
        this.arg$1 = aMapEventListener;
    }

    public static MainActivity.IRequestStationsListener lambdaFactory$(MainActivity.AMapEventListener aMapEventListener) {
        return new MainActivity$AMapEventListener$$Lambda$2(aMapEventListener);
    }

    /**
     * onFinish takes no arguments, so the held listener is the only value passed on.
     */
    public void onFinish() {
        MainActivity.AMapEventListener._lambda$onCameraChangeFinish$1(this.arg$1);
    }
}
