/*
 * Click interceptor whose decision comes entirely from MainActivity._lambda$resetMapButtons$21,
 * given only the clicked View; no activity is captured.
 */
package com.renladex.bike.ui;

import android.view.View;

import com.renladex.bike.ui.home.InterceptOnClickListener;

final class MainActivityResetMapButtonsInterceptor implements InterceptOnClickListener.Interceptor {
   /**
    * Holding no state, one instance from class load is reused by every lambdaFactory$ call.
    */
   private static final MainActivityResetMapButtonsInterceptor instance = new MainActivityResetMapButtonsInterceptor();

   private MainActivityResetMapButtonsInterceptor() {
   }

   public static InterceptOnClickListener.Interceptor lambdaFactory$() {
      return instance;
   }

   @Override
   public boolean intercept(View view) {
      return MainActivity._lambda$resetMapButtons$21(view);
   }
}
