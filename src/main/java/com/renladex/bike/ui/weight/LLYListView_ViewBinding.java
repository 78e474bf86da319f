/*
 * Binds LLYListView's switcher, pull-to-refresh list and error tip by id when constructed, and
 * sets them back to null in unbind. The required lookups fail with an exception naming the field
 * if a view is missing or of the wrong type.
 */
package com.renladex.bike.ui.weight;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class LLYListView_ViewBinding<T extends LLYListView> implements Unbinder {
  protected T target;

  @UiThread
  public LLYListView_ViewBinding(T target, View source) {
    this.target = target;

    target.mVSContent = Utils.findRequiredViewAsType(source, R.id.vsContent, "field 'mVSContent'", ViewSwitcher.class);
    target.mPTRContent = Utils.findRequiredViewAsType(source, R.id.ptrContent, "field 'mPTRContent'", PullToRefreshListView.class);
    target.mTVErrorTip = Utils.findRequiredViewAsType(source, R.id.tvErrorTip, "field 'mTVErrorTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only one unbind is allowed, because target is cleared at the end, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mVSContent = null;
    target.mPTRContent = null;
    target.mTVErrorTip = null;

    this.target = null;
  }
}
