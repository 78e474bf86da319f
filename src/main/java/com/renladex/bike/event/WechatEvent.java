package com.renladex.bike.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a share or pay request.
 */
public class WechatEvent {

    public BaseResp baseResp;
}
