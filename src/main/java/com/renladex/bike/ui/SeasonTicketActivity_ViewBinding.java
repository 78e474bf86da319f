/*
 * Links a SeasonTicketActivity to its layout. The constructor fills the target's grid, text and
 * button fields from the given source view and makes a click on the confirm button call
 * onClickConfirm(). unbind() sets those fields to null and removes the click listener, and it may
 * run only once for each binding.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

/**
 * Binds the season ticket views; a click on the confirm button calls onClickConfirm().
 */
public class SeasonTicketActivity_ViewBinding<T extends SeasonTicketActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind() can remove the click listener from the same view.
   */
  private View btnConfirmView;

  @UiThread
  public SeasonTicketActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Needs an ExpandableHeightGridView under gv_seasontick; if the view is missing or has another
    // type, binding fails with a message naming gridView.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'gridView'", ExpandableHeightGridView.class);
    target.tvSeasonTicketExpiry = Utils.findRequiredViewAsType(source, R.id.tv_seasonTicketexpiry, "field 'tvSeasonTicketExpiry'", TextView.class);
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    // The button is found once and used twice: it goes into the btnConfirm field (checked as a
    // TextView) and it gets the click listener.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClickConfirm'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", TextView.class);
    btnConfirmView = view;
    // The debouncing listener ignores repeated clicks in quick succession, so a double tap does
    // not confirm twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickConfirm();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here, because the first call sets this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridView = null;
    target.tvSeasonTicketExpiry = null;
    target.tvBalance = null;
    target.tvTime = null;
    target.btnConfirm = null;

    // Removing the listener drops its reference to the target, so the button no longer keeps the
    // activity reachable.
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    this.target = null;
  }
}
