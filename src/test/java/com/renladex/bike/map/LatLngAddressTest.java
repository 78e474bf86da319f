/*
 * Builds LatLngAddress values from search tips. It checks that a null tip, or a tip with no point,
 * gives null, and that a built address survives being put in an Intent, written to a Parcel and
 * read back.
 */
package com.renladex.bike.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A searched place as the map screens take it: from a search tip, and through the search screen's Intent. */
@RunWith(RobolectricTestRunner.class)
public class LatLngAddressTest {

    @Test
    public void aTipWithoutAPointGivesNoAddress() {
        assertNull(LatLngAddress.newInstance((Tip) null));
        // This tip has a name and an address but a null point, and the result is still null.
        assertNull(LatLngAddress.newInstance(new Tip("poi", "name", "address", null)));
    }

    @Test
    public void aTipsPlaceTravelsInAnIntent() {
        // LatLonPoint takes latitude first, which matches the LatLng the test expects.
        LatLngAddress lla = LatLngAddress.newInstance(
                new Tip("HZ0003", "武林广场", "延安路", new LatLonPoint(30.27164, 120.163395)));
        Intent intent = new Intent().putExtra("LOCATION", lla);

        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading with LatLngAddress's class loader lets getParcelable find the class when it
        // unparcels the value.
        Bundle read = parcel.readBundle(LatLngAddress.class.getClassLoader());
        LatLngAddress back = read.getParcelable("LOCATION");

        assertEquals(new LatLng(30.27164, 120.163395), back.getLatLng());
        assertEquals("延安路", back.getAddress());
        assertEquals("武林广场", back.getName());
    }
}
