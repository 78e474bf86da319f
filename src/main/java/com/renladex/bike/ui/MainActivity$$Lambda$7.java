package com.renladex.bike.ui;

/**
 * Station-request callback that calls MainActivity.stopLoadingIconForRefresh with the held
 * activity when the request finishes.
 */
final class MainActivity$$Lambda$7 implements MainActivity.IRequestStationsListener {
    private final MainActivity arg$1;

    private MainActivity$$Lambda$7(MainActivity mainActivity) {
        this.arg$1 = mainActivity;
    }

    public static MainActivity.IRequestStationsListener lambdaFactory$(MainActivity mainActivity) {
        return new MainActivity$$Lambda$7(mainActivity);
    }

    public void onFinish() {
        MainActivity.stopLoadingIconForRefresh(this.arg$1);
    }
}
