/*
 * Action1 bound to an activity, Order.Item and Bike; when it receives a Throwable it passes all
 * four to MainActivity.handleLockFailure.
 */
package com.renladex.bike.ui;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

import rx.functions.Action1;

final class MainActivityProcessBikeErrorAction implements Action1 {
   private final MainActivity activity;
   private final Order.Item item;
   /**
    * Captured at creation like item, so the failure is handled for the bike this action was built
    * with.
    */
   private final Bike bike;

   private MainActivityProcessBikeErrorAction(MainActivity activity, Order.Item item, Bike bike) {
      this.activity = activity;
      this.item = item;
      this.bike = bike;
   }

   public static Action1 lambdaFactory$(MainActivity activity, Order.Item item, Bike bike) {
      return new MainActivityProcessBikeErrorAction(activity, item, bike);
   }

   @Override
   public void call(Object throwable) {
      MainActivity.handleLockFailure(this.activity, this.item, this.bike, (Throwable)throwable);
   }
}
