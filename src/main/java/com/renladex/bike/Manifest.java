/*
 * Defines the custom permission name string used for push message delivery.
 */
package com.renladex.bike;

public final class Manifest {
    public static final class permission {
        /**
         * 极光推送消息
         */
        public static final String JPUSH_MESSAGE="com.renladex.bike.permission.JPUSH_MESSAGE";
    }
}
