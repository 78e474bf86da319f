package com.renladex.bike.ui;

import android.view.View;

/**
 * Click listener that passes the held activity and the clicked view to
 * MainActivity.openPortagePayFromDialog.
 */
final class MainActivity$$Lambda$42 implements View.OnClickListener {
    private final MainActivity arg$1;

    private MainActivity$$Lambda$42(MainActivity mainActivity) {
        this.arg$1 = mainActivity;
    }

    public static View.OnClickListener lambdaFactory$(MainActivity mainActivity) {
        return new MainActivity$$Lambda$42(mainActivity);
    }

    public void onClick(View view) {
        MainActivity.openPortagePayFromDialog(this.arg$1, view);
    }
}
