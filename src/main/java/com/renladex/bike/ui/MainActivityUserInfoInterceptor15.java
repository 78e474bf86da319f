/*
 * Interceptor that wraps an existing View.OnClickListener instead of the activity and lets
 * MainActivity._lambda$refreshUserInfoDisplay$15 decide, from that listener and the View, what
 * intercept returns.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.home.InterceptOnClickListener;

final class MainActivityUserInfoInterceptor15 implements InterceptOnClickListener.Interceptor {
   /**
    * The wrapped listener, held as given.
    */
   private final View.OnClickListener listener;

   private MainActivityUserInfoInterceptor15(View.OnClickListener listener) {
      this.listener = listener;
   }

   public static InterceptOnClickListener.Interceptor lambdaFactory$(View.OnClickListener listener) {
      return new MainActivityUserInfoInterceptor15(listener);
   }

   @Override
   public boolean intercept(View view) {
      return MainActivity._lambda$refreshUserInfoDisplay$15(this.listener, view);
   }
}
