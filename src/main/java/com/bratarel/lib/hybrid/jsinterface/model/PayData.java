/*
 * Gson model for a payment message: a service name plus a nested "data" object whose orderString
 * is read through a null-safe getter.
 */
package com.bratarel.lib.hybrid.jsinterface.model;

import com.google.gson.annotations.SerializedName;

public class PayData {
    @SerializedName("data")
    private PayInfo payInfo;

    public String service;

    class PayInfo {
        @SerializedName("orderString")
        private String orderString;
    }

    public String getOrderString() {
        return payInfo != null ? payInfo.orderString : null;
    }

}
