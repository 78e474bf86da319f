/*
 * Wraps a message in a checked Throwable with no other fields.
 */
package com.renladex.bike.api.throwable;

public class ClientThrowable extends Throwable {
    public ClientThrowable(String message) {
        super(message);
    }
}
