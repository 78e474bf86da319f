package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.Serializable;

/**
 * Stand-in for the old WeChat SDK's {@code WXAPIFactory} (com.tencent.mm.sdk, not served by any
 * registry here): makes the {@link IWXAPI} for an app id. WeChat is not installed here: requests
 * are not sent (the log says so, with the link a share carries), and intents are read for a
 * request or response to hand on.
 */
public final class WXAPIFactory {

    private static final String TAG = "WXAPI";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override public boolean registerApp(String id) {
                return false;
            }

            @Override public boolean sendReq(BaseReq req) {
                final WXMediaMessage message = req instanceof SendMessageToWX.Req ? ((SendMessageToWX.Req) req).message : null;
                Log.w(TAG, "WeChat is not installed; not sent: " + (message != null && message.mediaObject instanceof WXWebpageObject
                        ? ((WXWebpageObject) message.mediaObject).webpageUrl : req));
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
