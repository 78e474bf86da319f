/*
 * Checks how RentalBillingRules looks up a rule by its code and which package rules it offers a
 * user to choose. The four rules are built with only a code and an enabled flag.
 */
package com.renladex.bike.model.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** Picking a billing rule by code, and the package rules a user may choose. */
public class RentalBillingRulesTest {

    private static RentalBillingRules.Item rule(String code, boolean enabled) {
        RentalBillingRules.Item item = new RentalBillingRules.Item();
        item.code = code;
        item.isEnabled = enabled;
        return item;
    }

    private final RentalBillingRules.Item once = rule("Time30", true);
    private final RentalBillingRules.Item onceBt = rule("Time30B", true);
    private final RentalBillingRules.Item day = rule("Day", true);
    private final RentalBillingRules.Item week = rule("Week", false);
    private final List<RentalBillingRules.Item> rules = Arrays.asList(once, onceBt, day, week);

    @Test
    public void aRuleIsFoundByItsCode() {
        // assertSame shows the lookup returns the item from the list itself, and "Time30B" is
        // matched whole instead of being taken for the earlier "Time30".
        assertSame(onceBt, RentalBillingRules.getRentalBillingRule(rules, "Time30B"));
        assertNull(RentalBillingRules.getRentalBillingRule(rules, "Month"));
        // A null list gives null instead of throwing.
        assertNull(RentalBillingRules.getRentalBillingRule(null, "Time30"));
    }

    @Test
    public void onlyEnabledPackagesAreOffered() {
        // Of the four rules, Time30 and Time30B are enabled but left out and Week is disabled, so
        // only Day remains.
        assertEquals(Arrays.asList(day), RentalBillingRules.getEnableAndExCludeRules(rules));
    }
}
