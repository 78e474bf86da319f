/*
 * Binds the invitation tip TextView and connects the wechatmoments and wechat views to the
 * activity's two click methods. Each listener is a DebouncingOnClickListener, which ignores a
 * click that arrives right after another one is handled, so a double tap does not share twice. The
 * two views are kept in fields so that unbind can detach their listeners. unbind then nulls the
 * target and throws if called again.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class InviteActivity_ViewBinding<T extends InviteActivity> implements Unbinder {
  protected T target;

  private View wechatmomentsView;
  private View wechatView;

  @UiThread
  public InviteActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.mTVInvitationTip = Utils.findRequiredViewAsType(source, R.id.tvInvitationTip, "field 'mTVInvitationTip'", TextView.class);
    View view;
    // The description string names the click method that is reported if this view is missing from
    // the layout.
    view = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickWechat'");
    wechatmomentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWechat();
      }
    });
    view = Utils.findRequiredView(source, R.id.wechat, "method 'onClickWechatMoments'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWechatMoments();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTVInvitationTip = null;

    // The listeners are detached before the references are dropped, so the views no longer call
    // into the activity after unbinding.
    wechatmomentsView.setOnClickListener(null);
    wechatmomentsView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;

    this.target = null;
  }
}
