/*
 * Wraps MainActivity._lambda$adjustMapAreaWhenShowHangTag$30 as a Runnable bound to one
 * MainActivity; run() makes that call each time it is invoked.
 */
package com.renladex.bike.ui;

final class MainActivityAdjustMapAreaWhenShowHangTagRunnable implements Runnable {
   /**
    * Held for the runnable's lifetime, so the activity stays reachable as long as this object is.
    */
   private final MainActivity activity;

   private MainActivityAdjustMapAreaWhenShowHangTagRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public static Runnable lambdaFactory$(MainActivity activity) {
      return new MainActivityAdjustMapAreaWhenShowHangTagRunnable(activity);
   }

   @Override
   public void run() {
      MainActivity._lambda$adjustMapAreaWhenShowHangTag$30(this.activity);
   }
}
