/*
 * Answer to a code send request; it carries only the base fields.
 */
package com.bratarel.loginlib.model.response;

public class VeriCodesResponse extends ResponseModel {
}
