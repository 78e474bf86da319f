package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Parking photo of an order: the uploaded file's url (set by ApiClient.uploadBike once the upload
 * succeeds) and the user's description.
 */
public class RentalPhotoRequest implements RequestModel {

    public String orderId;
    public String comments;
    public String url;
}
