/*
 * Click listener bound to a MainActivity that forwards each click and its View to
 * MainActivity._lambda$refreshQrLockHangTag$26.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityQrLockHangTagClickListener26 implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityQrLockHangTagClickListener26(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * A separate listener object is made for every call.
    */
   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityQrLockHangTagClickListener26(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$refreshQrLockHangTag$26(this.activity, view);
   }
}
