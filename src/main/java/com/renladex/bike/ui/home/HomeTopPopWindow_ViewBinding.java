/*
 * Wires a HomeTopPopWindow's view fields to views found in a source view and hooks the close
 * control to the target's close method. The constructor does the lookups and sets the listener,
 * and unbind undoes both. Butter Knife's required-view lookups throw if an id is absent, so the
 * layout must contain both ids.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binds the panel container and the close button; a click on the close button calls close().
 */
public class HomeTopPopWindow_ViewBinding<T extends HomeTopPopWindow> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can still detach the click listener after the target's own field has been
   * nulled.
   */
  private View tvColseView;

  @UiThread
  public HomeTopPopWindow_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'mViewSwitcher'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_colse, "field 'tvClose' and method 'close'");
    target.tvClose = Utils.castView(view, R.id.tv_colse, "field 'tvClose'", View.class);
    tvColseView = view;
    // The debouncing listener filters rapid repeat clicks, so a quick double tap does not call
    // close() twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mViewSwitcher = null;
    target.tvClose = null;

    tvColseView.setOnClickListener(null);
    tvColseView = null;

    this.target = null;
  }
}
