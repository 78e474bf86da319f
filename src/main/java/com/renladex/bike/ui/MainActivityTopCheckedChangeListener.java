/*
 * Radio group listener that forwards each checked-id change, with the group and bound
 * MainActivity, to MainActivity._lambda$initTopCheck$10.
 */
package com.renladex.bike.ui;

import android.widget.RadioGroup;

final class MainActivityTopCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
   private final MainActivity activity;

   private MainActivityTopCheckedChangeListener(MainActivity activity) {
      this.activity = activity;
   }

   public static RadioGroup.OnCheckedChangeListener lambdaFactory$(MainActivity activity) {
      return new MainActivityTopCheckedChangeListener(activity);
   }

   @Override
   public void onCheckedChanged(RadioGroup group, int checkedId) {
      // checkedId is passed through as RadioGroup reports it, including -1 when the selection is
      // cleared.
      MainActivity._lambda$initTopCheck$10(this.activity, group, checkedId);
   }
}
