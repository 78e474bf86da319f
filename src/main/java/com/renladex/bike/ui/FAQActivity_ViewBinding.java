/*
 * Wires an FAQActivity's list, view switcher and error-tip fields to views found by id in a source
 * view, and clears them again on unbind. The constructor must run before those fields are used,
 * and findRequiredViewAsType throws if the layout lacks one of the ids.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FAQActivity_ViewBinding<T extends FAQActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FAQActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mLVContent = Utils.findRequiredViewAsType(source, R.id.lvContent, "field 'mLVContent'", ListView.class);
    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLVContent = null;
    target.mVSContent = null;
    target.mTVErrorTip = null;

    // Clearing target last is what makes a second unbind fail at the null check above.
    this.target = null;
  }
}
