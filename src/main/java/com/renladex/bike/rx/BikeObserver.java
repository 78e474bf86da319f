/*
 * Adapts an RxJava Action1 error callback so subclasses only ever handle ServiceThrowable: a
 * ServiceThrowable passes through unchanged, and anything else is replaced by a generic one,
 * dropping the original cause.
 */
package com.renladex.bike.rx;

import com.renladex.bike.api.throwable.ServiceThrowable;

import rx.functions.Action1;

/**
 * 包装对于上层的错误返回. 这样就可以在任何异常情况下用这种类型包装了.
 *
 * @see com.renladex.bike.api.throwable.ServiceThrowable
 */
public abstract class BikeObserver<T> implements Action1<T> {

    @Override
    public void call(T t) {
        if(t instanceof ServiceThrowable) {
            this.onError((ServiceThrowable)t);
        } else {
            // 统一将错误转换成服务器异常
            this.onError(new ServiceThrowable("内部错误"));
        }

    }

    public abstract void onError(ServiceThrowable throwable);


}
