/*
 * Drawer-open counterpart of MainActivityTopDrawerCloseListener: each onDrawerOpened calls
 * MainActivity._lambda$initTopCheck$11 with the bound activity.
 */
package com.renladex.bike.ui;

import hollowsoft.slidingdrawer.OnDrawerOpenListener;

final class MainActivityTopDrawerOpenListener implements OnDrawerOpenListener {
   /**
    * Set once by the private constructor, reachable only through lambdaFactory$.
    */
   private final MainActivity activity;

   private MainActivityTopDrawerOpenListener(MainActivity activity) {
      this.activity = activity;
   }

   public static OnDrawerOpenListener lambdaFactory$(MainActivity activity) {
      return new MainActivityTopDrawerOpenListener(activity);
   }

   public void onDrawerOpened() {
      MainActivity._lambda$initTopCheck$11(this.activity);
   }
}
