package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binder for AuthFragment (missing from the first commit, written in the generated form): binds
 * the name and identity inputs, the tip and the passport link from the fragment's root view.
 */
public class AuthFragment_ViewBinding<T extends AuthFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AuthFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.etRealName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etRealName'", EditText.class);
    target.etIdentifyCard = Utils.findRequiredViewAsType(source, R.id.et_identity, "field 'etIdentifyCard'", EditText.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.mTVPassportAuth = Utils.findRequiredViewAsType(source, R.id.tvPassportAuth, "field 'mTVPassportAuth'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etRealName = null;
    target.etIdentifyCard = null;
    target.tvTip = null;
    target.mTVPassportAuth = null;

    this.target = null;
  }
}
