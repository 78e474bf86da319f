package com.renladex.bike.ui.home;

import android.view.View;

import com.bratarel.loginlib.event.SDKEventBus;

/**
 * Keeps a home top view on SDKEventBus while it is attached: detaching unregisters it and
 * reattaching registers it again.
 */
class EventBusWhileAttached implements View.OnAttachStateChangeListener {

    @Override
    public void onViewAttachedToWindow(View view) {
        if (!SDKEventBus.getDefault().isRegistered(view)) {
            SDKEventBus.getDefault().register(view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (SDKEventBus.getDefault().isRegistered(view)) {
            SDKEventBus.getDefault().unregister(view);
        }
    }
}
