/*
 * Request body selecting account transactions by account kind and income-or-expense kind, with a
 * skip count; the constructor sets all three fields.
 */
package com.renladex.bike.model.request;

import com.bratarel.loginlib.model.request.RequestModel;

public class AccountTransactionRequest implements RequestModel {

    public AccountKind accountKind;
    public IncomeAndExpensesKind kind;
    public int skip;

    public AccountTransactionRequest(AccountKind accountKind, IncomeAndExpensesKind kind, int skip) {
        this.accountKind = accountKind;
        this.kind = kind;
        this.skip = skip;
    }
}
