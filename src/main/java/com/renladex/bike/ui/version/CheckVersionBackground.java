/*
 * Runs the version check with all four hooks empty, so only the update dialog or an error toast
 * from CheckVersion is visible.
 */
package com.renladex.bike.ui.version;

import com.bratarel.loginlib.ui.BaseActivity;

public class CheckVersionBackground extends CheckVersion {

    public CheckVersionBackground(BaseActivity activity) {
        super(activity);
    }

    @Override
    void startCheck() {

    }

    @Override
    void failedCheck() {

    }

    @Override
    void successCheck() {

    }

    @Override
    void alreadyLatestVersion() {

    }
}
