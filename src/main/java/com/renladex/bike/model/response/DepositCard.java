package com.renladex.bike.model.response;

/**
 * A liandou top-up offer: amount of liandou, bonus (gift) and the price to pay. Kept as strings,
 * as the server sends them.
 */
public class DepositCard {

    public String amount;
    public String gift;
    public String price;
}
