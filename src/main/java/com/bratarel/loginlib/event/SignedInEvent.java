package com.bratarel.loginlib.event;

import com.bratarel.loginlib.model.response.SignInResponse;

/**
 * Posted on SDKEventBus once a sign-in (or registration) has been saved.
 */
public class SignedInEvent {

    public final SignInResponse.Data signInResponseData;

    public SignedInEvent(SignInResponse.Data signInResponseData) {
        this.signInResponseData = signInResponseData;
    }
}
