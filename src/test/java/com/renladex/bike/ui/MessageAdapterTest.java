/*
 * Checks MessageAdapter both inside an XRecyclerView shown in an activity and on its own. The
 * first test shows that the listener receives an index into the adapter's own items, which getItem
 * accepts, not the list's row index. The second test checks that setAllReaded(true) sets isRead on
 * each message already added.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.ui.user.adapter.MessageAdapter;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The message list's rows: which message a tap names, and "mark all read". */
@RunWith(RobolectricTestRunner.class)
public class MessageAdapterTest {

    /**
     * Builds a message whose title and HTML content are derived from the id, with a fixed
     * scheduled time.
     */
    private static Message.Item message(String id) {
        Message.Item item = new Message.Item();
        item.id = id;
        item.title = "title " + id;
        item.content = "<p>text " + id + "</p>";
        item.scheduledAt = new DateTime(2026, 1, 2, 3, 4);
        return item;
    }

    @Test
    public void tapBelowTheRefreshHeaderNamesTheMessagesOwnPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XRecyclerView list = new XRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MessageAdapter adapter = new MessageAdapter(activity);
        List<Integer> taps = new ArrayList<>();
        // taps::add records each position handed to the listener as an Integer.
        adapter.setOnItemClickListener(taps::add);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.addItems(Arrays.asList(message("a"), message("b")));
        // Idling lets the list lay out, so that holders exist for
        // findViewHolderForAdapterPosition.
        shadowOf(Looper.getMainLooper()).idle();

        // The list counts its refresh header first, so message "b" is its row 2.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Row 2 minus the one header row gives position 1.
        assertEquals(Arrays.asList(1), taps);
        assertEquals("b", adapter.getItem(taps.get(0)).id);
    }

    @Test
    public void markAllReadFlagsEveryLoadedMessage() {
        MessageAdapter adapter = new MessageAdapter(Robolectric.buildActivity(Activity.class).get());
        adapter.addItems(Arrays.asList(message("a"), message("b")));

        adapter.setAllReaded(true);

        assertTrue(adapter.getItem(0).isRead && adapter.getItem(1).isRead);
    }
}
