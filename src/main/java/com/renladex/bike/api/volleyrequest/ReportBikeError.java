package com.renladex.bike.api.volleyrequest;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Report of a bike abnormity; Data carries the code the lock answered.
 */
public class ReportBikeError implements RequestModel {

    public String BikeCode;
    public ErrorType Code;
    public String Data;

    public enum ErrorType {
        UnlockError
    }
}
