/*
 * Feeds a Throwable received by this Func1 to
 * MainActivity._lambda$requestCheckVersionObservable$24 and returns that method's result
 * unchanged.
 */
package com.renladex.bike.ui;

import rx.functions.Func1;

final class MainActivityCheckVersionErrorFunc implements Func1 {
   /**
    * One stateless instance created at class load; lambdaFactory$ hands out the same object every
    * time.
    */
   private static final MainActivityCheckVersionErrorFunc instance = new MainActivityCheckVersionErrorFunc();

   private MainActivityCheckVersionErrorFunc() {
   }

   public static Func1 lambdaFactory$() {
      return instance;
   }

   @Override
   public Object call(Object throwable) {
      return MainActivity._lambda$requestCheckVersionObservable$24((Throwable)throwable);
   }
}
