/*
 * Implements HomeTopSingleUsing.OnShowCountDownListener by forwarding the show flag, with the
 * bound MainActivity, to MainActivity._lambda$onCreate$1.
 */
package com.renladex.bike.ui;

import com.renladex.bike.ui.home.HomeTopSingleUsing;

final class MainActivityShowCountDownListener implements HomeTopSingleUsing.OnShowCountDownListener {
   private final MainActivity activity;

   private MainActivityShowCountDownListener(MainActivity activity) {
      this.activity = activity;
   }

   public static HomeTopSingleUsing.OnShowCountDownListener lambdaFactory$(MainActivity activity) {
      return new MainActivityShowCountDownListener(activity);
   }

   @Override
   public void onShowCountDown(boolean show) {
      // The boolean is passed through unchanged; this listener keeps no state of its own.
      MainActivity._lambda$onCreate$1(this.activity, show);
   }
}
