package com.renladex.bike.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Values shared by the whole app.
 */
public class GlobalStuff {

    private static final AtomicInteger sNextInt = new AtomicInteger(1);

    /**
     * A number no earlier call returned, for request codes. Stays within the lower 16 bits that
     * FragmentActivity allows for request codes.
     */
    public static int getFreshInt() {
        return sNextInt.getAndIncrement() & 0xffff;
    }
}
