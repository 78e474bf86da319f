/*
 * Click listener bound to a MainActivity that forwards each click and its View to
 * MainActivity._lambda$refreshUserInfoDisplay$17.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityUserInfoClickListener17 implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityUserInfoClickListener17(MainActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      // Each call yields a separate listener.
      return new MainActivityUserInfoClickListener17(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$refreshUserInfoDisplay$17(this.activity, view);
   }
}
