package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * Identity fields sent to PUT /me. Fields left null are not changed.
 */
public class PutUserInfo implements RequestModel {

    public String realName;
    public String idCardNo;
    public Boolean isRealNameVerified;
    public String IdKind;
    public String photoUrl;
}
