package com.bratarel.loginlib.model.request;

import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;

/**
 * Body of the request that has a verification code sent to a mobile number or e-mail address.
 */
public class VeriCodes implements RequestModel {

    public MemberCredentialKind kind;
    public MemberVeriCodeBusinessKind businessKind;
}
