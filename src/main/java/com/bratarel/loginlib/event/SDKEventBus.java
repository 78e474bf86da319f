package com.bratarel.loginlib.event;

import de.greenrobot.event.EventBus;

/**
 * The sign-in library's own event bus, apart from EventBus.getDefault(). It carries
 * SignedInEvent, SignedOutEvent and the app's events posted on it.
 */
public class SDKEventBus {

    private static final EventBus eventBus = new EventBus();

    public static EventBus getDefault() {
        return eventBus;
    }
}
