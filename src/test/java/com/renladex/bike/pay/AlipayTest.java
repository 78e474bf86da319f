/*
 * Runs Alipay.createObservable against the SDK present in the tests, which answers 6001, and
 * parses a PayResult by hand. Together these check that only status 9000 sets isPaySuccess.
 */
package com.renladex.bike.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Only Alipay's status 9000 counts as paid; the stand-in SDK answers cancelled. */
@RunWith(RobolectricTestRunner.class)
public class AlipayTest {

    @Test
    public void aPaymentIsPaidOnlyWithStatus9000() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Alipay.PayResult cancelled = Alipay.createObservable(activity, "partner=\"P\"&total_fee=\"6.31\"")
                .toBlocking().single();
        assertEquals("6001", cancelled.getResultStatus());
        assertFalse(cancelled.isPaySuccess);

        // Each part of the result string sits in braces, and getResult returns the text inside the
        // braces of result.
        Alipay.PayResult paid = new Alipay.PayResult("resultStatus={9000};memo={};result={partner=\"P\"&success=\"true\"}");
        assertTrue(paid.isPaySuccess);
        assertEquals("partner=\"P\"&success=\"true\"", paid.getResult());
        // An empty order string gives an empty observable, so no PayResult is emitted.
        assertTrue(Alipay.createObservable(activity, "").isEmpty().toBlocking().single());
    }
}
