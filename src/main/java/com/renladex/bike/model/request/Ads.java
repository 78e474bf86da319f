/*
 * Request body for the ads at one position code; application and channel are filled from the login
 * library and the app when the object is constructed, while platform and version are fixed
 * strings.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Ads implements RequestModel {

    public String position;
    public String application = LoginLibrary.getInstance().sApplication;
    public String platform = "android";
    public String version = "2.7.0";
    public String channel = MainApplication.getAppChannel();

    /**
     * @param position 广告位置编码
     */
    public static Ads newInstance(String position) {
        Ads body = new Ads();
        body.position = position;
        return body;
    }
}
