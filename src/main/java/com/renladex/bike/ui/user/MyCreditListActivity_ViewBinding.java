/*
 * Fills the three view fields of MyCreditListActivity by looking up their ids in a source view,
 * and nulls them again on unbind.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MyCreditListActivity_ViewBinding<T extends MyCreditListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MyCreditListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The required lookups fail when an id is missing, using the quoted field text in the error.
    target.rvCredit = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'rvCredit'", XRecyclerView.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rvCredit = null;
    target.tvEmpty = null;
    target.tvServiceTel = null;

    this.target = null;
  }
}
