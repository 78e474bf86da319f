/*
 * Looks up nine views in the source layout and stores each in the matching field of the target
 * activity. A view that is missing or of another type throws an exception naming the field. No
 * click listeners are bound, so unbind only nulls the fields and the target, and a second unbind
 * throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BikeConfirmActivity_ViewBinding<T extends BikeConfirmActivity> implements Unbinder {
    protected T target;

    @UiThread
    public BikeConfirmActivity_ViewBinding(T target, View source) {
        // Kept so that unbind can clear the same fields later.
        this.target = target;

        target.tvDailyRentIntro = Utils.findRequiredViewAsType(source, R.id.tv_rent_explain, "field 'tvDailyRentIntro'", TextView.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.laindou_balance, "field 'tvBalance'", TextView.class);
        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
        // Must be a CheckBox because the activity subscribes to its checked changes through
        // RxCompoundButton.
        target.hasReadRules = Utils.findRequiredViewAsType(source, R.id.cb_has_read_rule, "field 'hasReadRules'", CheckBox.class);
        // The activity attaches its click handling to this button itself through RxView, so no
        // listener is set here.
        target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
        target.tvWalletBalance = Utils.findRequiredViewAsType(source, R.id.tv_wallet_balance, "field 'tvWalletBalance'", TextView.class);
        target.tvPackageTimeType = Utils.findRequiredViewAsType(source, R.id.tv_package_time_type, "field 'tvPackageTimeType'", TextView.class);
        target.tvUnlockTime = Utils.findRequiredViewAsType(source, R.id.tv_unloked_time, "field 'tvUnlockTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already cleared and throws rather than passing unnoticed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvDailyRentIntro = null;
        target.tvBalance = null;
        target.tvPrice = null;
        target.hasReadRules = null;
        target.btn_confirm = null;
        target.tvBikeCode = null;
        target.tvWalletBalance = null;
        target.tvPackageTimeType = null;
        target.tvUnlockTime = null;

        // Dropping the target lets the activity be released once this binding is discarded.
        this.target = null;
    }
}
