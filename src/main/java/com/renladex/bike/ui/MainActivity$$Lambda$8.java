package com.renladex.bike.ui;

/**
 * Station-request callback that calls MainActivity.stopLoadingIconForLocation with the held
 * activity when the request finishes.
 */
final class MainActivity$$Lambda$8 implements MainActivity.IRequestStationsListener {
    private final MainActivity arg$1;

    private MainActivity$$Lambda$8(MainActivity mainActivity) {
        this.arg$1 = mainActivity;
    }

    public static MainActivity.IRequestStationsListener lambdaFactory$(MainActivity mainActivity) {
        return new MainActivity$$Lambda$8(mainActivity);
    }

    public void onFinish() {
        MainActivity.stopLoadingIconForLocation(this.arg$1);
    }
}
