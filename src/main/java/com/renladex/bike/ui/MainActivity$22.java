/*
 * Click listener that starts LiandouRechargeActivity from the clicked view's context rather than
 * from the held activity.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;

class MainActivity$22 implements View.OnClickListener {
    /**
     * The enclosing activity, set once by the constructor.
     */
    final MainActivity this$0;

    MainActivity$22(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        LiandouRechargeActivity.launchFrom(v.getContext());
    }
}
