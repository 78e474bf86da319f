package com.renladex.bike.api.renum;

/**
 * Order states as the server names them: Pending (bike reserved, not yet unlocked), Confirmed
 * (ride being billed), Completed and Cancelled. Parsed and sent by name.
 */
public enum OrderStatus {
    Pending,
    Confirmed,
    Completed,
    Cancelled
}
