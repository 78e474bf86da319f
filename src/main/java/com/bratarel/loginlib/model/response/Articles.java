package com.bratarel.loginlib.model.response;

import java.util.ArrayList;

/**
 * Articles (help texts, tips) of a category or with a given code.
 */
public class Articles extends ResponseModel {

    public Data data;

    public static class Data {

        public ArrayList<Article> items;

        public static class Article {
            public String code;
            public String title;
            /** HTML text. */
            public String body;
        }
    }
}
