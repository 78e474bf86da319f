/*
 * Binds the activity's three layout views to its fields and clears them again;
 * ButterKnife.bind(this) in the activity uses this class.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class MyRideTicketActivity_ViewBinding<T extends MyRideTicketActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyRideTicketActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTLTitles = Utils.findRequiredViewAsType(source, R.id.tlTitles, "field 'mTLTitles'", TabLayout.class);
    target.mVPContent = Utils.findRequiredViewAsType(source, R.id.vpContent, "field 'mVPContent'", ViewPager.class);
    target.mRLRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'mRLRoot'", RelativeLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind fails because target is already cleared; the fields are nulled so the
    // activity no longer holds these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTLTitles = null;
    target.mVPContent = null;
    target.mRLRoot = null;

    this.target = null;
  }
}
