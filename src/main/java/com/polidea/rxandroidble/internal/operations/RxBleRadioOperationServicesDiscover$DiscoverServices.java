/*
 * Wraps a services-discover operation in a Callable so that its _lambda$null$1 step runs only when
 * call is invoked.
 */
package com.polidea.rxandroidble.internal.operations;

import java.util.concurrent.Callable;

final class RxBleRadioOperationServicesDiscover$DiscoverServices implements
        Callable {

    private final RxBleRadioOperationServicesDiscover discover;

    private RxBleRadioOperationServicesDiscover$DiscoverServices(RxBleRadioOperationServicesDiscover discover) {
        this.discover = discover;
    }

    public static Callable create(RxBleRadioOperationServicesDiscover discover) {
        return new RxBleRadioOperationServicesDiscover$DiscoverServices(discover);
    }

    @Override
    public Object call() {
        // Each call delegates again to the held operation, and the wrapper stores no result.
        return discover._lambda$null$1();
    }
}
