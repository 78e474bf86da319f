/*
 * Connects ReportFailureActivity's views, click handlers and two resource values for ButterKnife.
 * The constructor looks up each view under source, throwing with the quoted name if one is missing
 * or of the wrong type. It attaches debouncing listeners: scan and rescan both call onClickScan,
 * the bottom button calls onClickBtnBottom with the clicked view, and the phone icon calls
 * onClickPhone. It then copies a color and a span text size from resources into the target. unbind
 * nulls the views and listeners and marks the binding cleared.
 */
package com.renladex.bike.ui.report;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.lujun.androidtagview.TagContainerLayout;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;

public class ReportFailureActivity_ViewBinding<T extends ReportFailureActivity> implements Unbinder {
  /**
   * Null only after unbind has run, which is what the guard in unbind checks.
   */
  protected T target;

  /**
   * These four clickable views are kept solely so unbind can detach their listeners; ivPhone has
   * no field on the activity at all.
   */
  private View tvScanView;

  private View tvRescanView;

  private View btnBottomView;

  private View ivPhoneView;

  @UiThread
  public ReportFailureActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    View view;
    // The same view is both stored in a field and given a listener, so it is found once and then
    // cast, and the error text names both uses.
    view = Utils.findRequiredView(source, R.id.tv_scan, "field 'tvScan' and method 'onClickScan'");
    target.tvScan = Utils.castView(view, R.id.tv_scan, "field 'tvScan'", TextView.class);
    tvScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    // Rescan goes through the same onClickScan handler as the first scan.
    view = Utils.findRequiredView(source, R.id.tv_re_scancode, "field 'tvRescan' and method 'onClickScan'");
    target.tvRescan = Utils.castView(view, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    tvRescanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.scrollContent = Utils.findRequiredViewAsType(source, R.id.scroll_content, "field 'scrollContent'", RelativeLayout.class);
    target.etLabel = Utils.findRequiredViewAsType(source, R.id.et_label, "field 'etLabel'", EditText.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvCustomerService = Utils.findRequiredViewAsType(source, R.id.customer_service, "field 'tvCustomerService'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_bottom, "field 'btnBottom' and method 'onClickBtnBottom'");
    target.btnBottom = Utils.castView(view, R.id.btn_bottom, "field 'btnBottom'", TextView.class);
    btnBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only this handler receives the clicked view; the others take no arguments.
        target.onClickBtnBottom(p0);
      }
    });
    target.tvExtraInfo = Utils.findRequiredViewAsType(source, R.id.tv_extra_info, "field 'tvExtraInfo'", TextView.class);
    target.mGVFailure = Utils.findRequiredViewAsType(source, R.id.gvFailure, "field 'mGVFailure'", ExpandableHeightGridView.class);
    target.mIVBike = Utils.findRequiredViewAsType(source, R.id.ivBike, "field 'mIVBike'", ImageView.class);
    target.mTCLTags = Utils.findRequiredViewAsType(source, R.id.tclTags, "field 'mTCLTags'", TagContainerLayout.class);
    target.mTVSelectFailureType = Utils.findRequiredViewAsType(source, R.id.tvSelectFailureType, "field 'mTVSelectFailureType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivPhone, "method 'onClickPhone'");
    ivPhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPhone();
      }
    });
    // Resource values are read once, at bind time, from the context of the source view.
    Context context = source.getContext();
    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    // ContextCompat.getColor resolves the color in a way that works across API levels.
    target.spanColor = ContextCompat.getColor(context, R.color.yellow_1);
    // getDimensionPixelSize converts the dimension to a whole number of pixels for span use.
    target.spanSize = res.getDimensionPixelSize(R.dimen.report_bike_failure_span_text_size);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // spanColor and spanSize are plain ints and keep their values after unbind.
    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvRescan = null;
    target.scrollContent = null;
    target.etLabel = null;
    target.tvCharacter = null;
    target.tvCustomerService = null;
    target.btnBottom = null;
    target.tvExtraInfo = null;
    target.mGVFailure = null;
    target.mIVBike = null;
    target.mTCLTags = null;
    target.mTVSelectFailureType = null;

    // Each anonymous listener holds target, so clearing them drops those references to the
    // activity.
    tvScanView.setOnClickListener(null);
    tvScanView = null;
    tvRescanView.setOnClickListener(null);
    tvRescanView = null;
    btnBottomView.setOnClickListener(null);
    btnBottomView = null;
    ivPhoneView.setOnClickListener(null);
    ivPhoneView = null;

    // Cleared last, so any later unbind call hits the guard above.
    this.target = null;
  }
}
