package com.renladex.bike.model.enums;

/**
 * State of a bike's lock as the server names it; Opening and Locking are commands still under way.
 */
public enum LockStatus {
    Open,
    Opening,
    Locked,
    Locking
}
