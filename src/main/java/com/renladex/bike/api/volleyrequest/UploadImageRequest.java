/*
 * Upload fields with fixed default values. UploadFile is transient, so Java serialization and
 * serializers that honor that modifier leave it out.
 */
package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

import java.io.File;

public class UploadImageRequest implements RequestModel {
    public String Application = "Bike";
    public String Usage = "Bike";
    public String kind = "Image";

    public transient File UploadFile;
}
