/*
 * Binds ShareDialog's two WeChat buttons to its click handlers and undoes that binding in unbind.
 * The constructor finds each view, throwing with the named method in the message if the id is
 * missing. It wraps each handler in a DebouncingOnClickListener so that clicks arriving in quick
 * succession are dropped.
 */
package com.renladex.bike.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class ShareDialog_ViewBinding<T extends ShareDialog> implements Unbinder {
  protected T target;

  private View wechatView;

  private View wechatMomentsView;

  @UiThread
  public ShareDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    wechatView = view = Utils.findRequiredView(source, R.id.wechat, "method 'onClickweChatSession'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickweChatSession(clickedView);
      }
    });

    wechatMomentsView = view = Utils.findRequiredView(source, R.id.wechatmoments, "method 'onClickweChatTimeLine'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickweChatTimeLine(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listeners and dropping the references stops the views from keeping the dialog
    // reachable.
    wechatView.setOnClickListener(null);
    wechatView = null;

    wechatMomentsView.setOnClickListener(null);
    wechatMomentsView = null;

    target = null;
  }
}
