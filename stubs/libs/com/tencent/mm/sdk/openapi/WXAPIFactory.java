package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.Serializable;

/**
 * Stand-in for the old WeChat SDK's {@code WXAPIFactory} (com.tencent.mm.sdk, not served by any
 * registry here): makes the {@link IWXAPI} for an app id. WeChat is not installed here: requests
 * are not sent, and intents are read for a request or response to hand on.
 */
public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) {
                return false;
            }

            @Override public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) return false;
                Serializable resp = intent.getSerializableExtra(EXTRA_RESP);
                if (resp instanceof BaseResp) {
                    handler.onResp((BaseResp) resp);
                    return true;
                }
                Serializable req = intent.getSerializableExtra(EXTRA_REQ);
                if (req instanceof BaseReq) {
                    handler.onReq((BaseReq) req);
                    return true;
                }
                return false;
            }
        };
    }
}
