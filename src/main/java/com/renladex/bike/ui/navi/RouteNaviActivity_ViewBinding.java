/*
 * Binds a RouteNaviActivity's navigation view, compass image and navigation bar from the source
 * view, and sends clicks on the compass to the activity. The constructor must run on the UI
 * thread. Unbind clears the three fields, detaches the listener and then forgets the target, so
 * any later unbind throws.
 */
package com.renladex.bike.ui.navi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.amap.api.navi.AMapNaviView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

/**
 * Binder for RouteNaviActivity (missing from the first commit, written in the generated form):
 * binds the navigation view, the compass and the title bar, and routes compass clicks to
 * onClickNaviCompassIntroLayout.
 */
public class RouteNaviActivity_ViewBinding<T extends RouteNaviActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the compass view separately so its listener can still be removed after the activity's
   * field is nulled.
   */
  private View naviCompassView;

  @UiThread
  public RouteNaviActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mAMapNaviView = Utils.findRequiredViewAsType(source, R.id.navi_view, "field 'mAMapNaviView'", AMapNaviView.class);
    // One lookup serves both the field and the click handler; castView then checks that it is an
    // ImageView.
    view = Utils.findRequiredView(source, R.id.navi_compass, "field 'ivNaviCompass' and method 'onClickNaviCompassIntroLayout'");
    target.ivNaviCompass = Utils.castView(view, R.id.navi_compass, "field 'ivNaviCompass'", ImageView.class);
    naviCompassView = view;
    // Clicks in quick succession are filtered by the debouncing listener before they reach the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNaviCompassIntroLayout();
      }
    });
    target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mAMapNaviView = null;
    target.ivNaviCompass = null;
    target.navigationBar = null;

    naviCompassView.setOnClickListener(null);
    naviCompassView = null;

    this.target = null;
  }
}
