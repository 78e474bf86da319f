/*
 * Connects a request callback to the default EventBus. The constructor registers the given
 * subscriber. Failures and API status codes are posted as a ResponseEvent that carries the mode
 * and tag. Every outcome then unregisters the subscriber and calls onFinish.
 */
package com.renladex.bike.api.callback;

import com.renladex.bike.api.event.ResponseEvent;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;

import de.greenrobot.event.EventBus;

import java.util.Map;

public abstract class BaseApiCallback<T extends ResponseModel>
        extends ApiCallback<T> {
    private EventBus eventBus;
    private int mode;
    private Object object;
    private Object tag;

    public BaseApiCallback(int mode, Object object, Object tag) {
        this.mode = mode;
        this.object = object;
        this.tag = tag;
        this.eventBus = EventBus.getDefault();
        // Registering here lets the subscriber receive the event posted by onFailure or
        // onApiStatusCode.
        this.eventBus.register(object);
    }

    public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {
        // The event is posted before unregistering, because an unregistered subscriber would not
        // receive it.
        this.eventBus.post(new ResponseEvent(this.mode, statusCode, message, headers, this.tag, throwable));
        this.eventBus.unregister(this.object);
        onFinish();
    }

    public void onApiStatusCode(int statusCode, Map<String, String> headers, String message) {
        this.eventBus.post(new ResponseEvent(this.mode, statusCode, message, headers, this.tag, null));
        this.eventBus.unregister(this.object);
        onFinish();
    }

    public void onFinish() {

    }

    public void onSuccess(Map<String, String> headers, T response) {
        // Success posts no event. The subscriber is unregistered first, then the subclass handles
        // the response in onSuccessImpl.
        this.eventBus.unregister(this.object);
        onSuccessImpl(headers, response);
        onFinish();
    }

    public abstract void onSuccessImpl(Map<String, String> headers, T response);
}
