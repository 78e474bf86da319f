/*
 * Wires SettingsFeedbackActivity to its layout. The constructor finds the bottom button and the
 * CharacterEditext by id, stores them in the activity and routes button clicks to
 * onClickBtnBottom. unbind clears both fields and the click listener. The EditText the activity
 * types into is not bound here, because the activity takes it from the widget.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

public class SettingsFeedbackActivity_ViewBinding<T extends SettingsFeedbackActivity> implements Unbinder {
  protected T target;

  private View btnBottomView;

  @UiThread
  public SettingsFeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    btnBottomView = view;
    // Debounced, so repeated taps within one frame lead to a single submit attempt.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
    target.ceAddLable = Utils.findRequiredViewAsType(source, R.id.ce_addlable, "field 'ceAddLable'", CharacterEditext.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnBottom = null;
    target.ceAddLable = null;

    // Removing the listener stops the detached button from calling into the activity.
    btnBottomView.setOnClickListener(null);
    btnBottomView = null;

    this.target = null;
  }
}
