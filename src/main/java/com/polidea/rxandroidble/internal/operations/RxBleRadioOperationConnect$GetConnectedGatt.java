/*
 * Wraps a connect operation in a Callable so that its connected-gatt lookup runs only when call is
 * invoked, not when the wrapper is built.
 */
package com.polidea.rxandroidble.internal.operations;

import java.util.concurrent.Callable;

/**
 * Defers the connected-gatt lookup to the given operation.
 */
final class RxBleRadioOperationConnect$GetConnectedGatt implements Callable {

    private final RxBleRadioOperationConnect connect;

    private RxBleRadioOperationConnect$GetConnectedGatt(RxBleRadioOperationConnect connect) {
        this.connect = connect;
    }

    public static Callable create(RxBleRadioOperationConnect connect) {
        return new RxBleRadioOperationConnect$GetConnectedGatt(connect);
    }

    @Override
    public Object call() {
        // Each call delegates again to the held operation, and this wrapper keeps no result
        // between calls.
        return connect._lambda$getConnectedBluetoothGatt$7();
    }
}
