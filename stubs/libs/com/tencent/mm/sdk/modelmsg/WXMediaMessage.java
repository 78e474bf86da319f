package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's {@code WXMediaMessage} (com.tencent.mm.sdk, not served by any
 * registry here): a message to share, with its title, description, thumbnail bytes and content.
 */
public class WXMediaMessage {

    /** The shared content, e.g. a {@link WXWebpageObject}. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
