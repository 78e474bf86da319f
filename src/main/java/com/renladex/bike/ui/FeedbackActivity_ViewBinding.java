/*
 * Binds the eight view fields FeedbackActivity declares with @BindView to views found by id in a
 * source view, and nulls them all on unbind. FeedbackActivity's ButterKnife.bind call in onCreate,
 * made after setContentView, is what creates this binding, so that layout must contain every id;
 * findRequiredViewAsType throws otherwise. Unbind clears target last, so a second call hits the
 * null check and throws.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FeedbackActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The field name in each message identifies which binding failed when a view is absent.
    target.rg_report_reason = Utils.findRequiredViewAsType(source, R.id.rg_report_reason, "field 'rg_report_reason'", RadioGroup.class);
    target.etLable = Utils.findRequiredViewAsType(source, R.id.et_lable, "field 'etLable'", EditText.class);
    target.btnReport = Utils.findRequiredViewAsType(source, R.id.btn_report, "field 'btnReport'", Button.class);
    target.tvCharacter = Utils.findRequiredViewAsType(source, R.id.tv_character, "field 'tvCharacter'", TextView.class);
    target.tvBikeCode = Utils.findRequiredViewAsType(source, R.id.tv_bikecode, "field 'tvBikeCode'", TextView.class);
    target.tvexplain = Utils.findRequiredViewAsType(source, R.id.tv_explain, "field 'tvexplain'", TextView.class);
    target.tvBreakTitle = Utils.findRequiredViewAsType(source, R.id.tv_break, "field 'tvBreakTitle'", TextView.class);
    target.tvCustomServiceTel = Utils.findRequiredViewAsType(source, R.id.tv_custom_service_tel, "field 'tvCustomServiceTel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rg_report_reason = null;
    target.etLable = null;
    target.btnReport = null;
    target.tvCharacter = null;
    target.tvBikeCode = null;
    target.tvexplain = null;
    target.tvBreakTitle = null;
    target.tvCustomServiceTel = null;

    this.target = null;
  }
}
