package com.bratarel.loginlib.model.enums;

/**
 * What a member signs in with.
 */
public enum MemberCredentialKind {
    Mobile, Email
}
