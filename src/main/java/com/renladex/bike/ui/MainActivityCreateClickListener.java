/*
 * Click listener bound to one MainActivity that forwards each click, with the clicked View, to
 * MainActivity._lambda$onCreate$0.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityCreateClickListener implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityCreateClickListener(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Returns a fresh listener per call.
    */
   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityCreateClickListener(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$onCreate$0(this.activity, view);
   }
}
