package com.bratarel.loginlib.model;

import com.bratarel.loginlib.model.request.RequestModel;

/**
 * A member's profile. Sent as the body of a profile update, where only the fields that are set
 * (not null) change.
 */
public class Profile implements RequestModel {

    public long memberId;
    public String mobile;
    public String nickname;
    /** Url of the avatar image. */
    public String portrait;
}
