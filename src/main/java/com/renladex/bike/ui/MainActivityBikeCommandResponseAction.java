/*
 * Passes each BikeCommandResponse delivered to this Action1 on to MainActivity._lambda$null$32; it
 * captures nothing, so one shared instance serves all callers.
 */
package com.renladex.bike.ui;

import com.renladex.bike.api.volleyresponse.BikeCommandResponse;

import rx.functions.Action1;

final class MainActivityBikeCommandResponseAction implements Action1 {
   private static final MainActivityBikeCommandResponseAction instance = new MainActivityBikeCommandResponseAction();

   private MainActivityBikeCommandResponseAction() {
   }

   public static Action1 lambdaFactory$() {
      return instance;
   }

   @Override
   public void call(Object response) {
      // A non-null argument of another type fails here with ClassCastException.
      MainActivity._lambda$null$32((BikeCommandResponse)response);
   }
}
