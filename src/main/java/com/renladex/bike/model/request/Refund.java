/*
 * Request body for a refund, either of the deposit or of a referenced bill with amount and photos,
 * chosen by which factory is called.
 */
package com.renladex.bike.model.request;

import com.renladex.bike.model.enums.RefundReferenceKind;
import com.bratarel.loginlib.model.request.RequestModel;

import java.util.List;

/**
 * 申请退款
 */

public class Refund implements RequestModel {

    /**
     * 退款种类
     */
    public RefundReferenceKind referenceKind;
    /**
     * 退款账单号/保证金账号
     */
    public String referenceId;
    /**
     * 退款金额
     */
    public String amount;
    public String reason;
    public List<String> photoUrls;

    /**
     * Sets the kind to Deposit and the reason only; referenceId, amount and photoUrls stay null.
     */
    public static Refund newInstance(String reason) {
        Refund body = new Refund();
        body.referenceKind = RefundReferenceKind.Deposit;
        body.reason = reason;
        return body;
    }

    /**
     * Sets every field; billId goes into referenceId.
     */
    public static Refund newInstance(String billId, RefundReferenceKind referenceKind, String amount, String reason, List<String> photoUrls) {
        Refund body = new Refund();
        body.referenceId = billId;
        body.referenceKind = referenceKind;
        body.amount = amount;
        body.reason = reason;
        body.photoUrls = photoUrls;
        return body;
    }
}
