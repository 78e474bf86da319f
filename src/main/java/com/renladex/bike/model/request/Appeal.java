/*
 * Request body carrying only the text of an appeal, set through the newInstance factory.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class Appeal implements RequestModel {

    public String content;

    public static Appeal newInstance(String content) {
        Appeal body = new Appeal();
        body.content = content;
        return body;
    }
}
