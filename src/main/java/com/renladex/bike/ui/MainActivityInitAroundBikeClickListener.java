/*
 * Click listener that hands the stored MainActivity and the clicked View to
 * MainActivity._lambda$initAroundBike$39 on every click.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityInitAroundBikeClickListener implements View.OnClickListener {
   /**
    * Set once in the private constructor; only lambdaFactory$ creates instances.
    */
   private final MainActivity activity;

   private MainActivityInitAroundBikeClickListener(MainActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityInitAroundBikeClickListener(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$initAroundBike$39(this.activity, view);
   }
}
