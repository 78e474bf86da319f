/*
 * Request body asking for the ads of a group code, such as one of the three constants here; the
 * other fields describe the calling app.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class AdGroup implements RequestModel {
    public static final String AD_GROUP_BIKE_ADVERT = "BikeAdvertGroup";//骑行页面广告
    public static final String AD_GROUP_COUPON_RELATED_MESSAGE = "CouponRelatedMessageGroup";//优惠劵信息（消息中心）
    public static final String AD_GROUP_DEPOSIT_RECHARGE = "DepositRechargeGroup";//信用分和押金界面广告

    public String code;
    /**
     * Filled from the LoginLibrary singleton, like channel from the app, each time an instance is
     * constructed.
     */
    public String application = LoginLibrary.getInstance().sApplication;
    public String platform = "android";
    public String version = "2.7.0";
    public String channel = MainApplication.getAppChannel();

    public static AdGroup newInstance(String code) {
        AdGroup body = new AdGroup();
        body.code = code;
        return body;
    }
}
