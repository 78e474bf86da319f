/*
 * Answer to a credential check; only the base fields are read.
 */
package com.bratarel.loginlib.model.response;

public class MemberCredentialsResponse extends ResponseModel {
}
