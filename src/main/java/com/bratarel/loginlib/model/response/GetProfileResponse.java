/*
 * Profile answer: data holds the member's profile sent by the server.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

public class GetProfileResponse extends ResponseModel {

    public Profile data;
}
