/*
 * Profile update answer: data holds the profile the server returns.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;

public class PutProfileResponse extends ResponseModel {

    public Profile data;
}
