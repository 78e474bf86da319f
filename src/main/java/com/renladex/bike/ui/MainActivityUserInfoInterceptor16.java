/*
 * Interceptor holding a View.OnClickListener rather than the activity; intercept returns whatever
 * MainActivity._lambda$refreshUserInfoDisplay$16 returns for that listener and the clicked View.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.home.InterceptOnClickListener;

final class MainActivityUserInfoInterceptor16 implements InterceptOnClickListener.Interceptor {
   /**
    * Kept as given and never replaced.
    */
   private final View.OnClickListener listener;

   private MainActivityUserInfoInterceptor16(View.OnClickListener listener) {
      this.listener = listener;
   }

   public static InterceptOnClickListener.Interceptor lambdaFactory$(View.OnClickListener listener) {
      return new MainActivityUserInfoInterceptor16(listener);
   }

   @Override
   public boolean intercept(View view) {
      return MainActivity._lambda$refreshUserInfoDisplay$16(this.listener, view);
   }
}
