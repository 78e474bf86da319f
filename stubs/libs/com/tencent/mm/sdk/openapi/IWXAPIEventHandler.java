package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the old WeChat SDK's {@code IWXAPIEventHandler} (com.tencent.mm.sdk, not served by
 * any registry here): receives the requests and responses {@link IWXAPI#handleIntent} finds.
 */
public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
