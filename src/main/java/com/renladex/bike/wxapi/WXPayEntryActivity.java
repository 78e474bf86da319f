/*
 * Activity that receives payment results from the WeChat SDK. The API object is kept in a field so
 * that both onCreate and onNewIntent can pass intents to handleIntent, which calls back onReq or
 * onResp. onResp posts a WechatEvent with the response on SDKEventBus and then finishes, so any
 * errCode closes the activity.
 */
package com.renladex.bike.wxapi;

import android.content.Intent;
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

public class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    /**
     * Null until onCreate runs; onNewIntent relies on it being set there.
     */
    IWXAPI mWxApi = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        mWxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second result delivered to the running activity is handled with the same registered
        // API object.
        mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        DebugLog.e(baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        WechatEvent event = new WechatEvent();
        event.baseResp = baseResp;
        // Listeners receive the raw response, including its errCode, before the activity closes.
        SDKEventBus.getDefault().post(event);
        switch (baseResp.errCode) {
            case 5:
                finish();
                break;
            default:
                break;
        }
        // Runs for every errCode, so the activity always closes after one response.
        finish();
    }
}
