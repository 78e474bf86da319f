/*
 * Relays visibility changes from a HomeTopPopWindow close control to
 * MainActivity._lambda$adjustMapArea$29, passing the MainActivity captured when the listener was
 * built.
 */
package com.renladex.bike.ui;

import com.renladex.bike.ui.home.HomeTopPopWindow;

final class MainActivityAdjustMapAreaCloseListener implements HomeTopPopWindow.OnCloseVisibleChangeLitener {
   private final MainActivity activity;

   private MainActivityAdjustMapAreaCloseListener(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * A new listener is built on each call, each bound to the activity it was given.
    */
   public static HomeTopPopWindow.OnCloseVisibleChangeLitener lambdaFactory$(MainActivity activity) {
      return new MainActivityAdjustMapAreaCloseListener(activity);
   }

   @Override
   public void onChanged(boolean visible, int value) {
      MainActivity._lambda$adjustMapArea$29(this.activity, visible, value);
   }
}
