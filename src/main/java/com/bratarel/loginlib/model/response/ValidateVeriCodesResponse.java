/*
 * Answer to a code check; it carries only the base fields.
 */
package com.bratarel.loginlib.model.response;

public class ValidateVeriCodesResponse extends ResponseModel {
}
