/*
 * Binds the activity-center layout to its activity. The constructor looks up four required views
 * and stores each in a field of the target. It also routes taps on the tvTel view to the target's
 * onClickPhone through a debounced listener. unbind undoes all of this: it nulls the fields,
 * detaches the listener and drops the target, and it can run only once.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ActCenterActivity_ViewBinding<T extends ActCenterActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener; otherwise the view would still hold a
     * listener that captured the target.
     */
    private View tvTelView;

    @UiThread
    public ActCenterActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mLVActCenter = Utils.findRequiredViewAsType(source, R.id.ptrActCenter, "field 'mLVActCenter'", PullToRefreshListView.class);
        target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
        target.mRLLoading = Utils.findRequiredViewAsType(source, R.id.rlLoading, "field 'mRLLoading'", RelativeLayout.class);
        target.mIVLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'mIVLoading'", ImageView.class);
        // findRequiredView throws if the layout lacks tvTel, so a missing view fails at bind
        // time rather than on tap.
        view = Utils.findRequiredView(source, R.id.tvTel, "method 'onClickPhone'");
        tvTelView = view;
        // The debouncing listener drops taps that arrive while an earlier click is still being
        // handled, so a rapid double tap reaches onClickPhone once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickPhone();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a second call fails here rather than
        // silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLVActCenter = null;
        target.mTVErrorTip = null;
        target.mRLLoading = null;
        target.mIVLoading = null;

        // The listener is removed before the reference is dropped, which breaks the link from the
        // view back to the anonymous listener and, through it, to the target.
        tvTelView.setOnClickListener(null);
        tvTelView = null;

        this.target = null;
    }
}
