/*
 * Binds a JourneyActivity's list, empty view and hint text from the source view and clears them in
 * unbind. A second unbind throws IllegalStateException.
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

/**
 * Binds the journey list and its empty hint.
 */
public class JourneyActivity_ViewBinding<T extends JourneyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public JourneyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.x_recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
    // The empty view is taken as a plain View; only the list and tv_hint are type-checked.
    target.tvEmpty = Utils.findRequiredView(source, R.id.empty, "field 'tvEmpty'");
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.tvEmpty = null;
    target.tvHint = null;

    this.target = null;
  }
}
