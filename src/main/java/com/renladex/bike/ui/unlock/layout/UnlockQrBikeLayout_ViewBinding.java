/*
 * ButterKnife binding for the QR unlock layout: the constructor resolves each view by id from the
 * source and the re-unlock string from the source view's resources, and unbind clears the view
 * fields and releases the target.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class UnlockQrBikeLayout_ViewBinding<T extends UnlockQrBikeLayout> implements Unbinder {
  /**
   * Null after unbind; unbind checks it to reject a second call.
   */
  protected T target;

  @UiThread public UnlockQrBikeLayout_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing or the
    // view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.llloginsdk_nav_title, "field 'tvTitle'", TextView.class);
    target.viewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.ivProgress = Utils.findRequiredViewAsType(source, R.id.iv_progress, "field 'ivProgress'", ImageView.class);
    target.ivProgressBike = Utils.findRequiredViewAsType(source, R.id.iv_progress_bike, "field 'ivProgressBike'", ImageView.class);
    target.unlockStatus = Utils.findRequiredViewAsType(source, R.id.unlock_status, "field 'unlockStatus'", TextView.class);
    target.unlockSuccessCount = Utils.findRequiredViewAsType(source, R.id.unlock_success_count_today, "field 'unlockSuccessCount'", TextView.class);
    target.unlockIntroTitle = Utils.findRequiredViewAsType(source, R.id.unlock_intro_title, "field 'unlockIntroTitle'", TextView.class);
    target.unlockIntroBody = Utils.findRequiredViewAsType(source, R.id.unlock_intro_body, "field 'unlockIntroBody'", TextView.class);

    // The string comes from the source view's resources, so it follows that view's configuration.
    Resources res = source.getResources();
    target.reunlock = res.getString(R.string.shake_bike_to_re_unlock);
  }

  /**
   * Overrides must call super; a second call throws.
   */
  @Override @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only the view fields are cleared; the bound string stays on the target.
    target.tvTitle = null;
    target.viewSwitcher = null;
    target.ivProgress = null;
    target.ivProgressBike = null;
    target.unlockStatus = null;
    target.unlockSuccessCount = null;
    target.unlockIntroTitle = null;
    target.unlockIntroBody = null;

    this.target = null;
  }
}
