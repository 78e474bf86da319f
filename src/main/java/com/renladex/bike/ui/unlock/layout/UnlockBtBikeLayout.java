/*
 * Bluetooth unlock screen: initView nests the unlock layout inside a shared base layout with a
 * navigation bar and binds the views. The caller then drives the progress bar and bike animation,
 * and displayUnlockSuccess fills the bar, swaps to the success state, vibrates, shows the bike
 * code and opens the main activity after a delay. The ad and bike code row appear only for
 * non-empty values.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.widget.NavigationBar;

public class UnlockBtBikeLayout extends AbsUnlockBikeLayout {

  @BindView(R.id.navigationBar) NavigationBar navigationBar;
  @BindView(R.id.iv_success) ImageView ivSuccess;
  @BindView(R.id.vs_state) ViewSwitcher vsState;
  @BindView(R.id.anim) ImageView ivAnim;
  @BindView(R.id.tv_state) TextView tvState;
  @BindView(R.id.tv_bikecode) TextView tvBikeCode;
  @BindView(R.id.unlock_progress) ProgressBar progressBar;
  @BindView(R.id.sdvAd) SimpleDraweeView mSDVAd;
  @BindView(R.id.llBikeCode) LinearLayout mLLBikeCode;
  @BindView(R.id.tvBikeCode) TextView mTVBikeCode;
  /**
   * Only the context constructor exists, so initView always gets null attributes.
   */
  public UnlockBtBikeLayout(@NonNull Context context) {
    super(context);
  }

  @Override protected View initView(Context context, AttributeSet attrs) {
    // Inflating with a root attaches the base layout to this view and returns this view, so the
    // lookup below searches the base layout's content container.
    View root =
        LayoutInflater.from(getContext()).inflate(R.layout.llloginsdk_ui_base, this);
    LayoutInflater.from(context)
        .inflate(R.layout.activity_bluetooth_unlock, (ViewGroup) root.findViewById(R.id.llloginsdk_content));
    // Binds the fields through the generated binding class; it must follow both inflations since
    // it looks views up by id.
    ButterKnife.bind(this, this);
    navigationBar.setTitleText(R.string.bluetooth_unlock_title);
    navigationBar.hideBackView();
    return root;
  }

  @Override public void setProgress(int progress) {
    progressBar.setProgress(progress);
  }

  @Override public void startBikeAnimation() {
    final Drawable src = ivAnim.getDrawable();
    // isInstance is false for null, so a missing or static drawable is ignored.
    if (AnimationDrawable.class.isInstance(src)) {
      ((AnimationDrawable) src).start();
    }
  }

  @Override public void stopBikeAnimation() {
    final Drawable src = ivAnim.getDrawable();
    if (AnimationDrawable.class.isInstance(src)) {
      ((AnimationDrawable) src).stop();
    }
  }

  @Override public void displayUnlockSuccess(@NonNull BikeCommandResponse data) {
    startUnlockSuccessAnim();
    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    // The pattern alternates wait and buzz times in milliseconds, so this waits 100 and buzzes 200
    // three times, about 900 ms in all; -1 means no repeat.
    vibrator.vibrate(new long[] { 100, 200, 100, 200, 100, 200 }, -1);
    tvState.setText(R.string.unlock_success);
    SpannableStringBuilder ssb = new SpannableStringBuilder(getResources().getString(R.string.has_unlock_success));
    SpannableString ss = new SpannableString(data.data.bikeCode);
    AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(
        getResources().getDimensionPixelSize(R.dimen.big_title_1), false);
    // Sizes the whole code in pixels (false means not dip); exclusive-inclusive extends the span
    // to text appended at its end.
    ss.setSpan(sizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    ssb.append("  ").append(ss);
    tvBikeCode.setText(ssb);
    // Waits 1200 ms so the success state is visible before the main activity is launched.
    ivAnim.postDelayed(() -> {
      MainActivity.launchFrom(getContext());
    }, 1200);
  }

  @Override public void displayBottomAd(Ads ads) {
    // Any missing level returns without touching visibility, so the ad view keeps whatever state
    // the layout gave it.
    if (ads == null || ads.data == null || TextUtils.isEmpty(ads.data.imageUrl)) {
      return;
    }
    mSDVAd.setVisibility(VISIBLE);
    ImageLoader.displayImage(mSDVAd, ads.data.imageUrl, true);
  }

  @Override public void displayBikeCode(String bikeCode) {
    if (TextUtils.isEmpty(bikeCode)) {
      mLLBikeCode.setVisibility(GONE);
    } else {
      mLLBikeCode.setVisibility(VISIBLE);
      mTVBikeCode.setText(bikeCode);
    }
  }

  private void startUnlockSuccessAnim() {
    // Jumps the bar to its maximum whatever progress was last reported, then shows the switcher's
    // second child (index 1).
    progressBar.setProgress(progressBar.getMax());
    vsState.setDisplayedChild(1);
    final Drawable src = ivSuccess.getDrawable();
    if (src != null && AnimationDrawable.class.isInstance(src)) {
      ((AnimationDrawable) src).start();
    }
  }
}
