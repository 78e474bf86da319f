package com.renladex.bike.ui.adapter;

import android.content.Context;

/**
 * The renew screen's season ticket grid: the same rows, selection and list handling as the buy
 * screen's adapter.
 */
public class MySeasonTickAdapter extends BuySeasonTickAdapter {

    public MySeasonTickAdapter(Context context) {
        super(context);
    }
}
