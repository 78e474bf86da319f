package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Marks messages read: one message id, or "All".
 */
public class PutMessageRequest implements RequestModel {

    public String Ids;
}
