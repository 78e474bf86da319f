package com.bratarel.loginlib.api.request;

import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;

/**
 * Articles from the system host: GET /Articles?{params}. params is an encoded query such as
 * "CategoryCode=FrequentlyAskedQuestions&application=Bike".
 */
public class ArticlesRequest extends ApiRequest<Articles> {

    public ArticlesRequest(Object tag, ApiCallback<Articles> callback, String params) {
        super(Method.GET, SDKApiClient.getBaseSystemUrl("/Articles") + "?" + params, null, Articles.class, callback);
        setTag(tag);
    }
}
