package com.renladex.bike.event;

/**
 * Posted when the user closes the version update dialog.
 */
public class OnCancelVersionUpdateEvent {
}
