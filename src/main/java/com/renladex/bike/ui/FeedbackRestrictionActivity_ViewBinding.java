/*
 * Binds the activity's picker layout, character edit text and tip TextView from a source view
 * tree, and clears them again on unbind. The constructor looks up each view by id and type; the
 * quoted field name is the one reported if a view is missing or of the wrong type. unbind nulls
 * the three fields and the stored target.
 */
package com.renladex.bike.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;

public class FeedbackRestrictionActivity_ViewBinding<T extends FeedbackRestrictionActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks bindings that are already
   * cleared.
   */
  protected T target;

  @UiThread
  public FeedbackRestrictionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.pickPictureLayout = Utils.findRequiredViewAsType(source, R.id.layout_pick_pic, "field 'pickPictureLayout'", PickPictureLayout.class);
    target.characterEditext = Utils.findRequiredViewAsType(source, R.id.character_editext, "field 'characterEditext'", CharacterEditext.class);
    target.tvFeedbackRestriTips = Utils.findRequiredViewAsType(source, R.id.tv_feedback_restriction, "field 'tvFeedbackRestriTips'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds a null target and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pickPictureLayout = null;
    target.characterEditext = null;
    target.tvFeedbackRestriTips = null;

    this.target = null;
  }
}
