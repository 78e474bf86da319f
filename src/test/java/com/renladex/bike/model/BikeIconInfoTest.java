/*
 * Checks BikeIconInfo's map from icon URL to local file path. An empty path counts as no file, a
 * Parcel round trip keeps the entries and leaves the copy writable, and an info built without a
 * map ignores puts.
 */
package com.renladex.bike.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BikeIconInfoTest {

    @Test
    public void anEmptyPathCountsAsAbsentAndAParcelledCopyKeepsTheIcons() {
        BikeIconInfo info = new BikeIconInfo(new HashMap<>());
        info.put("http://icons/a.png", "/files/a.png");
        // For an empty local path, existUrl gives false and getLocalPath gives null.
        info.put("http://icons/b.png", "");
        assertTrue(info.existUrl("http://icons/a.png"));
        assertFalse(info.existUrl("http://icons/b.png"));
        assertNull(info.getLocalPath("http://icons/b.png"));

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BikeIconInfo copy = BikeIconInfo.CREATOR.createFromParcel(parcel);
        assertEquals("/files/a.png", copy.getLocalPath("http://icons/a.png"));
        // Putting into the copy shows that the unparcelled map accepts new entries.
        copy.put("http://icons/c.png", "/files/c.png");
        assertTrue(copy.existUrl("http://icons/c.png"));
    }

    @Test
    public void withoutAMapPutIsIgnored() {
        // With the no-argument constructor, put does not throw but stores nothing, so the URL
        // stays unknown.
        BikeIconInfo info = new BikeIconInfo();
        info.put("http://icons/a.png", "/files/a.png");
        assertFalse(info.existUrl("http://icons/a.png"));
    }
}
