/*
 * Runnable that calls MainActivity._lambda$onStart$2 with its bound activity each time run() is
 * invoked.
 */
package com.renladex.bike.ui;

final class MainActivityStartRunnable implements Runnable {
   private final MainActivity activity;

   private MainActivityStartRunnable(MainActivity activity) {
      this.activity = activity;
   }

   public static Runnable lambdaFactory$(MainActivity activity) {
      return new MainActivityStartRunnable(activity);
   }

   @Override
   public void run() {
      MainActivity._lambda$onStart$2(this.activity);
   }
}
