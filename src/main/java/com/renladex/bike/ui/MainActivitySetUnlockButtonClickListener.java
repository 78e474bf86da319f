/*
 * Click listener carrying an activity, Order.Item and Bike fixed at creation; each click sends
 * them and the clicked View to MainActivity._lambda$setUnlockButtonVisibilityByState$22.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

final class MainActivitySetUnlockButtonClickListener implements View.OnClickListener {
   private final MainActivity activity;
   private final Order.Item item;
   /**
    * Captured when the listener is made, so building a new listener is the way to make clicks use
    * a different item or bike.
    */
   private final Bike bike;

   private MainActivitySetUnlockButtonClickListener(MainActivity activity, Order.Item item, Bike bike) {
      this.activity = activity;
      this.item = item;
      this.bike = bike;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity, Order.Item item, Bike bike) {
      return new MainActivitySetUnlockButtonClickListener(activity, item, bike);
   }

   @Override
   public void onClick(View view) {
      MainActivity._lambda$setUnlockButtonVisibilityByState$22(this.activity, this.item, this.bike, view);
   }
}
