package com.renladex.bike.event;

/**
 * Posted when the server reports that the billing rules changed, so the home screen reloads them.
 */
public class BillRulesChanagedEvent {
}
