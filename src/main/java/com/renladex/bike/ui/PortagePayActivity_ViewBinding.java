/*
 * Binds the views of PortagePayActivity to their fields and clears them again. The constructor
 * looks up each layout id in the source view and assigns it with the expected type, so a missing
 * id or wrong type fails while the activity is being bound. unbind() sets every bound field back
 * to null and then drops the target, so a second call throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.PayView;

/**
 * The type parameter lets a subclass of PortagePayActivity reuse these bindings, since only the
 * declared fields are assigned.
 */
public class PortagePayActivity_ViewBinding<T extends PortagePayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PortagePayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup passes the field name so that a failure message names the field whose view is
    // missing.
    target.btnBottom = Utils.findRequiredViewAsType(source, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    target.tvRechargeTips = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tips, "field 'tvRechargeTips'", TextView.class);
    target.payview = Utils.findRequiredViewAsType(source, R.id.payview, "field 'payview'", PayView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tvPhoneNumber, "field 'tvPhoneNumber'", TextView.class);
    target.mLLResearch = Utils.findRequiredViewAsType(source, R.id.llResearch, "field 'mLLResearch'", LinearLayout.class);
    target.mTVResearchTitle = Utils.findRequiredViewAsType(source, R.id.tvResearchTitle, "field 'mTVResearchTitle'", TextView.class);
    target.mCBResearch1 = Utils.findRequiredViewAsType(source, R.id.cbResearch1, "field 'mCBResearch1'", CheckBox.class);
    target.mCBResearch2 = Utils.findRequiredViewAsType(source, R.id.cbResearch2, "field 'mCBResearch2'", CheckBox.class);
    target.mCBResearch3 = Utils.findRequiredViewAsType(source, R.id.cbResearch3, "field 'mCBResearch3'", CheckBox.class);
    target.mIVJoinResearch = Utils.findRequiredViewAsType(source, R.id.ivJoinResearch, "field 'mIVJoinResearch'", ImageView.class);
    target.mTVOriginAmount = Utils.findRequiredViewAsType(source, R.id.tv_origin_amount, "field 'mTVOriginAmount'", TextView.class);
    target.mTVWarmTips = Utils.findRequiredViewAsType(source, R.id.tvWarmTips, "field 'mTVWarmTips'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Once target is nulled at the end of unbind(), this check makes any later call fail instead
    // of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.tvAmount = null;
    target.tvRechargeTips = null;
    target.payview = null;
    target.tvPhoneNumber = null;
    target.mLLResearch = null;
    target.mTVResearchTitle = null;
    target.mCBResearch1 = null;
    target.mCBResearch2 = null;
    target.mCBResearch3 = null;
    target.mIVJoinResearch = null;
    target.mTVOriginAmount = null;
    target.mTVWarmTips = null;

    // Dropping the reference lets the activity be garbage-collected even if this binding object is
    // still held.
    this.target = null;
  }
}
