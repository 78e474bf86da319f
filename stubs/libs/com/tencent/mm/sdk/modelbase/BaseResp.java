package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * Stand-in for the old WeChat SDK's {@code BaseResp} (com.tencent.mm.sdk, not served by any
 * registry here): WeChat's answer to a request, with its error code.
 */
public class BaseResp implements Serializable {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
}
