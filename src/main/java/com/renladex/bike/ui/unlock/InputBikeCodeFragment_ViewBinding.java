/*
 * Binds resources to InputBikeCodeFragment by setting please_input_bike_code from string resources
 * at construction; unbind only drops the target reference.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.renladex.bike.R;

public class InputBikeCodeFragment_ViewBinding<T extends InputBikeCodeFragment> implements Unbinder {
  protected T target;

  @Deprecated
  @UiThread
  public InputBikeCodeFragment_ViewBinding(T target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public InputBikeCodeFragment_ViewBinding(T target, Context context) {
    this.target = target;

      target.please_input_bike_code = context.getResources().getString(R.string.please_input_bikecode_10);
   }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
