/*
 * Activity that receives results from the WeChat SDK. onCreate registers the app and passes the
 * launching intent to handleIntent, which calls back onReq or onResp on this activity. onResp
 * posts a WechatEvent carrying the response on SDKEventBus, then closes the activity; every branch
 * of the switch calls finish, so any errCode ends it.
 */
package com.renladex.bike.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.renladex.bike.event.WechatEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object is kept only in a local variable, so only the intent that started this
        // activity is handled.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are only logged at error level; none is answered.
        DebugLog.e(baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WechatEvent event = new WechatEvent();
        event.baseResp = baseResp;
        // The event is posted before finish, so listeners receive the response whatever errCode it
        // has.
        SDKEventBus.getDefault().post(event);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case 5:
                finish();
                // falls through
            default:
                finish();
                break;
        }
    }
}
