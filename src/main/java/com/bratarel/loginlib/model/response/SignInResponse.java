/*
 * Holds the sign-in reply: a session id and a member whose profile supplies the mobile number,
 * member id and profile, each read through null-guarded getters on the nested Data type.
 */
package com.bratarel.loginlib.model.response;

import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.data.Member;
import com.bratarel.loginlib.util.DebugLog;

/**
 * 登录接口接收响应接口
 */
public class SignInResponse extends ResponseModel {

    public Data data;

    public Data getData() {
        return data;
    }

    public static final class Data {
        private String sessionId;
        private Member member;

        public String getSessionId() {
            return sessionId;
        }

        public String getUserLoginMobile() {
            return member != null && member.profile != null ? member.profile.mobile : null;
        }

        public Profile getProfile() {
            return member == null ? null : member.profile;
        }

        /**
         * Signed in only when a member exists and is verified; the value is logged before it is
         * returned.
         */
        public boolean isUserSignedIn() {
            DebugLog.d("isUserSignedIn() = " + (member != null && member.isVerified));

            return member != null && member.isVerified;
        }

        /**
         * Returns 0 when the member or its profile is absent.
         */
        public long getMemberId() {
            return (member != null && member.profile != null) ? member.profile.memberId : 0;
        }

    }

}
