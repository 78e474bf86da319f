/*
 * Action1 bound to a MainActivity and a boolean that passes each BusinessScopesResponse, with
 * both, to MainActivity.handleRideAreaResponse.
 */
package com.renladex.bike.ui;

import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;

import rx.functions.Action1;

final class MainActivityRideAreaAction implements Action1 {
   private final MainActivity activity;
   /**
    * Fixed per instance, so a caller needing the other boolean value must build a second action.
    */
   private final boolean flag;

   private MainActivityRideAreaAction(MainActivity activity, boolean flag) {
      this.activity = activity;
      this.flag = flag;
   }

   public static Action1 lambdaFactory$(MainActivity activity, boolean flag) {
      return new MainActivityRideAreaAction(activity, flag);
   }

   @Override
   public void call(Object response) {
      MainActivity.handleRideAreaResponse(this.activity, this.flag, (BusinessScopesResponse)response);
   }
}
