/*
 * Enumerates what a refund refers to: a deposit, a rental bill or a bill.
 */
package com.renladex.bike.model.enums;

public enum RefundReferenceKind {
    Deposit, //押金
    RentalBill,
    Bill
}
