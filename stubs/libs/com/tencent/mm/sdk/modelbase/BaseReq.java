package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the old WeChat SDK's {@code BaseReq} (com.tencent.mm.sdk, not served by any
 * registry here): a request to or from WeChat.
 */
public class BaseReq implements Serializable {
    /** Identifies the request; its response carries the same value. */
    public String transaction;
}
