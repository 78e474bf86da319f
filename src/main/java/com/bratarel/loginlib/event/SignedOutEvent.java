package com.bratarel.loginlib.event;

/**
 * Posted on SDKEventBus when the member is signed out.
 */
public class SignedOutEvent {

    /**
     * False when the member asked to sign out; true when the server no longer knew the session
     * of a signed-in member.
     */
    public final boolean bPassive;

    public SignedOutEvent(boolean bPassive) {
        this.bPassive = bPassive;
    }
}
