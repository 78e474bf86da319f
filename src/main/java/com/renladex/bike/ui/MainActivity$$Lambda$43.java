/*
 * Click listener that keeps an activity, an order item and a bike, and on each click passes all
 * three plus the clicked view to MainActivity.lockBikeForcedFromNoStation.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

final class MainActivity$$Lambda$43 implements View.OnClickListener {
    private final Bike arg$2;
    private final Order.Item arg$3;
    private final MainActivity arg$1;

    private MainActivity$$Lambda$43(MainActivity mainActivity, Order.Item item, Bike bike) {
        this.arg$1 = mainActivity;
        this.arg$3 = item;
        this.arg$2 = bike;
    }

    public static View.OnClickListener lambdaFactory$(MainActivity mainActivity, Order.Item item, Bike bike) {
        return new MainActivity$$Lambda$43(mainActivity, item, bike);
    }

    public void onClick(View view) {
        // The argument order is activity, item, bike, view; arg$3 holds the item and arg$2 holds
        // the bike.
        MainActivity.lockBikeForcedFromNoStation(this.arg$1, this.arg$3, this.arg$2, view);
    }
}
