package com.bratarel.loginlib.model.response.data;

import com.bratarel.loginlib.model.Profile;

/**
 * The member a session belongs to.
 */
public class Member {

    public Profile profile;

    /** True once the member has signed in with a credential (not an anonymous session). */
    public boolean isVerified;
}
