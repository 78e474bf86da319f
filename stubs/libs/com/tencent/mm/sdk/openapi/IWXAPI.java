package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the old WeChat SDK's {@code IWXAPI} (com.tencent.mm.sdk: WeChat sign-in, share and
 * pay, not served by any registry here). WeChat is not installed here, so nothing can be sent.
 */
public interface IWXAPI {
    /** Intent extra holding a {@link BaseReq} for {@link #handleIntent}. */
    String EXTRA_REQ = "com.tencent.mm.sdk.openapi.REQ";
    /** Intent extra holding a {@link com.tencent.mm.sdk.modelbase.BaseResp} for {@link #handleIntent}. */
    String EXTRA_RESP = "com.tencent.mm.sdk.openapi.RESP";

    /** Always false: WeChat is not installed, so the app cannot be registered with it. */
    boolean registerApp(String appId);

    /** Always false: WeChat is not installed, so the request is not sent. */
    boolean sendReq(BaseReq req);

    /**
     * Hands the request or response the intent carries ({@link #EXTRA_REQ}, {@link #EXTRA_RESP})
     * to handler; false when it carries neither.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
