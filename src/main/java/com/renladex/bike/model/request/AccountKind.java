package com.renladex.bike.model.request;

/**
 * Accounts of a member, as the server names them: Credit (liandou balance), Foregift (cash
 * deposit), CreditPoint (credit score) and FreeDuration (free ride time).
 */
public enum AccountKind {
    Credit,
    Foregift,
    CreditPoint,
    FreeDuration
}
