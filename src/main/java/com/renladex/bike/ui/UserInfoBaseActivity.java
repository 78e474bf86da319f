package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.event.UserInfoUpdatedEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the screens that show the user's info: while the screen lives it receives every
 * UserInfoUpdatedEvent that UserInfoRequester posts after a refresh changed the cached copy.
 */
public abstract class UserInfoBaseActivity extends BaseUiActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public abstract void onEvent(UserInfoUpdatedEvent event);
}
