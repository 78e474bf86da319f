package com.renladex.bike.model.enums;

/**
 * State of a bike's lock as the server names it; Locking is a lock command still under way.
 */
public enum LockStatus {
    Open,
    Locking,
    Locked
}
