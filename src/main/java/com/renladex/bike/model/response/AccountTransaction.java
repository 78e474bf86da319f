package com.renladex.bike.model.response;

import org.joda.time.DateTime;

import java.math.BigDecimal;

/**
 * One entry of an account's history: what it was for, the signed amount (income positive) and
 * when it happened.
 */
public class AccountTransaction {

    public String summary;
    public BigDecimal amount;
    public DateTime createdAt;
}
