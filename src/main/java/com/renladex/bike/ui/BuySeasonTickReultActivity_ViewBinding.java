/*
 * Fills four content fields of the result activity from the source view and routes taps on the
 * return button, through a debounced listener, to onClickReturnHomePage. unbind clears the fields,
 * detaches that listener and drops the target, and it throws if the binding was already cleared.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BuySeasonTickReultActivity_ViewBinding<T extends BuySeasonTickReultActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the button's listener.
     */
    private View btnReturnHomeView;

    @UiThread
    public BuySeasonTickReultActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.mRLContent = Utils.findRequiredViewAsType(source, R.id.rlContent, "field 'mRLContent'", RelativeLayout.class);
        target.mTVPeriod = Utils.findRequiredViewAsType(source, R.id.tvPeriod, "field 'mTVPeriod'", TextView.class);
        target.mTVLiandou = Utils.findRequiredViewAsType(source, R.id.tvLiandou, "field 'mTVLiandou'", TextView.class);
        target.mTVExpire = Utils.findRequiredViewAsType(source, R.id.tvExpire, "field 'mTVExpire'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btn_return_home, "method 'onClickReturnHomePage'");
        btnReturnHomeView = view;
        // The debouncing listener drops taps that arrive while an earlier click is still being
        // handled, so a double tap does not open MainActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickReturnHomePage();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRLContent = null;
        target.mTVPeriod = null;
        target.mTVLiandou = null;
        target.mTVExpire = null;

        // The listener is detached before the reference is dropped, so the button no longer holds
        // the listener that captured the target.
        btnReturnHomeView.setOnClickListener(null);
        btnReturnHomeView = null;

        this.target = null;
    }
}
