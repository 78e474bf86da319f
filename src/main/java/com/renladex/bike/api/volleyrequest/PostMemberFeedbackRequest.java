/*
 * Builds a request with method code 1 to /MemberFeedbacks. The session-id URL is built on the ads
 * base URL rather than the default one used by the path-only overload. The MemberFeedback body is
 * sent, and the reply is read as a bare ResponseModel.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.MemberFeedback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;
import com.bratarel.loginlib.model.response.ResponseModel;

public class PostMemberFeedbackRequest extends SessionIdHeaderRequest<ResponseModel> {
    public PostMemberFeedbackRequest(Object tag, MemberFeedback body, ApiCallback<ResponseModel> callback) {
        super(1, ApiClient.getAbsoluteUrlWithSessionId(ApiClient.BASE_ADS_URL, "/MemberFeedbacks"), body, ResponseModel.class, callback);
        setTag(tag);
    }
}
