package com.renladex.bike.event;

/**
 * Posted when every queued bike icon has been loaded.
 */
public class LoadBikeIconFinishEvent {
}
