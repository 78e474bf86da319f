/*
 * Adapts the connect operation's static state-to-gatt step to an RxJava Func1, so it can be passed
 * wherever a mapping function is expected.
 */
package com.polidea.rxandroidble.internal.operations;

import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;

import rx.functions.Func1;

/**
 * Maps a connection state through the operation's connected-gatt step.
 */
final class RxBleRadioOperationConnect$StateToGatt implements Func1 {

    /**
     * One shared instance is enough because call reads no fields, and create hands out this same
     * object every time.
     */
    private static final RxBleRadioOperationConnect$StateToGatt instance = new RxBleRadioOperationConnect$StateToGatt();

    private RxBleRadioOperationConnect$StateToGatt() {}

    public static Func1 create() {
        return instance;
    }

    @Override
    public Object call(Object it) {
        // A value that is not an RxBleConnectionState fails this cast with ClassCastException.
        return RxBleRadioOperationConnect._lambda$getConnectedBluetoothGatt$8((RxBleConnectionState) it);
    }
}
