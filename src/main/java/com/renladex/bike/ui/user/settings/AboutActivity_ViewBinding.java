package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

/**
 * Binder for AboutActivity (missing from the first commit, written in the generated form): binds
 * the name line, the customer-service paragraph and the copyright view.
 */
public class AboutActivity_ViewBinding<T extends AboutActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AboutActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvNameIcon = Utils.findRequiredViewAsType(source, R.id.name_and_icon, "field 'tvNameIcon'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.paragraph_4, "field 'tvCustomerService'", TextView.class);
    target.copyright = Utils.findRequiredView(source, R.id.copyright, "field 'copyright'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvNameIcon = null;
    target.tvCustomerService = null;
    target.copyright = null;

    this.target = null;
  }
}
