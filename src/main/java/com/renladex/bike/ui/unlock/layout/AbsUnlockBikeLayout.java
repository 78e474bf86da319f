/*
 * Base for the unlock screens: each subclass builds its view tree in initView, which both
 * constructors call, and exposes hooks to show progress, run the bike animation, and show success,
 * a bottom ad and a bike code.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;

public abstract class AbsUnlockBikeLayout extends FrameLayout {

  private View contentView;
  public AbsUnlockBikeLayout(@NonNull Context context) {
    super(context);
    contentView = initView(context, null);
  }

  public AbsUnlockBikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    contentView = initView(context, attrs);
  }

  /**
   * Runs from the superclass constructor, before subclass field initializers, so any field it sets
   * must have no initializer or it is overwritten afterwards.
   */
  protected abstract View initView(Context context, AttributeSet attrs);

  public View getContentView() {
    return contentView;
  }

  public abstract void setProgress(int progress);

  public abstract void startBikeAnimation();

  public abstract void stopBikeAnimation();

  public abstract void displayUnlockSuccess(@NonNull BikeCommandResponse data);

  public abstract void displayBottomAd(Ads ads);

  public abstract void displayBikeCode(String bikeCode);
}
