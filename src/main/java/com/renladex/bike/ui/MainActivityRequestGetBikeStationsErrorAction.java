/*
 * Error Action1 that holds an IRequestStationsListener rather than the activity and passes it,
 * with the received Throwable, to MainActivity._lambda$requestGetBikeStations$31.
 */
package com.renladex.bike.ui;

import rx.functions.Action1;

final class MainActivityRequestGetBikeStationsErrorAction implements Action1 {
   /**
    * Any IRequestStationsListener fits, for example MainActivityStationsFinishListener or
    * MainActivityProcessFinishBikeListener.
    */
   private final MainActivity.IRequestStationsListener listener;

   private MainActivityRequestGetBikeStationsErrorAction(MainActivity.IRequestStationsListener listener) {
      this.listener = listener;
   }

   public static Action1 lambdaFactory$(MainActivity.IRequestStationsListener listener) {
      return new MainActivityRequestGetBikeStationsErrorAction(listener);
   }

   @Override
   public void call(Object throwable) {
      MainActivity._lambda$requestGetBikeStations$31(this.listener, (Throwable)throwable);
   }
}
