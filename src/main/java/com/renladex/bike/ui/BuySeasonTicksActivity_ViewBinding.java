/*
 * Connects BuySeasonTicksActivity's four view fields to views found under the source view, and
 * routes clicks on the buy button to onClickBuySeasonTicks through a DebouncingOnClickListener.
 * Each lookup passes a field description used in the exception thrown when the view is missing or
 * has the wrong type. unbind nulls the fields and the click listener, and a second call throws
 * IllegalStateException.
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

public class BuySeasonTicksActivity_ViewBinding<T extends BuySeasonTicksActivity> implements Unbinder {
  protected T target;

  /**
   * Keeps the buy button so unbind can remove its click listener.
   */
  private View view2131624189;

  @UiThread
  public BuySeasonTicksActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
    target.buySeasonTicksExplain = Utils.findRequiredViewAsType(source, R.id.buy_season_ticks_explain, "field 'buySeasonTicksExplain'", TextView.class);
    target.seasonGridView = Utils.findRequiredViewAsType(source, R.id.gv_seasontick, "field 'seasonGridView'", ExpandableHeightGridView.class);
    // One lookup serves both the field and the click method, so the view is cast separately before
    // the listener is attached.
    view = Utils.findRequiredView(source, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket' and method 'onClickBuySeasonTicks'");
    target.btnBuySeasonTicket = Utils.castView(view, R.id.btn_buy_seasontick, "field 'btnBuySeasonTicket'", TextView.class);
    view2131624189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuySeasonTicks();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Clearing target at the end makes this check reject any later unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvBalance = null;
    target.buySeasonTicksExplain = null;
    target.seasonGridView = null;
    target.btnBuySeasonTicket = null;

    view2131624189.setOnClickListener(null);
    view2131624189 = null;

    this.target = null;
  }
}
