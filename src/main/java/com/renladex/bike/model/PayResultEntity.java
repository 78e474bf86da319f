package com.renladex.bike.model;

/**
 * Result of a payment started by JsPayService: the channel ("Alipay"), the channel's status code
 * ("9000" paid, "6001" cancelled, "4000" failed) and its message.
 */
public class PayResultEntity {

    public String payChannel;
    public String status;
    public String message;

    public PayResultEntity(String payChannel, String status, String message) {
        this.payChannel = payChannel;
        this.status = status;
        this.message = message;
    }
}
