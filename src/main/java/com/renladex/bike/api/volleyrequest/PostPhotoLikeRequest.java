/*
 * Builds a request with method code 1 to /rentalPhotoLikes. Its body is created from the photo id
 * through PhotoLike.newInstance, the reply is read as a bare ResponseModel, and the request is
 * tagged.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.PhotoLike;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PostPhotoLikeRequest extends SessionIdHeaderRequest<ResponseModel> {
    public PostPhotoLikeRequest(Object tag, String photoId, ApiCallback<ResponseModel> callback) {
        super(1, ApiClient.getAbsoluteUrlWithSessionId("/rentalPhotoLikes"), PhotoLike.newInstance(photoId), ResponseModel.class, callback);
        setTag(tag);
    }
}
