/*
 * Wires SettingsAppealActivity to its layout. The constructor looks up the three views by id,
 * stores them in the activity's fields and routes bottom-button clicks to onClickBtnBottom, and
 * unbind reverses all of it. The Utils lookups throw when an id is missing or has the wrong view
 * type, and name the field in the message.
 */
package com.renladex.bike.ui.user.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class SettingsAppealActivity_ViewBinding<T extends SettingsAppealActivity> implements Unbinder {
  protected T target;

  private View btnBottomView;

  @UiThread
  public SettingsAppealActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    btnBottomView = view;
    // DebouncingOnClickListener drops further clicks until the next frame, so rapid repeat taps
    // reach onClickBtnBottom once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etLabel = null;
    target.tvCharacter = null;
    target.btnBottom = null;

    btnBottomView.setOnClickListener(null);
    btnBottomView = null;

    this.target = null;
  }
}
