/*
 * Checks that parseBikeCodeFromScanResult returns the value of the bikeCode query parameter. It
 * returns null for a URL that has only another parameter name, for a mailto text, and for null.
 */
package com.renladex.bike.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bike code read from a scanned QR text. */
@RunWith(RobolectricTestRunner.class)
public class BikeCodeUtilTest {

    @Test
    public void theCodeIsTheBikeCodeQueryParameter() {
        assertEquals("A1234", BikeCodeUtil.parseBikeCodeFromScanResult("https://m.bikeshare.example/bike?bikeCode=A1234&x=1"));
        assertNull(BikeCodeUtil.parseBikeCodeFromScanResult("https://m.bikeshare.example/bike?code=A1234"));
        assertNull(BikeCodeUtil.parseBikeCodeFromScanResult("mailto:someone@example.com"));
        assertNull(BikeCodeUtil.parseBikeCodeFromScanResult(null));
    }
}
