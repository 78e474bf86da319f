/*
 * Click listener that sends the bound MainActivity and the clicked View to
 * MainActivity.callServiceFromDialog on each click.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityProcessBikeSecondClickListener implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityProcessBikeSecondClickListener(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * One new listener per call; none are shared.
    */
   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityProcessBikeSecondClickListener(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity.callServiceFromDialog(this.activity, view);
   }
}
