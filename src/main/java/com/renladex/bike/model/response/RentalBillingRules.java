package com.renladex.bike.model.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The rental billing rules. "Time30" (scan bike) and "Time30B" (Bluetooth bike) bill a single
 * ride by the unit; the other rules are packages (daily rent and the like).
 */
public class RentalBillingRules {

    public List<Item> items;

    /**
     * The rule whose code equals code, or null when there is none (or no list).
     */
    public static Item getRentalBillingRule(List<Item> items, String code) {
        if (items == null) return null;
        for (Item item : items) {
            if (item.code != null && item.code.equals(code)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The enabled rules without the single-ride ones: the packages a user can choose.
     */
    public static List<Item> getEnableAndExCludeRules(List<Item> items) {
        List<Item> rules = new ArrayList<>();
        if (items == null) return rules;
        for (Item item : items) {
            if (item.isEnabled && !"Time30".equals(item.code) && !"Time30B".equals(item.code)) {
                rules.add(item);
            }
        }
        return rules;
    }

    /**
     * One rule: unitPrice (liandou) is charged per started unitLength (seconds), for bikes of
     * bikeKind (1 scan, 2 Bluetooth).
     */
    public static class Item implements Serializable {
        public String code;
        public String name;
        public double unitPrice;
        public int unitLength;
        public int bikeKind;
        public boolean isEnabled;
    }
}
