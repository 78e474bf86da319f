/*
 * Forwards each click, with the bound MainActivity and the clicked View, to
 * MainActivity._lambda$initAroundBike$40; it differs from MainActivityInitAroundBikeClickListener
 * only in the target method.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityInitAroundBikeSecondClickListener implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityInitAroundBikeSecondClickListener(MainActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityInitAroundBikeSecondClickListener(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$initAroundBike$40(this.activity, view);
   }
}
