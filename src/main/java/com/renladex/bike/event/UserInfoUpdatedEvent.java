package com.renladex.bike.event;

import com.renladex.bike.model.response.UserInfo;

/**
 * Posted with the user info after it changed.
 */
public class UserInfoUpdatedEvent {

    public UserInfo userInfo;
}
