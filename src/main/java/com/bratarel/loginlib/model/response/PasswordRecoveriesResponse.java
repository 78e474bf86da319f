/*
 * Answer to a password recovery; it carries only the base fields.
 */
package com.bratarel.loginlib.model.response;

public class PasswordRecoveriesResponse extends ResponseModel {
}
