/*
 * Request body for member feedback text; application comes from the LoginLibrary singleton at
 * construction, and contact stays null unless set directly.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.request.RequestModel;

public class MemberFeedback implements RequestModel {

    public String application = LoginLibrary.getInstance().sApplication;
    public String content;
    public String contact;

    public static MemberFeedback newInstance(String content) {
        MemberFeedback body = new MemberFeedback();
        body.content = content;
        return body;
    }
}
