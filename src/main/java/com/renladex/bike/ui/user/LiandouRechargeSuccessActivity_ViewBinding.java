/*
 * Fills the four view fields of LiandouRechargeSuccessActivity from a source view by id, and
 * clears them again on unbind. The target is held only from construction until unbind.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class LiandouRechargeSuccessActivity_ViewBinding<T extends LiandouRechargeSuccessActivity> implements Unbinder {

    protected T target;

    @UiThread
    public LiandouRechargeSuccessActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required and typed. A missing view or a wrong type fails with an error
        // that names the field given in the label.
        target.mIVLetter = Utils.findRequiredViewAsType(source, R.id.ivLetter, "field 'mIVLetter'", ImageView.class);
        target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
        target.mTVPay = Utils.findRequiredViewAsType(source, R.id.tvPay, "field 'mTVPay'", TextView.class);
        target.mBtnFinish = Utils.findRequiredViewAsType(source, R.id.btnFinish, "field 'mBtnFinish'", Button.class);
    }

    @Override @CallSuper public void unbind() {
        T target = this.target;
        // The target is nulled at the end of unbind, so a second call throws here instead of
        // clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mIVLetter = null;
        target.mTVLiandou = null;
        target.mTVPay = null;
        target.mBtnFinish = null;

        this.target = null;
    }
}
