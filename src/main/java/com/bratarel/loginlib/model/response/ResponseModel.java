package com.bratarel.loginlib.model.response;

/**
 * Base of every JSON answer: {"success": .., "statusCode": .., "message": .., "data": ..}.
 * Subclasses add their own data field.
 */
public class ResponseModel {

    public boolean success;

    /** The status the server gives in the body: the HTTP status, or an API error code such as 461. */
    public int statusCode;

    /** Text for the user, shown as it is. */
    public String message;
}
