package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

/**
 * Answer of GET /ads; no caller reads its payload.
 */
public class AdResponse extends ResponseModel {
}
