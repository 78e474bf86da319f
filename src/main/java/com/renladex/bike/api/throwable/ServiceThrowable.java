/*
 * Carries a message plus an optional integer code and a SERVER or CLIENT reason, which callers
 * read back through the getters.
 */
package com.renladex.bike.api.throwable;

public class ServiceThrowable extends Throwable {
    private int code;
    private THROWABLERESON throwablereson;

    /**
     * This constructor leaves code at 0 and the reason null.
     */
    public ServiceThrowable(String message) {
        super(message);
    }

    public ServiceThrowable(String message, int code, THROWABLERESON throwablereson) {
        super(message);
        this.code = code;
        this.throwablereson = throwablereson;
    }

    public int getCode() {
        return this.code;
    }

    public THROWABLERESON getThrowablereson() {
        return this.throwablereson;
    }

    public static enum THROWABLERESON {
        SERVER, CLIENT;
    }
}
