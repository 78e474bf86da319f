/*
 * Connects a TipOffActivity to its layout. The constructor finds each required view in the source
 * tree, stores it in the activity's fields, and sets debounced click listeners on the scan and
 * rescan views; both listeners call onClickScan. unbind undoes this: it nulls the activity's view
 * fields, detaches both listeners and drops the target. unbind works once after construction, and
 * a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;

public class TipOffActivity_ViewBinding<T extends TipOffActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131624721;

  private View view2131624723;

  @UiThread
  public TipOffActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the quoted field description if the id is missing or the
    // view has another type, so a layout without any of these views fails here at bind time.
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.scanViewSwitcher = Utils.findRequiredViewAsType(source, R.id.viewswitcher, "field 'scanViewSwitcher'", ViewSwitcher.class);
    // One lookup serves both the tvScan field and the onClickScan handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.tv_scan, "field 'tvScan' and method 'onClickScan'");
    target.tvScan = Utils.castView(view, R.id.tv_scan, "field 'tvScan'", TextView.class);
    view2131624721 = view;
    // The debouncing listener stops a quick burst of taps from running onClickScan several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", TextView.class);
    // The rescan view gets the same handler as the scan view, so both lead to onClickScan.
    view = Utils.findRequiredView(source, R.id.tv_re_scancode, "field 'tvRescan' and method 'onClickScan'");
    target.tvRescan = Utils.castView(view, R.id.tv_re_scancode, "field 'tvRescan'", TextView.class);
    view2131624723 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickScan();
      }
    });
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.tvServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_service_tel, "field 'tvServiceTel'", TextView.class);
    target.tvTipOffTip = Utils.findRequiredViewAsType(source, R.id.tv_tipoff_tip, "field 'tvTipOffTip'", TextView.class);
    target.tvTipoffExplain = Utils.findRequiredViewAsType(source, R.id.tv_report_explain, "field 'tvTipoffExplain'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this check rejects a repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvCharacter = null;
    target.scanViewSwitcher = null;
    target.tvScan = null;
    target.tvCode = null;
    target.tvRescan = null;
    target.characterEditext = null;
    target.tvServiceTel = null;
    target.tvTipOffTip = null;
    target.tvTipoffExplain = null;

    // Removing the listeners drops the views' references to the anonymous listeners, which hold
    // the activity through the captured target.
    view2131624721.setOnClickListener(null);
    view2131624721 = null;
    view2131624723.setOnClickListener(null);
    view2131624723 = null;

    this.target = null;
  }
}
