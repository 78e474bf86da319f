/*
 * Builds a request with method code 1 to /bikeCommands on the session-id URL. It sends the
 * BikeCommand object as the body, expects a BikeCommandResponse and carries the given tag.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.request.BikeCommand;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class PostBikeCommandRequest extends SessionIdHeaderRequest<BikeCommandResponse> {
    public PostBikeCommandRequest(Object tag, BikeCommand bikeCommand, ApiCallback<BikeCommandResponse> callback) {
        super(1, ApiClient.getAbsoluteUrlWithSessionId("/bikeCommands"), bikeCommand, BikeCommandResponse.class, callback);
        setTag(tag);
    }
}
