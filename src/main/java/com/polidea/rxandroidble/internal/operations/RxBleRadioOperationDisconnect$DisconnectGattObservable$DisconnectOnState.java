/*
 * Binds one BluetoothGatt to an RxJava Func1, so that each connection state passed in is handed,
 * together with that gatt, to the disconnect observable's _lambda$null$1 step.
 */
package com.polidea.rxandroidble.internal.operations;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble.RxBleConnection.RxBleConnectionState;

import rx.functions.Func1;

final class RxBleRadioOperationDisconnect$DisconnectGattObservable$DisconnectOnState implements Func1 {

    /**
     * Fixed at creation, so every call on this instance uses the same gatt.
     */
    private final BluetoothGatt gatt;

    private RxBleRadioOperationDisconnect$DisconnectGattObservable$DisconnectOnState(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public static Func1 create(BluetoothGatt gatt) {
        return new RxBleRadioOperationDisconnect$DisconnectGattObservable$DisconnectOnState(gatt);
    }

    @Override
    public Object call(Object connectionState) {
        // A non-RxBleConnectionState input fails the cast with ClassCastException before anything
        // is delegated.
        return RxBleRadioOperationDisconnect.DisconnectGattObservable._lambda$null$1(gatt,
                (RxBleConnectionState) connectionState);
    }
}
