/*
 * Response model for a refund: amounts, ids and text come back as strings, with a reference kind,
 * a status and two Joda timestamps.
 */
package com.renladex.bike.api.volleyresponse;

import com.renladex.bike.model.enums.RefundReferenceKind;
import com.bratarel.loginlib.model.response.ResponseModel;

import org.joda.time.DateTime;

public class PostRefundResponse extends ResponseModel {

    public Data data;

    public static class Data {
        public String actualAmount, amount, comments, id, reason, referenceId;
        public RefundReferenceKind referenceKind;
        public RefundStatus status;
        public DateTime appliedAt, completedAt;

        /**
         * The three states a refund record can report.
         */
        public static enum RefundStatus {
            Pending, Cancelled, Completed
        }
    }
}
