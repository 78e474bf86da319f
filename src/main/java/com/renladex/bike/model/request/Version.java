/*
 * Request body describing the running app: application from the LoginLibrary singleton, fixed
 * platform and version strings, and the app channel.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.MainApplication;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class Version implements RequestModel {

    public String application = LoginLibrary.getInstance().sApplication;
    //应用平台：Android；可缺省
    public String platform = "android";
    //应用程序版本；可缺省
    public String version = "2.7.0";
    //应用程序渠道；可缺省
    public String channel = MainApplication.getAppChannel();
}
