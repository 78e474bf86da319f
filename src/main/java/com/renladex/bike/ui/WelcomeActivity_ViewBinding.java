/*
 * Binds the welcome screen's views to its annotated fields. The constructor finds each required
 * view by id, checked against its expected type, and assigns it to the target. unbind clears those
 * fields and drops the target, and a second unbind call throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class WelcomeActivity_ViewBinding<T extends WelcomeActivity> implements Unbinder {
	/**
	 * Cleared by unbind, which is how a repeated unbind is detected.
	 */
	protected T target;

	@UiThread
	public WelcomeActivity_ViewBinding(T target, View source) {
		this.target = target;

		// Each lookup fails with the named field in its message if the view is missing or has
		// another type.
		target.mIVDefaultAd = Utils.findRequiredViewAsType(source, R.id.ivDefaultAd, "field 'mIVDefaultAd'", ImageView.class);
		target.mFLFlash = Utils.findRequiredViewAsType(source, R.id.flFlash, "field 'mFLFlash'", FrameLayout.class);
		target.mFLAutoFlash = Utils.findRequiredViewAsType(source, R.id.flAutoFlash, "field 'mFLAutoFlash'", FrameLayout.class);
		target.mSDVFlash = Utils.findRequiredViewAsType(source, R.id.sdvFlash, "field 'mSDVFlash'", SimpleDraweeView.class);
		target.mTVSkipFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipFlash, "field 'mTVSkipFlash'", TextView.class);
		target.mCBAutoFlash = Utils.findRequiredViewAsType(source, R.id.cbAutoFlash, "field 'mCBAutoFlash'", ViewGroup.class);
		target.mTVSkipAutoFlash = Utils.findRequiredViewAsType(source, R.id.tvSkipAutoFlash, "field 'mTVSkipAutoFlash'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// Guards against unbinding twice, since target is nulled at the end.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.mIVDefaultAd = null;
		target.mFLFlash = null;
		target.mFLAutoFlash = null;
		target.mSDVFlash = null;
		target.mTVSkipFlash = null;
		target.mCBAutoFlash = null;
		target.mTVSkipAutoFlash = null;

		this.target = null;
	}
}
