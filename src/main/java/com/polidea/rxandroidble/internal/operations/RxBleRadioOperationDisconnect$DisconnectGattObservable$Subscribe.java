/*
 * Acts as the OnSubscribe of the disconnect observable. It captures a gatt callback, a
 * BluetoothGatt and a Scheduler at creation, and each time a subscriber subscribes it passes all
 * three, along with that subscriber, to _lambda$new$2, which does the subscription work.
 */
package com.polidea.rxandroidble.internal.operations;

import android.bluetooth.BluetoothGatt;

import com.polidea.rxandroidble.internal.connection.RxBleGattCallback;

import rx.Observable.OnSubscribe;
import rx.Scheduler;
import rx.Subscriber;

final class RxBleRadioOperationDisconnect$DisconnectGattObservable$Subscribe implements OnSubscribe {

    private final RxBleGattCallback callback;
    private final BluetoothGatt gatt;
    /**
     * This class only carries the scheduler, and the delegated step decides how it is used.
     */
    private final Scheduler scheduler;

    private RxBleRadioOperationDisconnect$DisconnectGattObservable$Subscribe(RxBleGattCallback callback,
                                                                             BluetoothGatt gatt,
                                                                             Scheduler scheduler) {
        this.callback = callback;
        this.gatt = gatt;
        this.scheduler = scheduler;
    }

    public static OnSubscribe create(RxBleGattCallback callback,
                                     BluetoothGatt gatt,
                                     Scheduler scheduler) {
        return new RxBleRadioOperationDisconnect$DisconnectGattObservable$Subscribe(
                callback,
                gatt,
                scheduler
        );
    }

    @Override
    public void call(Object subscriber) {
        // Runs once per subscription, so subscribing twice repeats the step with the same captured
        // callback, gatt and scheduler.
        RxBleRadioOperationDisconnect.DisconnectGattObservable._lambda$new$2(callback, gatt, scheduler,
                (Subscriber) subscriber);
    }
}
