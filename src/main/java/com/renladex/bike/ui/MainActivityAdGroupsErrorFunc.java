/*
 * Routes a Throwable given to this Func1 into MainActivity._lambda$requestGetAdGroupsObservable$25
 * and returns whatever that method returns.
 */
package com.renladex.bike.ui;

import rx.functions.Func1;

final class MainActivityAdGroupsErrorFunc implements Func1 {
   private static final MainActivityAdGroupsErrorFunc instance = new MainActivityAdGroupsErrorFunc();

   private MainActivityAdGroupsErrorFunc() {
   }

   public static Func1 lambdaFactory$() {
      return instance;
   }

   @Override
   public Object call(Object throwable) {
      // A non-null argument that is not a Throwable fails this cast with ClassCastException.
      return MainActivity._lambda$requestGetAdGroupsObservable$25((Throwable)throwable);
   }
}
