/*
 * Drawer-close listener for the hollowsoft sliding drawer that calls
 * MainActivity._lambda$initTopCheck$12 with the bound activity each time the drawer closes.
 */
package com.renladex.bike.ui;

import hollowsoft.slidingdrawer.OnDrawerCloseListener;

final class MainActivityTopDrawerCloseListener implements OnDrawerCloseListener {
   private final MainActivity activity;

   private MainActivityTopDrawerCloseListener(MainActivity activity) {
      this.activity = activity;
   }

   public static OnDrawerCloseListener lambdaFactory$(MainActivity activity) {
      return new MainActivityTopDrawerCloseListener(activity);
   }

   public void onDrawerClosed() {
      MainActivity._lambda$initTopCheck$12(this.activity);
   }
}
