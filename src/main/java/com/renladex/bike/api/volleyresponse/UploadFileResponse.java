package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class UploadFileResponse extends ResponseModel {

    public Data data;

    public static class Data {
        /**
         * Where the uploaded file can be fetched.
         */
        public String url;
    }
}
