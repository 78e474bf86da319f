package com.renladex.bike.event;

/**
 * Answer of the daily rent confirmation: confirm is true when the user agreed, and the subscribe
 * view then reserves the bike.
 */
public class DailtRentConfirmEvent {

    public boolean confirm;
}
