/*
 * Binds the views of a BluetoothUnlockActivity into its fields and later clears them. The
 * constructor looks up each required view by id in the given source view and casts it to the
 * field's type. unbind sets every one of those fields to null and drops the target, so it must
 * follow the constructor and can succeed only once.
 */
package com.renladex.bike.ui.unlock;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class BluetoothUnlockActivity_ViewBinding<T extends BluetoothUnlockActivity> implements Unbinder {
  protected T target;

  @UiThread public BluetoothUnlockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has a different type, and the
    // quoted field text names the field in that error.
    target.ivSuccess = Utils.findRequiredViewAsType(source, R.id.iv_success, "field 'ivSuccess'", ImageView.class);
    target.vsState = Utils.findRequiredViewAsType(source, R.id.vs_state, "field 'vsState'", ViewSwitcher.class);
    target.ivAnim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'ivAnim'", ImageView.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.unlock_progress, "field 'progressBar'", ProgressBar.class);
    target.mSDVAd = Utils.findRequiredViewAsType(source, R.id.sdvAd, "field 'mSDVAd'", SimpleDraweeView.class);
    target.mLLBikeCode = Utils.findRequiredViewAsType(source, R.id.llBikeCode, "field 'mLLBikeCode'", LinearLayout.class);
    // tvBikeCode and mTVBikeCode are separate fields bound to two different ids, tv_bikecode and
    // tvBikeCode.
    target.mTVBikeCode = Utils.findRequiredViewAsType(source, R.id.tvBikeCode, "field 'mTVBikeCode'", TextView.class);
  }

  @Override @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivSuccess = null;
    target.vsState = null;
    target.ivAnim = null;
    target.tvState = null;
    target.tvBikeCode = null;
    target.progressBar = null;
    target.mSDVAd = null;
    target.mLLBikeCode = null;
    target.mTVBikeCode = null;

    // Cleared last, so the null check above catches any later call.
    this.target = null;
  }
}
