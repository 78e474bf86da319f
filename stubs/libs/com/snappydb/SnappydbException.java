package com.snappydb;

/**
 * Stand-in for SnappyDB's {@code SnappydbException} (SnappyDB, served only with native code):
 * a failure to open, read or write a database, or a missing key.
 */
public class SnappydbException extends Exception {

    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
