/*
 * Exposes the disconnect observable's static _lambda$null$0 state mapping as one reusable RxJava
 * Func1.
 */
package com.polidea.rxandroidble.internal.operations;

import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;

import rx.functions.Func1;

/**
 * Maps a connection state using the disconnect observable's state mapping.
 */
final class RxBleRadioOperationDisconnect$DisconnectGattObservable$MapState implements Func1 {

    /**
     * Kept as a singleton because the mapper holds no state, and create returns this same object
     * on each request.
     */
    private static final RxBleRadioOperationDisconnect$DisconnectGattObservable$MapState instance =
            new RxBleRadioOperationDisconnect$DisconnectGattObservable$MapState();

    private RxBleRadioOperationDisconnect$DisconnectGattObservable$MapState() {}

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object it) {
        // A value of any other type fails this cast with ClassCastException before the mapping
        // runs.
        return RxBleRadioOperationDisconnect.DisconnectGattObservable._lambda$null$0((RxBleConnectionState) it);
    }

}
