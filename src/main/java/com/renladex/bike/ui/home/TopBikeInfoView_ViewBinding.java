/*
 * A binder for TopBikeInfoView. The constructor fills the price, time-left and bell fields from
 * required views under source. unbind clears them and the target, and a second unbind throws
 * IllegalStateException.
 */
package com.renladex.bike.ui.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class TopBikeInfoView_ViewBinding<T extends TopBikeInfoView> implements Unbinder {
  protected T target;

  @UiThread
  public TopBikeInfoView_ViewBinding(T target, View source) {
    this.target = target;

    // A missing tvPrice, tvLeftTime or ivBell id, or a view of another type, throws here, so the
    // bell setup in TopBikeInfoView can rely on mIVBell.
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'mTVPrice'", TextView.class);
    target.mTVLeftTime = Utils.findRequiredViewAsType(source, R.id.tvLeftTime, "field 'mTVLeftTime'", TextView.class);
    target.mIVBell = Utils.findRequiredViewAsType(source, R.id.ivBell, "field 'mIVBell'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVPrice = null;
    target.mTVLeftTime = null;
    target.mIVBell = null;

    this.target = null;
  }
}
