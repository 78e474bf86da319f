/*
 * Interceptor bound to a MainActivity that answers intercept with the result of
 * MainActivity._lambda$refreshUserInfoDisplay$20 for that activity and the clicked View.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.home.InterceptOnClickListener;

final class MainActivityUserInfoInterceptor20 implements InterceptOnClickListener.Interceptor {
   private final MainActivity activity;

   private MainActivityUserInfoInterceptor20(MainActivity activity) {
      this.activity = activity;
   }

   public static InterceptOnClickListener.Interceptor lambdaFactory$(MainActivity activity) {
      return new MainActivityUserInfoInterceptor20(activity);
   }

   @Override
   public boolean intercept(View view) {
      // The result passes straight back; nothing is cached between calls.
      return MainActivity._lambda$refreshUserInfoDisplay$20(this.activity, view);
   }
}
