/*
 * Connects LiandouRechargeActivity's bound view fields and click methods to views found under a
 * source view, and undoes that in unbind. The constructor fills each field with required lookups,
 * which throw when a view is missing or of the wrong type, and wraps the two click handlers in
 * DebouncingOnClickListener. The views carrying listeners are kept in their own fields so unbind
 * can detach them before dropping every reference.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.ui.weight.PayView;

public class LiandouRechargeActivity_ViewBinding<T extends LiandouRechargeActivity> implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind throws IllegalStateException.
     */
    protected T target;

    /**
     * Keep the bottom button and the more-price view so their click listeners can be removed in
     * unbind.
     */
    private View view2131624127;
    private View view2131624289;

    @UiThread
    public LiandouRechargeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
        target.tvLiandouAmount = Utils.findRequiredViewAsType(source, R.id.liandou_amount, "field 'tvLiandouAmount'", TextView.class);
        target.llScrollContent = Utils.findRequiredViewAsType(source, R.id.ll_scroll_content, "field 'llScrollContent'", LinearLayout.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", ExpandableHeightGridView.class);
        target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
        // btn_bottom is both a field and a click target, so it is found once as a plain View and
        // then cast to TextView.
        view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
        target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
        view2131624127 = view;
        // Forwards taps to onClickBtnBottom; the debouncing listener ignores a second tap that
        // comes too quickly after the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBtnBottom(p0);
            }
        });
        target.rechargeInstruction = Utils.findRequiredViewAsType(source, R.id.recharge_instruction, "field 'rechargeInstruction'", TextView.class);
        // more_liandou_price has only a click handler and no field in the activity.
        view = Utils.findRequiredView(source, R.id.more_liandou_price, "method 'onClickMoreLiandouPrice'");
        view2131624289 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickMoreLiandouPrice(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mViewSwitcher = null;
        target.tvLiandouAmount = null;
        target.llScrollContent = null;
        target.gridView = null;
        target.payview = null;
        target.btnBottom = null;
        target.rechargeInstruction = null;

        // Listeners are removed before the view references are dropped, so the views no longer
        // call into the target after unbind.
        view2131624127.setOnClickListener(null);
        view2131624127 = null;

        view2131624289.setOnClickListener(null);
        view2131624289 = null;

        this.target = null;
    }
}
