/*
 * Server response model whose payload is one FeedbackCategorie, carried in the data field.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.response.FeedbackCategorie;
import com.bratarel.loginlib.model.response.ResponseModel;

public class FeedbackCategorieResponse extends ResponseModel {

    public FeedbackCategorie data;
}
