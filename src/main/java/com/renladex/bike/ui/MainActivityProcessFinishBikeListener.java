/*
 * Implements MainActivity.IRequestStationsListener by calling
 * MainActivity._lambda$processFinishBike$38 from onFinish with the activity, flag, Bike and
 * Order.Item captured when the listener was built.
 */
package com.renladex.bike.ui;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

final class MainActivityProcessFinishBikeListener implements MainActivity.IRequestStationsListener {
   private final MainActivity activity;
   /**
    * All four values are final and set once, so repeated onFinish calls pass identical arguments.
    */
   private final boolean flag;
   private final Bike bike;
   private final Order.Item item;

   private MainActivityProcessFinishBikeListener(MainActivity activity, boolean flag, Bike bike, Order.Item item) {
      this.activity = activity;
      this.flag = flag;
      this.bike = bike;
      this.item = item;
   }

   public static MainActivity.IRequestStationsListener lambdaFactory$(MainActivity activity, boolean flag, Bike bike, Order.Item item) {
      return new MainActivityProcessFinishBikeListener(activity, flag, bike, item);
   }

   @Override
   public void onFinish() {
      // Argument order matches the constructor: activity, flag, bike, item.
      MainActivity._lambda$processFinishBike$38(this.activity, this.flag, this.bike, this.item);
   }
}
