/*
 * Implements FreeLimitDialog.OnReportFailureListener by handing each reported List, together with
 * the bound MainActivity, to MainActivity.postFeedbackItems.
 */
package com.renladex.bike.ui;

import com.renladex.bike.ui.dialog.FreeLimitDialog;

import java.util.List;

final class MainActivityReportFailureListener implements    FreeLimitDialog.OnReportFailureListener {
   private final MainActivity activity;

   private MainActivityReportFailureListener(MainActivity activity) {
      this.activity = activity;
   }

   public static FreeLimitDialog.OnReportFailureListener lambdaFactory$(MainActivity activity) {
      return new MainActivityReportFailureListener(activity);
   }

   @Override
   public void onReport(List list) {
      // The raw List passes through untouched; element types are not checked here.
      MainActivity.postFeedbackItems(this.activity, list);
   }
}
