package com.renladex.bike.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * Feedback categories: each class (kind TipOff, Failure or FailureFree) holds the items a user can
 * pick. Serializable, because screens keep them in their saved state and in the cache.
 */
public class FeedbackCategorie {

    public List<FeedbackCategoryClass> items;

    public static class FeedbackCategoryClass implements Serializable {
        public String id;
        public String name;
        public String kind;
        public List<Item> items;
    }

    public static class Item implements Serializable {
        public String id;
        public String name;
        public String code;
        /**
         * True when choosing this item lets the ride be billed as a faulty bike.
         */
        public boolean canBilling;

        public Item() {
        }

        /**
         * An item with only an id, e.g. a placeholder cell in a grid.
         */
        public Item(String id) {
            this.id = id;
        }
    }
}
