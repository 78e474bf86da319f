/*
 * Answer to a sign-out; it carries only the base fields.
 */
package com.bratarel.loginlib.model.response;

public class SignOutResponse extends ResponseModel {
}
