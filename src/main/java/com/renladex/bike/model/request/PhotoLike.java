/*
 * Request body naming a photo by numeric id; the private constructor forces use of newInstance.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.model.request.RequestModel;

public class PhotoLike implements RequestModel {

    private long photoId;

    public static PhotoLike newInstance(String photoId) {
        PhotoLike target = new PhotoLike();
        // Converted through NumericUtil.parseIntFromString with 0 as its second argument, then
        // widened to long.
        target.photoId = NumericUtil.parseIntFromString(photoId, 0);
        return target;
    }

    private PhotoLike(){}

    public long getPhotoId() {
        return photoId;
    }
}
