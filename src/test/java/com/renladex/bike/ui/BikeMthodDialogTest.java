/*
 * Drives BikeMthodDialog through Robolectric. Each test shows the dialog with a list of rules and
 * a listener that records into the shared results list. It then clicks views found by id and idles
 * the main looper so that queued work runs before the asserts. Confirming after picking row 1 must
 * report that rule's own object. Confirming with no pick reports null, which is recorded as
 * "confirm none". In both cases exactly two events arrive, the confirm result and the dismissal,
 * and their order is not checked.
 */
package com.renladex.bike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.renladex.bike.R;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.dialog.BikeMthodDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The scanner's package rule picker: what confirm hands on, and that the dismiss listener hears it. */
@RunWith(RobolectricTestRunner.class)
public class BikeMthodDialogTest {

    /**
     * Written by both button callbacks and the dismiss listener. JUnit builds a new test instance
     * for each test method, so the list starts empty every time.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Builds an enabled rule whose code and name are both the given text, so the rows differ only
     * by that text.
     */
    private static RentalBillingRules.Item rule(String code) {
        RentalBillingRules.Item item = new RentalBillingRules.Item();
        item.code = code;
        item.name = code;
        item.isEnabled = true;
        return item;
    }

    /**
     * Passes showDialog a fresh ArrayList copy of the rules. It then idles the main looper so the
     * fragment's view exists before the test looks up views by id. A null confirm is stored as a
     * string so it can be told apart from a picked rule.
     */
    private BikeMthodDialog show(FragmentActivity activity, RentalBillingRules.Item... rules) {
        BikeMthodDialog dialog = BikeMthodDialog.showDialog(activity.getSupportFragmentManager(),
                new ArrayList<>(Arrays.asList(rules)), new BikeMthodDialog.ButtonOnClickListener() {
                    @Override public void onClickConfirm(RentalBillingRules.Item item) {
                        results.add(item == null ? "confirm none" : item);
                    }

                    @Override public void onClickCancel() {
                        results.add("cancel");
                    }
                });
        dialog.setOnDismissListener(d -> results.add("dismissed"));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void confirmHandsOnThePickedRule() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RentalBillingRules.Item day = rule("Day");
        BikeMthodDialog dialog = show(activity, rule("Week"), day);
        ListView list = dialog.getView().findViewById(R.id.lv_bike_method);

        // performItemClick takes the row view, position and id; no row view is passed here, and
        // position 1 is the second rule, "Day".
        list.performItemClick(null, 1, 1);
        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertTrue(results.contains("dismissed"));
        assertTrue(results.contains(day));
    }

    @Test
    public void confirmWithoutAPickHandsOnNone() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BikeMthodDialog dialog = show(activity, rule("Week"));

        dialog.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        assertTrue(results.containsAll(Arrays.asList("dismissed", "confirm none")));
    }
}
