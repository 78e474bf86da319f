/*
 * Builds a request with method code 0 for /me/accountTransactions, filtered by account kind,
 * income-or-expense kind and a skip offset, and tags it.
 */
package com.renladex.bike.api.volleyrequest;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AccountTransactionResponse;
import com.renladex.bike.model.request.AccountKind;
import com.renladex.bike.model.request.IncomeAndExpensesKind;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.SessionIdHeaderRequest;

public class GetAccountTransactions extends SessionIdHeaderRequest<AccountTransactionResponse> {
    public GetAccountTransactions(Object tag, AccountKind accountKind, IncomeAndExpensesKind kind, int skip, ApiCallback<AccountTransactionResponse> callback) {
        // The session-id URL already has a query, so the parameters are joined with "&". Both
        // enums are written in their toString form, and a skip of 20 yields "&skip=20".
        super(0, ApiClient.getAbsoluteUrlWithSessionId("/me/accountTransactions") + "&accountKind=" + accountKind + "&kind=" + kind + "&skip=" + skip, null, AccountTransactionResponse.class, callback);
        setTag(tag);
    }
}
