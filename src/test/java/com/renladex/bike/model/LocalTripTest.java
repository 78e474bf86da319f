/*
 * Writes a LocalTrip to a Parcel and reads it back, checking its bike number, distance, billing
 * code and both times.
 */
package com.renladex.bike.model;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalTripTest {

    @Test
    public void aParcelledTripKeepsItsStartBeforeItsEnd() {
        DateTime start = new DateTime(2026, 12, 1, 8, 0);
        DateTime end = new DateTime(2026, 12, 1, 8, 25);
        // The end time comes before the start time in these arguments, and after the round trip
        // startTime must still equal start and endTime must equal end.
        LocalTrip trip = new LocalTrip("A1234", end, start, "2300", "B1", "7", "9");

        Parcel parcel = Parcel.obtain();
        trip.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LocalTrip copy = LocalTrip.CREATOR.createFromParcel(parcel);

        assertEquals("A1234", copy.bikeNo);
        assertEquals("2300", copy.distance);
        assertEquals("B1", copy.billingCode);
        assertEquals(start, copy.startTime);
        assertEquals(end, copy.endTime);
    }
}
