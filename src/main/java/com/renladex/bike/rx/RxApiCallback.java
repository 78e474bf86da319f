/*
 * Bridges the library's ApiCallback to an RxJava Subscriber: a successful response is emitted once
 * and then completion is signalled, while a transport failure or an API status code both end the
 * stream with onError.
 */
package com.renladex.bike.rx;

import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;
import java.util.UnknownFormatConversionException;

import rx.Subscriber;

public class RxApiCallback<T extends ResponseModel> extends ApiCallback<T>{
    private Subscriber<? super T> subscriber;
    public RxApiCallback(Subscriber<? super T> subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onFailure(int statusCode, Map<String, String> headers, Throwable error, String errorMsg) {
        subscriber.onError(error);
    }

    @Override
    public void onApiStatusCode(int statusCode, Map<String, String> headers, String returnStatus) {
        // A status-code reply carries no response, and subscribers see only an
        // UnknownFormatConversionException, not the status code or returnStatus.
        subscriber.onError(new UnknownFormatConversionException("111"));
    }

    @Override
    public void onSuccess(Map<String, String> headers, T response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }
}
