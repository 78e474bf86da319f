/*
 * Error Action1 that gives each received Throwable, with the bound MainActivity, to
 * MainActivity.handleRideAreaError.
 */
package com.renladex.bike.ui;

import rx.functions.Action1;

final class MainActivityRideAreaErrorAction implements Action1 {
   private final MainActivity activity;

   private MainActivityRideAreaErrorAction(MainActivity activity) {
      this.activity = activity;
   }

   public static Action1 lambdaFactory$(MainActivity activity) {
      return new MainActivityRideAreaErrorAction(activity);
   }

   @Override
   public void call(Object throwable) {
      // A non-null argument that is not a Throwable fails this cast with ClassCastException.
      MainActivity.handleRideAreaError(this.activity, (Throwable)throwable);
   }
}
