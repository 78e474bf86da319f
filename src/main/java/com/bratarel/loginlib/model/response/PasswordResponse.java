/*
 * Answer to a password change; it carries only the base fields.
 */
package com.bratarel.loginlib.model.response;

public class PasswordResponse extends ResponseModel {
}
