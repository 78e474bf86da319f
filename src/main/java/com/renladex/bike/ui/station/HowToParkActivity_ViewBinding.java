/*
 * Fills HowToParkActivity's tab strip and pager fields from the inflated layout when
 * ButterKnife.bind runs in onCreate, and nulls them again on unbind.
 */
package com.renladex.bike.ui.station;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class HowToParkActivity_ViewBinding<T extends HowToParkActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HowToParkActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTLTitles = Utils.findRequiredViewAsType(source, R.id.tlTitles, "field 'mTLTitles'", TabLayout.class);
    target.mVPContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'mVPContent'", ViewPager.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTLTitles = null;
    target.mVPContent = null;

    this.target = null;
  }
}
