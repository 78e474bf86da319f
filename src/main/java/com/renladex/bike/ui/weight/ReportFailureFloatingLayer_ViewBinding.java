/*
 * Binds the four view fields of a ReportFailureFloatingLayer to children of a source view by id,
 * failing when a view is missing or of the wrong type. unbind clears those fields again. The
 * instance remembers its target, so unbind can succeed only once.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ReportFailureFloatingLayer_ViewBinding<T extends ReportFailureFloatingLayer> implements Unbinder {
  protected T target;

  @UiThread
  public ReportFailureFloatingLayer_ViewBinding(T target, View source) {
    this.target = target;

    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.grid_layout, "field 'gridLayout'", GridLayout.class);
    target.canBillingIntro = Utils.findRequiredViewAsType(source, R.id.can_billing_intro, "field 'canBillingIntro'", TextView.class);
    target.pickPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_pick_pic, "field 'pickPictureLayout'", PickPictureLayout.class);
    target.triangle = Utils.findRequiredView(source, R.id.triangle, "field 'triangle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws, instead of silently clearing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gridLayout = null;
    target.canBillingIntro = null;
    target.pickPictureLayout = null;
    target.triangle = null;

    this.target = null;
  }
}
