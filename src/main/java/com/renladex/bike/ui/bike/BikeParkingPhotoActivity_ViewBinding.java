/*
 * Fills BikeParkingPhotoActivity's comment text, like button and photo view from a source view.
 * Like-button clicks go through a debouncing listener to onClickLikeParkingPhoto, with the clicked
 * view passed along. unbind clears the fields and the listener, and it can run only once.
 */
package com.renladex.bike.ui.bike;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renladex.bike.R;

import me.relex.photodraweeview.PhotoDraweeView;

public class BikeParkingPhotoActivity_ViewBinding<T extends BikeParkingPhotoActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the like button's listener after the field has been nulled.
   */
  private View view2131624152;

  @UiThread
  public BikeParkingPhotoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvComment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tvComment'", TextView.class);
    // The like button is looked up once as a plain View. castView then types it, so the same
    // instance is both the field and the click source.
    view = Utils.findRequiredView(source, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto' and method 'onClickLikeParkingPhoto'");
    target.tvLikeParkingPhoto = Utils.castView(view, R.id.btn_like_parking_photo, "field 'tvLikeParkingPhoto'", TextView.class);
    view2131624152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeParkingPhoto(p0);
      }
    });
    target.photoDraweeView = Utils.findRequiredViewAsType(source, R.id.parking_photo, "field 'photoDraweeView'", PhotoDraweeView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvComment = null;
    target.tvLikeParkingPhoto = null;
    target.photoDraweeView = null;

    view2131624152.setOnClickListener(null);
    view2131624152 = null;

    // Clearing target marks these bindings as released.
    this.target = null;
  }
}
