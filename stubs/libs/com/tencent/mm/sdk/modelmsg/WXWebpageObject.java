package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's {@code WXWebpageObject} (com.tencent.mm.sdk, not served by any
 * registry here): a web page to share.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
