/*
 * Click listener that starts CashDepositRechargeActivity from the clicked view's context rather
 * than from the held activity.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;

class MainActivity$20 implements View.OnClickListener {
    /**
     * The enclosing activity, set once by the constructor.
     */
    final MainActivity this$0;

    MainActivity$20(MainActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        CashDepositRechargeActivity.launchFrom(v.getContext());
    }
}
