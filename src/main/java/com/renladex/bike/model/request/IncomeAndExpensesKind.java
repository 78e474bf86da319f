package com.renladex.bike.model.request;

/**
 * Direction of an account transaction.
 */
public enum IncomeAndExpensesKind {
    Income,
    Outgo
}
