/*
 * Checks that four bundlers (serializable, serializable list, map and string array) put values
 * into one Bundle that still read back equal after the Bundle is written to a Parcel and rebuilt.
 * Each key is then read with a new bundler instance, so reading needs nothing kept in the bundler
 * that wrote it.
 */
package com.renladex.bike.bundle;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.renladex.bike.model.response.FeedbackCategorie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Saved state survives a parcelled Bundle (a process restart) through the app's bundlers. */
@RunWith(RobolectricTestRunner.class)
public class BundlersTest {

    /**
     * Writes the Bundle into a Parcel and reads a new Bundle from position 0, so the values come
     * back from bytes and not as the same objects.
     */
    private static Bundle parcelled(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
        // The rebuilt Bundle is given a class loader that sees the app's classes, so serialized
        // values such as FeedbackCategorie.Item can be read back.
        copy.setClassLoader(BundlersTest.class.getClassLoader());
        parcel.recycle();
        return copy;
    }

    @Test
    public void stateFieldsComeBackAfterParcelling() {
        FeedbackCategorie.Item flat = new FeedbackCategorie.Item("12");
        flat.name = "Flat tyre";
        HashMap<String, String> photos = new HashMap<>();
        photos.put("/sdcard/a.jpg", "http://files.example/a.jpg");
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("u1", "u2"));

        Bundle bundle = new Bundle();
        new SerializableBundler().put("item", flat, bundle);
        new SerializableListBundler().put("items", new ArrayList<>(Arrays.asList(flat)), bundle);
        new MapBundler().put("photos", photos, bundle);
        new StringArrayBundler().put("urls", urls, bundle);
        Bundle restored = parcelled(bundle);

        // The item is checked through its name field, so this test does not depend on how the item
        // class defines equals.
        assertEquals("Flat tyre", ((FeedbackCategorie.Item) new SerializableBundler().get("item", restored)).name);
        List<?> items = new SerializableListBundler().get("items", restored);
        assertEquals("12", ((FeedbackCategorie.Item) items.get(0)).id);
        assertEquals(photos, new MapBundler().get("photos", restored));
        assertEquals(urls, new StringArrayBundler().get("urls", restored));
    }
}
