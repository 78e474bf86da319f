package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.frames;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.markersOf;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.bratarel.loginlib.LoginEntryActivity;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.webplugin.WebViewActivity;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * The home map: with a location fix, MainActivity shows the nearby bikes and stations of the
 * stand-in bike API as markers on the stand-in map, draws the ride area, and reacts to its
 * buttons, tabs, drawer and menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

    @Rule
    public final Device.Home device = new Device.Home();

    private static final LatLng HERE = Device.HERE;
    /** 雷峰塔, another stand-in place about 4.6 km away. */
    private static final LatLng FAR = new LatLng(30.231340, 120.148820);

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Test
    public void homeMapShowsBikesStationsAndRideAreaAndFollowsItsButtons() throws Exception {
        MainActivity activity = device.start();
        AMap map = ((MapView) activity.findViewById(R.id.map)).getMap();
        Device.giveLocationFix(device.app, HERE);

        // The fix brings the camera there and the bikes around it onto the map.
        waitFor(() -> !bikeMarkers(map).isEmpty());
        assertEquals(HERE, map.getCameraPosition().target);
        assertAllWithin(bikeMarkers(map), HERE, 1000);
        assertTrue(map.getMarkers().stream().anyMatch(m -> "me".equals(m.getTitle())));

        // The city's ride area is drawn as an outline, and with its fill from the ride area button.
        waitFor(() -> !visiblePolygons(map).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_ride_area).getVisibility());
        assertEquals(Color.TRANSPARENT, visiblePolygons(map).get(0).getFillColor());
        activity.findViewById(R.id.btn_ride_area).performClick();
        idle();
        helpDialog(activity).getDialog().findViewById(R.id.button).performClick();
        waitFor(() -> !visiblePolygons(map).isEmpty() && visiblePolygons(map).get(0).getFillColor() != Color.TRANSPARENT);
        assertTrue(visiblePolygons(map).get(0).contains(HERE));

        // The home marquee ad of the stand-in ads API.
        waitFor(() -> activity.findViewById(R.id.ads_home_marquee).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) activity.findViewById(R.id.tv_ads_marquee)).getText().toString().contains("文明骑行，规范停车"));

        // Panning far away loads the bikes there; the location button brings the camera and the
        // bikes back.
        map.scrollTo(FAR);
        waitFor(() -> !bikeMarkers(map).isEmpty() && isWithin(bikeMarkers(map).get(0), FAR, 1000));
        assertAllWithin(bikeMarkers(map), FAR, 1000);
        activity.findViewById(R.id.btn_map_my_location).performClick();
        waitFor(() -> !bikeMarkers(map).isEmpty() && isWithin(bikeMarkers(map).get(0), HERE, 1000));
        assertEquals(HERE, map.getCameraPosition().target);
        assertAllWithin(bikeMarkers(map), HERE, 1000);

        // Refresh asks again and draws the answer anew (once the camera move's own requests are in).
        settle(map);
        List<Marker> before = bikeMarkers(map);
        activity.findViewById(R.id.map_refresh_container).performClick();
        waitFor(() -> !bikeMarkers(map).isEmpty() && !before.contains(bikeMarkers(map).get(0)));
        assertEquals(before.size(), bikeMarkers(map).size());
        assertTrue(before.stream().allMatch(Marker::isRemoved));
        settle(map);

        // The station tab hides the bikes and shows the stations around the camera; the bike tab
        // turns back.
        activity.findViewById(R.id.rbCheckStation).performClick();
        waitFor(() -> !stationMarkers(map).isEmpty());
        assertTrue(bikeMarkers(map).isEmpty());
        assertAllWithin(stationMarkers(map), HERE, 2000);
        activity.findViewById(R.id.rbCheckBike).performClick();
        idle();
        assertFalse(bikeMarkers(map).isEmpty());
        assertTrue(stationMarkers(map).isEmpty());

        // A signed-out user who taps unlock is sent to sign in.
        drainStarted(activity);
        View unlock = activity.findViewById(R.id.unlock_qr);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        unlock.performClick();
        idle();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertNotNull(signIn);
        assertEquals(LoginEntryActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void drawerAndMenuOpenTheirScreens() {
        MainActivity activity = device.start();
        idle();

        // The menu box opens the map menu; an entry closes it again.
        CheckBox menuBox = (CheckBox) activity.findViewById(R.id.check_box_map_menu);
        menuBox.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_pop_container).getVisibility());
        activity.findViewById(R.id.menu_pop).findViewById(R.id.help).performClick();
        assertFalse(menuBox.isChecked());

        // The navigation bar's left button opens the side drawer.
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View leftDrawer = activity.findViewById(R.id.main_drawer_layout_drawer);
        Device.openDrawer(activity);
        assertTrue(drawer.isDrawerOpen(leftDrawer));

        // Each entry closes the drawer and opens its screen; member entries send a signed-out
        // user to sign in.
        assertOpens(activity, R.id.settings, SettingsActivity.class);
        assertOpens(activity, R.id.my_seasonticks, BuySeasonTicksActivity.class);
        assertOpens(activity, R.id.charge_my_phone, WebViewActivity.class);
        assertOpens(activity, R.id.user_guide, UserGuideActivity.class);
        assertOpens(activity, R.id.my_ride_ticket_container, LoginEntryActivity.class);
        assertOpens(activity, R.id.tv_activities_center, LoginEntryActivity.class);
        frames(activity, 500);
        assertFalse(drawer.isDrawerOpen(leftDrawer));

        // Registering on the sign-in screen brings the member into the drawer: the name, the
        // unread message count when the drawer opens, and the member's own screens.
        LoginEntryActivity signIn = (LoginEntryActivity) assertOpens(activity, R.id.tv_my_order, LoginEntryActivity.class);
        String mobile = "1390000" + (System.nanoTime() % 9000 + 1000);
        signIn.findViewById(R.id.llloginsdk_login_switch_mode).performClick();
        ((TextView) signIn.findViewById(R.id.llloginsdk_login_mobile)).setText(mobile);
        signIn.findViewById(R.id.llloginsdk_login_get_veri_code).performClick();
        waitFor(() -> server.membership.veriCode(mobile, "Register") != null);
        ((TextView) signIn.findViewById(R.id.llloginsdk_login_veri_code)).setText(server.membership.veriCode(mobile, "Register"));
        ((TextView) signIn.findViewById(R.id.llloginsdk_login_password)).setText("secret1");
        signIn.findViewById(R.id.llloginsdk_login_submit).performClick();
        TextView nickname = (TextView) leftDrawer.findViewById(R.id.tv_nickname);
        waitFor(() -> nickname.getVisibility() == View.VISIBLE);
        assertEquals(mobile, nickname.getText().toString());
        Device.openDrawer(activity);
        waitFor(() -> leftDrawer.findViewById(R.id.messagebadge).getVisibility() == View.VISIBLE);
        assertOpens(activity, R.id.tv_my_order, MyOrderActivity.class);
    }

    /** Taps a drawer entry and opens the screen it starts. */
    private static Activity assertOpens(MainActivity activity, int entry, Class<? extends Activity> screen) {
        Activity opened = Device.fromDrawer(activity, entry, screen);
        assertTrue(screen.getSimpleName(), ((ViewGroup) opened.findViewById(android.R.id.content)).getChildCount() > 0);
        return opened;
    }

    private static HelpDialogFragment helpDialog(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HelpDialogFragment) {
                return (HelpDialogFragment) fragment;
            }
        }
        throw new AssertionError("no help dialog shown");
    }

    /** Waits until the bike markers stay the same for a second: no bike answer is on its way. */
    private static void settle(AMap map) throws InterruptedException {
        List<Marker> last = bikeMarkers(map);
        for (long still = System.currentTimeMillis(), end = still + 30000; System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(100);
            List<Marker> now = bikeMarkers(map);
            if (!now.equals(last)) {
                last = now;
                still = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - still > 1000) {
                return;
            }
        }
        throw new AssertionError("bike markers never settled");
    }

    private static List<Marker> bikeMarkers(AMap map) {
        return markersOf(map, Bike.class);
    }

    private static List<Marker> stationMarkers(AMap map) {
        return markersOf(map, BikeStation.class);
    }

    private static List<Polygon> visiblePolygons(AMap map) {
        List<Polygon> result = new ArrayList<>();
        for (Polygon polygon : map.getPolygons()) {
            if (polygon.isVisible()) {
                result.add(polygon);
            }
        }
        return result;
    }

    private static boolean isWithin(Marker marker, LatLng centre, float meters) {
        return AMapUtils.calculateLineDistance(marker.getPosition(), centre) <= meters;
    }

    private static void assertAllWithin(List<Marker> markers, LatLng centre, float meters) {
        for (Marker marker : markers) {
            assertTrue(marker.getTitle() + " at " + marker.getPosition(), isWithin(marker, centre, meters));
        }
    }
}
