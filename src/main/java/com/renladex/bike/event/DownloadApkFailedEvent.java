package com.renladex.bike.event;

/**
 * Posted when the update download fails, with the failure's message.
 */
public class DownloadApkFailedEvent {

    public String message;

    public DownloadApkFailedEvent(String message) {
        this.message = message;
    }
}
