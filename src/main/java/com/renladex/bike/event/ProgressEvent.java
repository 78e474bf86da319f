package com.renladex.bike.event;

/**
 * Update download progress in percent (0 to 100).
 */
public class ProgressEvent {

    public float progress;

    public ProgressEvent(float progress) {
        this.progress = progress;
    }
}
