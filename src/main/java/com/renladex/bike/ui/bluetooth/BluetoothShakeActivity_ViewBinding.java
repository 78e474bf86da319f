/*
 * Binds the views of the shake screen's layout into fields of a BluetoothShakeActivity and routes
 * clicks on three views to its handler methods. The constructor looks up each view by id under
 * source and attaches a debouncing click listener to the clickable ones, keeping them in private
 * fields. unbind reverses this: it nulls the target's fields, detaches the listeners and drops the
 * target. It is meant to be called once per binding, and a second call throws.
 */
package com.renladex.bike.ui.bluetooth;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class BluetoothShakeActivity_ViewBinding<T extends BluetoothShakeActivity> implements Unbinder {
  /**
   * The bound activity. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind can detach the listener that calls shakeNoeResponse.
   */
  private View view2131624169;

  private View view2131624176;

  private View view2131624177;

  @UiThread
  public BluetoothShakeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the id is missing from source or the view
    // has another type. The quoted text names the member in that error.
    target.sdGif = Utils.findRequiredViewAsType(source, R.id.sd_gif, "field 'sdGif'", SimpleDraweeView.class);
    target.llShake = Utils.findRequiredViewAsType(source, R.id.ll_shake, "field 'llShake'", LinearLayout.class);
    target.shakeTop = Utils.findRequiredViewAsType(source, R.id.iv_top, "field 'shakeTop'", ImageView.class);
    target.shakeBottom = Utils.findRequiredViewAsType(source, R.id.iv_bottom, "field 'shakeBottom'", ImageView.class);
    target.ivShakeFull = Utils.findRequiredViewAsType(source, R.id.iv_bluetooth_shake_full, "field 'ivShakeFull'", ImageView.class);
    target.rlShakeAni = Utils.findRequiredView(source, R.id.rl_shake_ani, "field 'rlShakeAni'");
    // This view is both the field shakeNoneResponse and the click target for shakeNoeResponse, so
    // it is stored in two places.
    view = Utils.findRequiredView(source, R.id.tv_shake_none_response, "field 'shakeNoneResponse' and method 'shakeNoeResponse'");
    target.shakeNoneResponse = view;
    view2131624169 = view;
    // The listener captures the final target, so clicks go to the activity passed in here and not
    // to the field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shakeNoeResponse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_input_bikecode, "method 'onClickInputBikeCode'");
    view2131624176 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInputBikeCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_find_bluetooth_self, "method 'onClickFindBluetoothSelf'");
    view2131624177 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFindBluetoothSelf();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since the view fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sdGif = null;
    target.llShake = null;
    target.shakeTop = null;
    target.shakeBottom = null;
    target.ivShakeFull = null;
    target.rlShakeAni = null;
    target.shakeNoneResponse = null;

    // Clearing listeners drops the anonymous listeners, each of which holds the activity, so the
    // views no longer keep it reachable.
    view2131624169.setOnClickListener(null);
    view2131624169 = null;
    view2131624176.setOnClickListener(null);
    view2131624176 = null;
    view2131624177.setOnClickListener(null);
    view2131624177 = null;

    this.target = null;
  }
}
