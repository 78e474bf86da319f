package com.renladex.bike.model.response;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.List;

/**
 * Season tickets on sale.
 */
public class QuerySeasonTicketReponse extends ResponseModel {

    public Data data;

    public static class Data {
        public List<Item> items;
    }

    /**
     * One ticket: its id, period in days and price in liandou.
     */
    public static class Item {
        public long id;
        public double period;
        public double price;
    }
}
