/*
 * Response model whose data payload is a single Message.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.Message;
import com.bratarel.loginlib.model.response.ResponseModel;

public class MessageResponse extends ResponseModel {

    public Message data;

}
