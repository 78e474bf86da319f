/*
 * QR-code unlock screen: initView inflates the unlock layout directly into this view, binds the
 * views and writes the title and an intro line that embeds the daily unlock limit from app
 * settings. Progress is shown as an image level and the bike animation runs on its own image; on
 * success the switcher flips to its second child and the main activity opens after one second. The
 * ad and bike code hooks do nothing here.
 */
package com.renladex.bike.ui.unlock.layout;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;

public class UnlockQrBikeLayout extends AbsUnlockBikeLayout {

  @BindView(R.id.llloginsdk_nav_title) TextView tvTitle;
  @BindView(R.id.view_switcher) ViewSwitcher viewSwitcher;
  @BindView(R.id.iv_progress) ImageView ivProgress;
  @BindView(R.id.iv_progress_bike) ImageView ivProgressBike;
  @BindView(R.id.unlock_status) TextView unlockStatus;
  @BindView(R.id.unlock_success_count_today) TextView unlockSuccessCount;
  @BindView(R.id.unlock_intro_title) TextView unlockIntroTitle;
  @BindView(R.id.unlock_intro_body) TextView unlockIntroBody;
  /**
   * Resolved once from resources when the view is bound.
   */
  @BindString(R.string.shake_bike_to_re_unlock) String reunlock;

  public UnlockQrBikeLayout(@NonNull Context context) {
    super(context);
  }

  @Override protected View initView(Context context, AttributeSet attrs) {
    View contentView = LayoutInflater.from(getContext()).inflate(R.layout.activity_unlock_bike, this);
    ButterKnife.bind(this, this);
    tvTitle.setText(R.string.P1_2_2_S1_1);
    // Read at construction, so a later change to the setting shows only once the view is rebuilt.
    int dayMaxUnlockTimes = AppSettings.getInstance().getAppSettings().dayMaxUnlockTimes;
    unlockIntroTitle.setText(GoBikeHtml.fromHtml(getContext(), R.string.P1_2_2_S1_3, String.valueOf(dayMaxUnlockTimes)));
    return contentView;
  }

  @Override public void setProgress(int progress) {
    // The value is passed straight through as the drawable level, so its scale depends on the
    // drawable in the layout.
    ivProgress.setImageLevel(progress);
  }

  @Override public void startBikeAnimation() {
    final Drawable src = ivProgressBike.getDrawable();
    if (AnimationDrawable.class.isInstance(src)) {
      ((AnimationDrawable) src).start();
    }
  }

  @Override public void stopBikeAnimation() {
    final Drawable src = ivProgressBike.getDrawable();
    if (AnimationDrawable.class.isInstance(src)) {
      ((AnimationDrawable) src).stop();
    }
  }

  @Override public void displayUnlockSuccess(@NonNull BikeCommandResponse response) {
    viewSwitcher.setDisplayedChild(1);
    tvTitle.setText(R.string.title_unlock_success);
    unlockStatus.setText(R.string.title_unlock_success);
    // An empty message keeps the count text already in the layout.
    if (!TextUtils.isEmpty(response.message)) {
      unlockSuccessCount.setText(response.message);
    }

    // Posting on the switcher delays the main activity by 1000 ms so the success state is shown
    // first.
    viewSwitcher.postDelayed(new Runnable() {
      @Override public void run() {
        MainActivity.launchFrom(getContext());
      }
    }, 1000);
  }

  @Override public void displayBottomAd(Ads ads) {
  }

  @Override public void displayBikeCode(String bikeCode) {
  }
}
