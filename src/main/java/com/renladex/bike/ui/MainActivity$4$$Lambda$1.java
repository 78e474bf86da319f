/*
 * Help-dialog callback that holds one MainActivity$4 menu listener and passes each clicked
 * resource id to MainActivity$4._lambda$onClick$0, which acts only on the know-more image.
 */
package com.renladex.bike.ui;

import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;

final class MainActivity$4$$Lambda$1 implements HelpViewPagerDialogFragment.OnClickHelpListener {
    private final MainActivity$4 arg$1;

    private MainActivity$4$$Lambda$1(MainActivity$4 menuClickListener) {
        this.arg$1 = menuClickListener;
    }

    public static HelpViewPagerDialogFragment.OnClickHelpListener lambdaFactory$(MainActivity$4 menuClickListener) {
        return new MainActivity$4$$Lambda$1(menuClickListener);
    }

    public void onClick(int resId) {
        MainActivity$4._lambda$onClick$0(this.arg$1, resId);
    }
}
