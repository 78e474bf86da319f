/*
 * Connects ChangeNicknameActivity to its layout. The constructor finds the nickname field and the
 * bottom button, stores them in the activity, and sets a debounced click listener on the button
 * that passes the clicked view to onClickBtnBottom. unbind nulls both fields, removes the listener
 * and clears the target; a second call throws IllegalStateException.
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
import com.bratarel.loginlib.ui.widget.ClearEditText;

public class ChangeNicknameActivity_ViewBinding<T extends ChangeNicknameActivity> implements Unbinder {
  protected T target;

  private View view2131624127;

  @UiThread
  public ChangeNicknameActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.cetChangenickname = Utils.findRequiredViewAsType(source, R.id.cet_changenickname, "field 'cetChangenickname'", ClearEditText.class);
    // The btn_bottom id is looked up once for both the tvConfirm field and the click handler. The
    // cast below requires a TextView.
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'tvConfirm' and method 'onClickBtnBottom'");
    target.tvConfirm = Utils.castView(view, R.id.btn_bottom, "field 'tvConfirm'", TextView.class);
    view2131624127 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnBottom(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, so this check rejects a repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cetChangenickname = null;
    target.tvConfirm = null;

    // Removing the listener drops the button's reference to the anonymous listener, which holds
    // the activity.
    view2131624127.setOnClickListener(null);
    view2131624127 = null;

    this.target = null;
  }
}
