/*
 * Func1 bound to a MainActivity that maps each VersionResponse through
 * MainActivity._lambda$refresh$23 and returns its result unchanged.
 */
package com.renladex.bike.ui;

import com.renladex.bike.api.volleyresponse.VersionResponse;

import rx.functions.Func1;

final class MainActivityVersionFunc implements Func1 {
   private final MainActivity activity;

   private MainActivityVersionFunc(MainActivity activity) {
      this.activity = activity;
   }

   public static Func1 lambdaFactory$(MainActivity activity) {
      return new MainActivityVersionFunc(activity);
   }

   @Override
   public Object call(Object response) {
      // A non-null argument that is not a VersionResponse fails the cast with ClassCastException.
      return MainActivity._lambda$refresh$23(this.activity, (VersionResponse)response);
   }
}
