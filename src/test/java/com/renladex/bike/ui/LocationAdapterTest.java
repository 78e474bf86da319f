/*
 * Exercises LocationAdapter without attaching it to a RecyclerView. Items are added as Tips,
 * history mode is switched on and off, and counts and clicks are read straight from the adapter.
 * With history on and at least one item, the count is one more than the number of items. Taps are
 * simulated by creating and binding a holder for a position by hand. The listener records which
 * callback fired and with which position.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.renladex.bike.ui.bike.adapter.LocationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The search screen's list: history mode's clear row and where taps go. */
@RunWith(RobolectricTestRunner.class)
public class LocationAdapterTest {

    /**
     * Every tip shares the same point; only the id, name and address vary with the given name.
     */
    private static Tip tip(String name) {
        return new Tip("poi-" + name, name, "address " + name, new LatLonPoint(31.2, 121.4));
    }

    @Test
    public void historyModeAddsAClearRowOnlyWhenThereIsHistory() {
        LocationAdapter adapter = new LocationAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.addItems(Arrays.asList(tip("a"), tip("b")));

        // Two items plus the clear row gives 3.
        adapter.enableHistory(true);
        assertEquals(3, adapter.getItemCount());

        adapter.enableHistory(false);
        assertEquals(2, adapter.getItemCount());

        adapter.enableHistory(true);
        // Once cleared there are no items, so there is no clear row either, and the count is 0
        // even in history mode.
        adapter.clear();
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void tapsGoToHistoryOrNormalClickByMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LocationAdapter adapter = new LocationAdapter(activity);
        List<String> calls = new ArrayList<>();
        adapter.setOnItemClickListener(new LocationAdapter.OnLocationItemClickListener() {
            @Override public void onNormalClick(int pos) {
                calls.add("normal " + pos);
            }

            @Override public void onHistoryClick(int pos) {
                calls.add("history " + pos);
            }
        });
        adapter.addItems(Collections.singletonList(tip("a")));
        FrameLayout parent = new FrameLayout(activity);

        // With history on and one item the count is 2, so position 1 is in range and its tap goes
        // to onHistoryClick. With history off, position 0 goes to onNormalClick.
        adapter.enableHistory(true);
        tap(adapter, parent, 1);
        adapter.enableHistory(false);
        tap(adapter, parent, 0);

        assertEquals(Arrays.asList("history 1", "normal 0"), calls);
    }

    /**
     * Builds a holder the way a RecyclerView would, using the view type of that position. It binds
     * the holder before clicking its root view, so the holder carries that position when the click
     * happens.
     */
    private static void tap(LocationAdapter adapter, FrameLayout parent, int position) {
        android.support.v7.widget.RecyclerView.ViewHolder holder =
                adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }
}
