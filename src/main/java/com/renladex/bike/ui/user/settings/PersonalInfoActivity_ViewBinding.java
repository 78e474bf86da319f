/*
 * Connects PersonalInfoActivity's view fields and click handlers to its inflated layout, and
 * undoes that connection on unbind. The constructor finds each required view and casts it to its
 * field type. For the four clickable views, it keeps a reference so unbind can remove the listener
 * later. Each listener is a DebouncingOnClickListener that forwards to the matching activity
 * method, so quick repeated taps run a handler once.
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
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalInfoActivity_ViewBinding<T extends PersonalInfoActivity> implements Unbinder {
  protected T target;

  private View view2131624324;

  private View view2131624326;

  private View view2131624329;

  private View view2131624332;

  @UiThread
  public PersonalInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing or wrongly typed view fails here with an exception naming the field and method, so
    // layout ids and field types must stay in step.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'onClickAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", SimpleDraweeView.class);
    view2131624324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAvatar(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.nick_name, "field 'tvNickName' and method 'onClickNickname'");
    target.tvNickName = Utils.castView(view, R.id.nick_name, "field 'tvNickName'", TextView.class);
    view2131624326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNickname(p0);
      }
    });
    // Display-only views get no listener and therefore no stored view reference.
    target.tvMobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'tvMobile'", TextView.class);
    target.tvRealNameAuthenticated = Utils.findRequiredViewAsType(source, R.id.real_name_authenticated, "field 'tvRealNameAuthenticated'", TextView.class);
    view = Utils.findRequiredView(source, R.id.real_name_not_authenticated, "field 'tvRealNameNotAuthenticated' and method 'onClickRealNameNotAuthenticated'");
    target.tvRealNameNotAuthenticated = Utils.castView(view, R.id.real_name_not_authenticated, "field 'tvRealNameNotAuthenticated'", TextView.class);
    view2131624329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRealNameNotAuthenticated(p0);
      }
    });
    // Only a click handler is bound here; the activity holds no field for this view.
    view = Utils.findRequiredView(source, R.id.change_password, "method 'onClickChangePassword'");
    view2131624332 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickChangePassword(p0);
      }
    });
  }

  /**
   * Nulls every view field on the activity and detaches all four listeners. A second call throws
   * IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.tvNickName = null;
    target.tvMobile = null;
    target.tvRealNameAuthenticated = null;
    target.tvRealNameNotAuthenticated = null;

    view2131624324.setOnClickListener(null);
    view2131624324 = null;
    view2131624326.setOnClickListener(null);
    view2131624326 = null;
    view2131624329.setOnClickListener(null);
    view2131624329 = null;
    view2131624332.setOnClickListener(null);
    view2131624332 = null;

    this.target = null;
  }
}
