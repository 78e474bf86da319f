package com.renladex.bike.api.event;

import java.util.Map;

/**
 * Posted by BaseApiCallback when a request fails or the server answers with an error status.
 * throwable is null for a server status.
 */
public class ResponseEvent {

    public int mode;
    public int statusCode;
    public String message;
    public Map<String, String> headers;
    public Object tag;
    public Throwable throwable;

    public ResponseEvent(int mode, int statusCode, String message, Map<String, String> headers, Object tag, Throwable throwable) {
        this.mode = mode;
        this.statusCode = statusCode;
        this.message = message;
        this.headers = headers;
        this.tag = tag;
        this.throwable = throwable;
    }
}
