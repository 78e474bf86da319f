/*
 * Response model whose data holds a count and a list of categories, each with an id, a parentId, a
 * name and a description.
 */
package com.renladex.bike.api.volleyresponse;

import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.ArrayList;

public class ArticlesCategory extends ResponseModel {
    public Data data;

    public static class Data {
        public long count;
        public ArrayList<Category> items;

        public static class Category {
            public String description;
            public long id;
            public String name;
            public long parentId;
        }
    }
}
