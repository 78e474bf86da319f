/*
 * Action1 bound to a MainActivity that passes each emitted value, cast to Void, to
 * MainActivity._lambda$initMustRead$43.
 */
package com.renladex.bike.ui;

import rx.functions.Action1;

final class MainActivityInitMustReadAction implements Action1 {
   private final MainActivity activity;

   private MainActivityInitMustReadAction(MainActivity activity) {
      this.activity = activity;
   }

   public static Action1 lambdaFactory$(MainActivity activity) {
      return new MainActivityInitMustReadAction(activity);
   }

   @Override
   public void call(Object value) {
      // A Void value can only be null, so any non-null value fails this cast.
      MainActivity._lambda$initMustRead$43(this.activity, (Void)value);
   }
}
