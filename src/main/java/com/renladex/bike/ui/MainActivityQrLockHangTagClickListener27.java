/*
 * Like MainActivityQrLockHangTagClickListener26 but targeting
 * MainActivity._lambda$refreshQrLockHangTag$27: each click passes the bound activity and clicked
 * View there.
 */
package com.renladex.bike.ui;

import android.view.View;

final class MainActivityQrLockHangTagClickListener27 implements View.OnClickListener {
   private final MainActivity activity;

   private MainActivityQrLockHangTagClickListener27(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * Returns a new instance bound to the given activity.
    */
   public static View.OnClickListener lambdaFactory$(MainActivity activity) {
      return new MainActivityQrLockHangTagClickListener27(activity);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$refreshQrLockHangTag$27(this.activity, view);
   }
}
