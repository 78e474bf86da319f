/*
 * Click listener bound to a MainActivity that forwards each click and its View to
 * MainActivity._lambda$refreshUserInfoDisplay$19.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityUserInfoClickListener19 implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityUserInfoClickListener19(MainActivity activity) {
      this.activity = activity;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      // Each call yields a separate listener bound to the given activity.
      return new MainActivityUserInfoClickListener19(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$refreshUserInfoDisplay$19(this.activity, view);
   }
}
