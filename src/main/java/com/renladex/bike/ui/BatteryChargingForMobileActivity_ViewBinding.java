/*
 * Assigns the two tip TextViews of the target activity from a source view and clears them again on
 * unbind. findRequiredViewAsType throws at construction if either view is missing or has another
 * type, naming the field in its message.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BatteryChargingForMobileActivity_ViewBinding<T extends BatteryChargingForMobileActivity> implements Unbinder {
    protected T target;

    @UiThread
    public BatteryChargingForMobileActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvTip4 = Utils.findRequiredViewAsType(source, R.id.tv_tip4, "field 'tvTip4'", TextView.class);
        target.tvTip5 = Utils.findRequiredViewAsType(source, R.id.tv_tip5, "field 'tvTip5'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already cleared and throws instead of nulling fields that
        // no longer exist.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTip4 = null;
        target.tvTip5 = null;

        // Dropping the target means this binding no longer holds the activity once unbind has run.
        this.target = null;
    }
}
