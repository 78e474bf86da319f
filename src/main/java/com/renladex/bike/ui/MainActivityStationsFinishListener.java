/*
 * IRequestStationsListener bound to a MainActivity whose onFinish calls
 * MainActivity._lambda$onCheckStation$13; it can be handed wherever that interface is taken, such
 * as MainActivityRequestGetBikeStationsErrorAction.
 */
package com.renladex.bike.ui;

final class MainActivityStationsFinishListener implements MainActivity.IRequestStationsListener {
   private final MainActivity activity;

   private MainActivityStationsFinishListener(MainActivity activity) {
      this.activity = activity;
   }

   public static MainActivity.IRequestStationsListener lambdaFactory$(MainActivity activity) {
      return new MainActivityStationsFinishListener(activity);
   }

   @Override
   public void onFinish() {
      MainActivity._lambda$onCheckStation$13(this.activity);
   }
}
