/*
 * Gives every screen a shared back-button rule: MainActivity and WelcomeActivity go back normally,
 * while any other screen opened with the start-main-on-back flag launches MainActivity first and
 * then goes back.
 */
package com.renladex.bike;

import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.bratarel.loginlib.ui.BaseActivity;

public abstract class AppBaseActivity extends BaseActivity {

    protected static final String INTENT_KEY_FROM = "common_from";
    /** 通知点击后启动对应的Activity, 回退到MainActivity, 该标识用于指定这种Activity */
    public static final String INTENT_KEY_OPEN_MAIN_ACTIVITY_ON_BACK_PRESSED = "start_main_on_back_pressed";
    /** 通知ID */
    public static final String INTENT_KEY_NOTIFICATION_ID = "notification_id";

    @Override
    public void onBackPressed() {
        if (MainActivity.class.isInstance(this)) {
            super.onBackPressed();
        } else if (WelcomeActivity.class.isInstance(this)) {
            super.onBackPressed();
        } else {
            // The flag defaults to false, so screens started without it simply close.
            if (getIntent().getBooleanExtra(INTENT_KEY_OPEN_MAIN_ACTIVITY_ON_BACK_PRESSED, false)) {
                MainActivity.launchFrom(getContext());
            }
            super.onBackPressed();
        }
    }
}
