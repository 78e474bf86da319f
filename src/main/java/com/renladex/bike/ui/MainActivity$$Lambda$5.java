/*
 * Click listener that holds one MainActivity and forwards each click, with the clicked view, to
 * the static MainActivity._lambda$initNavigationBar$3.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivity$$Lambda$5 implements View.OnClickListener {
    private final MainActivity arg$1;

    private MainActivity$$Lambda$5(MainActivity mainActivity) {
        this.arg$1 = mainActivity;
    }

    /**
     * Each call builds a new listener object; nothing is cached.
     */
    public static View.OnClickListener lambdaFactory$(MainActivity mainActivity) {
        return new MainActivity$$Lambda$5(mainActivity);
    }

    public void onClick(View view) {
        MainActivity._lambda$initNavigationBar$3(this.arg$1, view);
    }
}
