package com.bratarel.loginlib.model.enums;

/**
 * What a verification code is sent for.
 */
public enum MemberVeriCodeBusinessKind {
    Register, PasswordRecovery
}
