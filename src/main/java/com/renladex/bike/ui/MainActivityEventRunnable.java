/*
 * Runnable bound to a MainActivity; each run() calls MainActivity._lambda$onEvent$14 with that
 * activity, on whatever thread runs it.
 */
package com.renladex.bike.ui;

final class MainActivityEventRunnable implements Runnable {
   private final MainActivity activity;

   private MainActivityEventRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public static Runnable lambdaFactory$(MainActivity activity) {
      return new MainActivityEventRunnable(activity);
   }

   @Override
   public void run() {
      MainActivity._lambda$onEvent$14(this.activity);
   }
}
