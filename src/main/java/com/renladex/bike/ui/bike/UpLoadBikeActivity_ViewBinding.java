/*
 * Butter Knife binder for UpLoadBikeActivity. The constructor finds each required view in source
 * and stores it on the target, then wraps the submit button in a debouncing listener that calls
 * onClickSubmit. unbind reverses this by nulling the fields and clearing the listener, and it may
 * run only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binder for UpLoadBikeActivity (missing from the first commit, written in the generated form):
 * binds the label input, the photo views and the tip, and routes submit clicks to onClickSubmit.
 */
public class UpLoadBikeActivity_ViewBinding<T extends UpLoadBikeActivity> implements Unbinder {
  protected T target;

  private View btnSubmitView;

  @UiThread
  public UpLoadBikeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type, and names
    // the field in the message.
    target.ceAddLableEditext = Utils.findRequiredViewAsType(source, R.id.cet_add_lable, "field 'ceAddLableEditext'", CharacterEditext.class);
    target.ivTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_take_photo, "field 'ivTakePhoto'", ImageView.class);
    target.bikeImageView = Utils.findRequiredViewAsType(source, R.id.bike_image, "field 'bikeImageView'", SimpleDraweeView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClickSubmit'");
    btnSubmitView = view;
    // DebouncingOnClickListener drops clicks that follow one another too closely, so a quick
    // double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ceAddLableEditext = null;
    target.ivTakePhoto = null;
    target.bikeImageView = null;
    target.tvTip = null;

    // The button is kept in a field so that its listener, which holds the target, can be cleared
    // here.
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    this.target = null;
  }
}
