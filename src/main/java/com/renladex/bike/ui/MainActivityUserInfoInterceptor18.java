/*
 * Interceptor bound to a MainActivity whose intercept result is whatever
 * MainActivity._lambda$refreshUserInfoDisplay$18 returns for that activity and the clicked View.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.home.InterceptOnClickListener;

final class MainActivityUserInfoInterceptor18 implements InterceptOnClickListener.Interceptor {
   private final MainActivity activity;

   private MainActivityUserInfoInterceptor18(MainActivity activity) {
      this.activity = activity;
   }

   public static InterceptOnClickListener.Interceptor lambdaFactory$(MainActivity activity) {
      return new MainActivityUserInfoInterceptor18(activity);
   }

   @Override
   public boolean intercept(View view) {
      // The boolean is returned as is; this class adds no logic.
      return MainActivity._lambda$refreshUserInfoDisplay$18(this.activity, view);
   }
}
