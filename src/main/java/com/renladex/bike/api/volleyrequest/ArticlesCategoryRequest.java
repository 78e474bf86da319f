/*
 * Builds a request with method code 0, through SessionIdHeaderRequest, to the ads
 * /Articles/Categories path. The caller's params are appended after "?" unchanged, and the request
 * carries the given tag.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategory;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class ArticlesCategoryRequest extends SessionIdHeaderRequest<ArticlesCategory> {
    public ArticlesCategoryRequest(Object tag, ApiCallback<ArticlesCategory> callback, String params) {
        super(0, ApiClient.getAdsAbsoluteUrl("/Articles/Categories") + "?" + params, null, ArticlesCategory.class, callback);
        setTag(tag);
    }
}
