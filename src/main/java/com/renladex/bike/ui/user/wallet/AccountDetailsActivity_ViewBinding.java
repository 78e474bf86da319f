/*
 * Binds AccountDetailsActivity's radio group, empty view and XRecyclerView by id and clears them
 * in unbind. There are no click handlers, so nothing else needs releasing. The empty view is
 * looked up as a plain View with no type cast.
 */
package com.renladex.bike.ui.user.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class AccountDetailsActivity_ViewBinding<T extends AccountDetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AccountDetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.accountDetailsType = Utils.findRequiredViewAsType(source, R.id.rg_account_details_type, "field 'accountDetailsType'", RadioGroup.class);
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'recyclerView'", XRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.accountDetailsType = null;
    target.tvEmpty = null;
    target.recyclerView = null;

    this.target = null;
  }
}
