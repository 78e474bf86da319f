package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

public class BikeCommandResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public String orderId;
        public String bikeCode;
        /**
         * Seconds the server gives the lock to carry out the command.
         */
        public int countDown;
        /**
         * Key of the Bluetooth lock's command cipher (hex), see AESUtils.
         */
        public String blueKey;
    }
}
