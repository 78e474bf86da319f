/*
 * Connects SettingsActivity's logout button field and six click handlers to the inflated layout,
 * then undoes it on unbind. Each clickable view is looked up as required and stored in its own
 * field. It is then given a DebouncingOnClickListener that forwards to the matching onClick
 * method, and the stored references let unbind detach every listener. The logout button is bound
 * only as a field, because its listener is set in the activity's onCreate.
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

public class SettingsActivity_ViewBinding<T extends SettingsActivity> implements Unbinder {
  protected T target;

  private View view2131624365;

  private View view2131624366;

  private View view2131624367;

  private View view2131624368;

  private View view2131624369;

  private View view2131624370;

  @UiThread
  public SettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming btnLogout if the layout lacks that view or it is not a TextView.
    target.btnLogout = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'btnLogout'", TextView.class);
    // For this view and the five after it, only a click handler is bound; the activity keeps no
    // fields for them.
    view = Utils.findRequiredView(source, R.id.personal_info, "method 'onClickPersonalInfo'");
    view2131624365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPersonalInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onClickFeedback'");
    view2131624366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFeedback(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.appeal, "method 'onClickAppeal'");
    view2131624367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAppeal(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.report_limited_road, "method 'onClickReportLimitedRoad'");
    view2131624368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReportLimitedRoad(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_cache, "method 'onClickClearCache'");
    view2131624369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearCache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.about, "method 'onClickAbout'");
    view2131624370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout(p0);
      }
    });
  }

  /**
   * Nulls btnLogout, detaches all six listeners and drops the target; a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLogout = null;

    view2131624365.setOnClickListener(null);
    view2131624365 = null;
    view2131624366.setOnClickListener(null);
    view2131624366 = null;
    view2131624367.setOnClickListener(null);
    view2131624367 = null;
    view2131624368.setOnClickListener(null);
    view2131624368 = null;
    view2131624369.setOnClickListener(null);
    view2131624369 = null;
    view2131624370.setOnClickListener(null);
    view2131624370 = null;

    this.target = null;
  }
}
