/*
 * Looks up seven required views in the given root view, casts each to its widget type and stores
 * it in the matching field of the target activity. unbind later sets those same fields to null and
 * drops the target, so the activity no longer holds its views. The constructor must run first, and
 * unbind can succeed only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class ApplyDrawbackActivity_ViewBinding<T extends ApplyDrawbackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ApplyDrawbackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // If an id is missing from the layout, or its view is not of the requested type, the lookup
    // throws an exception naming the field, so binding stops at that field.
    target.mTVBikeNO = Utils.findRequiredViewAsType(source, R.id.tvBikeNO, "field 'mTVBikeNO'", TextView.class);
    target.mTVOrderNO = Utils.findRequiredViewAsType(source, R.id.tvOrderNO, "field 'mTVOrderNO'", TextView.class);
    target.mPPLPhoto = Utils.findRequiredViewAsType(source, R.id.pplPhoto, "field 'mPPLPhoto'", PickPictureLayout.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'mTVCommit'", TextView.class);
    target.mTVPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'mTVPhoneNumber'", TextView.class);
    target.mETRemark = Utils.findRequiredViewAsType(source, R.id.etRemark, "field 'mETRemark'", CharacterEditext.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field 'mLLCallService'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws here rather than clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVBikeNO = null;
    target.mTVOrderNO = null;
    target.mPPLPhoto = null;
    target.mTVCommit = null;
    target.mTVPhoneNumber = null;
    target.mETRemark = null;
    target.mLLCallService = null;

    this.target = null;
  }
}
