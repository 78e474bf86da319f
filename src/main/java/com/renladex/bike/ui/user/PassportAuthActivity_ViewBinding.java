/*
 * Wires nine view fields of a PassportAuthActivity to views looked up by id under a given root
 * view, and clears them again on unbind. The constructor needs the layout already inflated under
 * source; unbind nulls every field and then its own target reference, so the activity is released
 * and a second unbind call throws instead of touching it again.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PassportAuthActivity_ViewBinding<T extends PassportAuthActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PassportAuthActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class; the quoted
    // field name is what the failure message names if the view is missing.
    target.mETName = Utils.findRequiredViewAsType(source, R.id.etName, "field \'mETName\'", EditText.class);
    target.mETId = Utils.findRequiredViewAsType(source, R.id.etId, "field \'mETId\'", EditText.class);
    target.mRLPhoto = Utils.findRequiredViewAsType(source, R.id.rlPhoto, "field \'mRLPhoto\'", RelativeLayout.class);
    target.mSDVPhoto = Utils.findRequiredViewAsType(source, R.id.sdvPassport, "field \'mSDVPhoto\'", SimpleDraweeView.class);
    target.mIVTakePhoto = Utils.findRequiredViewAsType(source, R.id.ivTakePhoto, "field \'mIVTakePhoto\'", ImageView.class);
    target.mTVTakePhoto = Utils.findRequiredViewAsType(source, R.id.tvTakePhoto, "field \'mTVTakePhoto\'", TextView.class);
    target.mTVCommit = Utils.findRequiredViewAsType(source, R.id.btnCommit, "field \'mTVCommit\'", TextView.class);
    target.mLLCallService = Utils.findRequiredViewAsType(source, R.id.llCallService, "field \'mLLCallService\'", LinearLayout.class);
    target.mTVPhone = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field \'mTVPhone\'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails fast with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mETName = null;
    target.mETId = null;
    target.mRLPhoto = null;
    target.mSDVPhoto = null;
    target.mIVTakePhoto = null;
    target.mTVTakePhoto = null;
    target.mTVCommit = null;
    target.mLLCallService = null;
    target.mTVPhone = null;

    // Clearing target last is what makes the guard above catch any later unbind call.
    this.target = null;
  }
}
