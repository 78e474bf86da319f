/*
 * ButterKnife binding for HomMapMenuPopView. The constructor assigns each of the nine menu fields
 * from the view tree by id and throws if any id is missing. unbind nulls them all and refuses a
 * second call. No click listeners are attached here, because the view wires them itself in
 * setOnItemClickListener.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HomMapMenuPopView_ViewBinding<T extends HomMapMenuPopView> implements Unbinder {
  protected T target;

  @UiThread
  public HomMapMenuPopView_ViewBinding(T target, View source) {
    this.target = target;

    // Each view is searched for by id under source and kept as a plain View, so no type check is
    // made.
    target.seasonTicket = Utils.findRequiredView(source, R.id.season_ticket, "field 'seasonTicket'");
    target.chargeBike = Utils.findRequiredView(source, R.id.charge_the_bike, "field 'chargeBike'");
    target.chargePhone = Utils.findRequiredView(source, R.id.charge_my_phone, "field 'chargePhone'");
    target.moneyIncorrect = Utils.findRequiredView(source, R.id.money_incorrect, "field 'moneyIncorrect'");
    target.tipoff = Utils.findRequiredView(source, R.id.tipoff, "field 'tipoff'");
    target.failure = Utils.findRequiredView(source, R.id.failure, "field 'failure'");
    target.help = Utils.findRequiredView(source, R.id.help, "field 'help'");
    target.searchLocation = Utils.findRequiredView(source, R.id.searchLocation, "field 'searchLocation'");
    target.feedback = Utils.findRequiredView(source, R.id.feedback, "field 'feedback'");
  }

  @CallSuper
  @Override
  public void unbind() {
    // The local copy is checked first, so a second unbind fails with IllegalStateException instead
    // of touching an already cleared target.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.seasonTicket = null;
    target.chargeBike = null;
    target.chargePhone = null;
    target.moneyIncorrect = null;
    target.tipoff = null;
    target.failure = null;
    target.help = null;
    target.searchLocation = null;
    target.feedback = null;

    this.target = null;
  }
}
