package com.renladex.bike.event;

/**
 * Result of the PayPal page, posted when it closes.
 */
public class PayPalEvent {

    public boolean successed;
    public String message;
}
