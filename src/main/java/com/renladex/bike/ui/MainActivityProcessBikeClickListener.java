/*
 * Click listener that, on click, passes the bound activity, Order.Item, Bike and clicked View to
 * MainActivity.lockBikeForcedFromCommonDialog.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;

final class MainActivityProcessBikeClickListener implements View.OnClickListener {
   private final MainActivity activity;
   /**
    * Fixed at creation, so a click uses these objects rather than any the activity holds later.
    */
   private final Order.Item item;
   private final Bike bike;

   private MainActivityProcessBikeClickListener(MainActivity activity, Order.Item item, Bike bike) {
      this.activity = activity;
      this.item = item;
      this.bike = bike;
   }

   public static View.OnClickListener lambdaFactory$(MainActivity activity, Order.Item item, Bike bike) {
      return new MainActivityProcessBikeClickListener(activity, item, bike);
   }

   @Override
   public void onClick(View view) {
      MainActivity.lockBikeForcedFromCommonDialog(this.activity, this.item, this.bike, view);
   }
}
