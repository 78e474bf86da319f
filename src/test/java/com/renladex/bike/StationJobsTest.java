/*
 * Each test drives real screens on the StandInServer: the Device.Home rule starts the home screen,
 * and the test clicks, types and taps the map, then waits with waitFor or idle until the server's
 * replies show. Map state is read through the map library's own objects: markers are told apart by
 * the type of object attached to them, and a walking route is the polyline whose first point is
 * the device's location. Activity results are handed back with receiveResult. The ride tests share
 * recommendedStation, which signs in, passes the member checks, rents a bike by its QR code and
 * gives the new station screen a location to route from.
 */
package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.markersOf;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.navi.RouteNaviActivity;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.station.FindBikeStationActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.temp.HelloWorldActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;

/**
 * Searching a place, the bike stations, a station's details with the walking route, and
 * navigation to it, each from the home map on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

    /**
     * Supplies device.app, device.controller and device.start() used by the helpers below.
     */
    @Rule
    public final Device.Home device = new Device.Home();

    /** 雷峰塔, a stand-in place about 4.6 km from Device.HERE. */
    private static final LatLng FAR = new LatLng(30.231340, 120.148820);

    @Test
    public void searchListsMatchingPlacesAndBringsTheMapToThePickedOne() {
        // Starts with bike markers already loaded and the camera on Device.HERE.
        MainActivity home = homeWithFix();
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.navigationBar);
        // The search entry is taken as the bar's last child, so this depends on the bar's child
        // order.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        SearchLocationActivity search = open(home, SearchLocationActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_location);
        TextView text = (TextView) search.findViewById(R.id.et_search);

        // Matches come back asynchronously, hence waitFor rather than idle.
        text.setText("广场");
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Clearing the text empties the list without a server round trip, so one idle is enough.
        text.setText("");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
        text.setText("故宫");
        // A query with no match shows the empty view and hides the list.
        waitFor(() -> search.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        // Cleared again, the text brings back the list of earlier picks.
        text.setText("");
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());

        // This query is expected to match exactly one place, FAR.
        text.setText("雷峰");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView makes its row views only during layout, so the list is laid out by hand
        // before its first row is clicked.
        layOut(list);
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        // The home screen's pending request is paired with the search screen's result and
        // delivered to the home screen's onActivityResult.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals(FAR, map.getCameraPosition().target);
        // The picked place is shown at zoom 17; the 0.01 delta allows for float rounding.
        assertEquals(17f, map.getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void tappedBikeGetsTheWalkFromTheFixWithItsDistanceAndTime() {
        MainActivity home = homeWithFix();
        MapView mapView = (MapView) home.findViewById(R.id.map);
        AMap map = mapView.getMap();
        // The nearest bike of kind 1, nearest by straight-line distance from Device.HERE.
        Marker bike = markersOf(map, Bike.class).stream().filter(m -> ((Bike) m.getObject()).kind == 1)
                .min(Comparator.comparingDouble(m -> AMapUtils.calculateLineDistance(Device.HERE, m.getPosition()))).get();

        // The user taps once the home screen has its billing rules, which the tap checks the bike against.
        waitFor(() -> BikeManager.getInstance().getCurRentalBillingRules() != null);
        tap(mapView, bike.getPosition());
        // The walk is the line from the fix (the ride area's outline is one too).
        waitFor(() -> map.getPolylines().stream().anyMatch(line -> line.getPoints().get(0).equals(Device.HERE)));
        List<LatLng> walk = map.getPolylines().stream()
                .filter(line -> line.getPoints().get(0).equals(Device.HERE)).findFirst().get().getPoints();
        // The walk ends on the tapped bike.
        assertEquals(bike.getPosition(), walk.get(walk.size() - 1));
        float meters = AMapUtils.calculateLineDistance(Device.HERE, bike.getPosition());
        View message = ((HomeTopPopWindow) home.findViewById(R.id.home_top)).getTopBikeInfoView().getTopViewDriveMessageView();
        // Whole metres by truncation, e.g. 347.8 m shows as 347米.
        assertEquals((int) meters + "米", ((TextView) message.findViewById(R.id.tv_distance)).getText().toString());
        // Walking at 5000 m per hour, about 1.389 m/s: 347.8 m gives 250.4 s, rounded to 250, and
        // long division by 60 gives 4分钟; any walk under 60 s shows 0分钟.
        assertEquals(Math.round(meters / (5000 / 3600.0)) / 60 + "分钟", ((TextView) message.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void stationTabShowsNearbyStationsAndATappedOneOnTheMap() {
        MainActivity home = homeWithFix();
        MapView mapView = (MapView) home.findViewById(R.id.map);
        AMap map = mapView.getMap();
        // The station tab loads stations asynchronously, so the first one is read only after
        // markers appear.
        home.findViewById(R.id.rbCheckStation).performClick();
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty());
        Marker station = markersOf(map, BikeStation.class).get(0);

        tap(mapView, station.getPosition());
        // A tapped station centres the camera on itself.
        assertEquals(station.getPosition(), map.getCameraPosition().target);
        // Its bubble is a separate marker with no attached object, at the station's position.
        Marker bubble = map.getMarkers().stream()
                .filter(m -> m.getObject() == null && m.getPosition().equals(station.getPosition())).findFirst().get();
        assertTrue(bubble.isVisible());
        // A tap elsewhere on the map removes the bubble.
        tap(mapView, FAR);
        assertTrue(bubble.isRemoved());
    }

    @Test
    public void findStationScreenShowsTheStationsAroundTheFixAndWhereTheMapIsMoved() {
        MainActivity home = homeWithFix();
        // Longitude comes before latitude in launchFrom's arguments.
        FindBikeStationActivity.launchFrom(home, true, Device.HERE.longitude, Device.HERE.latitude);
        FindBikeStationActivity find = open(home, FindBikeStationActivity.class);
        AMap map = ((MapView) find.findViewById(R.id.map)).getMap();
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty());
        // Every station shown lies within 2000 m of the location.
        assertAllWithin(markersOf(map, BikeStation.class), Device.HERE, 2000);

        map.scrollTo(FAR);
        // The wait also checks that the first marker is near FAR: the old stations, within 2000 m
        // of HERE, are at least 2.6 km from FAR, so the old set cannot pass for the new one.
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty()
                && AMapUtils.calculateLineDistance(markersOf(map, BikeStation.class).get(0).getPosition(), FAR) <= 2000);
        assertAllWithin(markersOf(map, BikeStation.class), FAR, 2000);

        // A place searched from here brings the map and the stations to it.
        find.getNavigationBar().getRightView().performClick();
        SearchLocationActivity search = open(find, SearchLocationActivity.class);
        ((TextView) search.findViewById(R.id.et_search)).setText("西湖文化广场");
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_location);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        list.getChildAt(0).performClick();
        // The find screen's own pending request gets the search result, as the home screen did in
        // the first test.
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        LatLng place = new LatLng(30.277700, 120.164900);
        // The camera goes to the picked place's coordinates.
        assertEquals(place, map.getCameraPosition().target);
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty()
                && AMapUtils.calculateLineDistance(markersOf(map, BikeStation.class).get(0).getPosition(), place) <= 2000);
        // The stations reloaded around the picked place are again all within 2000 m of it.
        assertAllWithin(markersOf(map, BikeStation.class), place, 2000);
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void recommendedStationOpensTheStationWithItsWalkingRouteAndNavigateButton() throws Exception {
        // Rents bike 100004 and opens the station screen the ride recommends.
        BikeStationActivity station = recommendedStation("100004");
        AMap map = ((MapView) station.findViewById(R.id.map)).getMap();
        assertEquals("武林广场停车点", ((TextView) station.findViewById(R.id.tv_address)).getText().toString());
        // Address and amount as the StandInServer returns them for this station.
        assertEquals("20", ((TextView) station.findViewById(R.id.tv_amount)).getText().toString());

        // The walk from the fix to the station: drawn, and its distance in the station's window.
        Marker selected = markersOf(map, BikeStation.class).stream()
                .filter(m -> ((BikeStation) m.getObject()).name.equals("武林广场停车点")).findFirst().get();
        // Exactly one polyline on this map: the walk.
        waitFor(() -> map.getPolylines().size() == 1);
        List<LatLng> walk = map.getPolylines().get(0).getPoints();
        assertEquals(Device.HERE, walk.get(0));
        assertEquals(selected.getPosition(), walk.get(walk.size() - 1));
        assertTrue(selected.isInfoWindowShown());
        // The window's distance is whole metres with no unit, unlike the home screen's 米 text.
        View window = map.getInfoWindowAdapter().getInfoContents(selected);
        assertEquals(String.valueOf((int) AMapUtils.calculateLineDistance(Device.HERE, selected.getPosition())),
                ((TextView) window.findViewById(R.id.tv_distance)).getText().toString());

        // Another station picked on the map becomes the one shown, with its own walk.
        Marker other = markersOf(map, BikeStation.class).stream().filter(m -> m != selected).findFirst().get();
        // Tapping another station replaces the shown one.
        tap((MapView) station.findViewById(R.id.map), other.getPosition());
        assertEquals(((BikeStation) other.getObject()).name, ((TextView) station.findViewById(R.id.tv_address)).getText().toString());
        // Still one polyline, now ending at the other station: the old walk is replaced, not added
        // to.
        waitFor(() -> map.getPolylines().size() == 1 && other.getPosition().equals(lastPoint(map)));

        station.findViewById(R.id.btn_map_navi_mode).performClick();
        idle();
        Intent navi = shadowOf(station).getNextStartedActivity();
        // Only the started intent is checked here; the next test opens the navigation screen
        // itself.
        assertEquals(RouteNaviActivity.class.getName(), navi.getComponent().getClassName());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void navigationFollowsTheFixesToTheStationAndEndsOnArrivalOrWhenClosed() throws Exception {
        BikeStationActivity station = recommendedStation("100011");
        AMap map = ((MapView) station.findViewById(R.id.map)).getMap();
        waitFor(() -> map.getPolylines().size() == 1);
        LatLng end = lastPoint(map);
        station.findViewById(R.id.btn_map_navi_mode).performClick();
        idle();
        Intent intent = shadowOf(station).getNextStartedActivity();
        // The device's speech engine is ready as the screen comes up; the voice tells the walk's length.
        ActivityController<RouteNaviActivity> navi = Robolectric.buildActivity(RouteNaviActivity.class, intent).create();
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        navi.start().postCreate(null).resume().visible();
        idle();
        // Spoken length is rounded, e.g. 812.6 m is read as 813米, while the home screen truncates.
        assertEquals("开始导航，全程" + Math.round(AMapUtils.calculateLineDistance(Device.HERE, end)) + "米", shadowOf(voice).getLastSpokenText());

        // Halfway there navigation goes on; at the station it says so, and its button closes it.
        Dialog before = ShadowDialog.getLatestDialog();
        // Three seconds pass first, so the location manager hands on the next position.
        later(Duration.ofSeconds(3));
        // Halfway, as the average of the start and end coordinates.
        Device.moveTo(device.app, new LatLng((Device.HERE.latitude + end.latitude) / 2, (Device.HERE.longitude + end.longitude) / 2));
        idle();
        // No new dialog halfway: navigation goes on.
        assertSame(before, ShadowDialog.getLatestDialog());
        later(Duration.ofSeconds(3));
        Device.moveTo(device.app, end);
        idle();
        // At the route's last point the voice announces arrival.
        assertEquals("已到达目的地附近，本次导航结束", shadowOf(voice).getLastSpokenText());
        Dialog arrived = ShadowDialog.getLatestDialog();
        assertEquals(navi.get().getString(R.string.dialog_title_navi_arrive_destination),
                ((TextView) arrived.findViewById(R.id.content)).getText().toString());
        // Its confirm button finishes the navigation screen.
        arrived.findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(navi.get().isFinishing());
        navi.pause().stop().destroy();

        // Closed on the way: back asks first.
        navi = Robolectric.buildActivity(RouteNaviActivity.class, intent).setup();
        idle();
        // Back asks first; confirming finishes the screen.
        navi.get().onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(navi.get().isFinishing());
        navi.pause().stop().destroy();
    }

    @Test
    public void uploadedStationIsStoredAndFoundAroundIt() throws Exception {
        // The upload needs a signed-in user; the rule's home screen is not used.
        Device.signIn();
        ActivityController<HelloWorldActivity> screen = Robolectric.buildActivity(HelloWorldActivity.class).setup();
        HelloWorldActivity developer = screen.get();
        developer.findViewById(R.id.btn_upload_bike_stations).performClick();
        // Success is known only from the toast, so the test waits for its text.
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // Longitude then latitude again; the first station marker found there is expected to be
        // the uploaded one.
        FindBikeStationActivity.launchFrom(developer, true, 121.55120, 31.21069);
        AMap map = ((MapView) open(developer, FindBikeStationActivity.class).findViewById(R.id.map)).getMap();
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty());
        BikeStation uploaded = (BikeStation) markersOf(map, BikeStation.class).get(0).getObject();
        assertEquals("测试停车位1459", uploaded.name);
        assertEquals(1459, uploaded.totalSpaces);
        // The uploaded station's outline has four points.
        assertEquals(4, uploaded.points.length);
        // Built here rather than by the rule, so it is closed here.
        screen.pause().stop().destroy();
    }

    /** The home screen, shown, with the device's fix at Device.HERE and the bikes around it. */
    private MainActivity homeWithFix() {
        MainActivity home = device.start();
        Device.giveLocationFix(device.app, Device.HERE);
        MapView mapView = (MapView) home.findViewById(R.id.map);
        waitFor(() -> !markersOf(mapView.getMap(), Bike.class).isEmpty());
        // Once bikes are shown, the camera is on the location given just above.
        assertEquals(Device.HERE, mapView.getMap().getCameraPosition().target);
        return home;
    }

    /**
     * The station screen as the home map's recommended-station button opens it during a ride: the
     * member (who verified the identity and paid the deposit before) rents bikeCode from the home
     * screen's 租车 by its QR code; back on the home map the button shows. Then the device's fix.
     */
    private BikeStationActivity recommendedStation(String bikeCode) throws Exception {
        Device.signIn();
        MainActivity home = homeWithFix();
        // Must run on the shown home screen, before the scan.
        Device.verifiedMemberWithDeposit(home);
        // The scan is made only once the billing rules code is legal.
        waitFor(() -> BikeManager.getInstance().isCurRentalBillingRulesCodeLegal());
        // Earlier starts are drained, so Device.started finds the scanner's own start.
        Device.drainStarted(home);
        home.findViewById(R.id.unlock_qr).performClick();
        ActivityController<GetBikeCodeActivity> scan = Device.started(home, GetBikeCodeActivity.class);
        Device.scanned(scan.get(), "https://bike.example/qr?bikeCode=" + bikeCode);
        Device.unlocked(device.controller);
        // The scanner is closed once the bike is unlocked; the ride panel and button are then on
        // the home screen.
        scan.pause().stop().destroy();
        View recommended = home.findViewById(R.id.iv_map_recommended_bike_station);
        waitFor(recommended::isShown);
        // Drained again, so the queued start peeked below is the station screen's.
        Device.drainStarted(home);
        recommended.performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        BikeStationActivity station = open(home, BikeStationActivity.class);
        // The station screen registered its own location listener; after three seconds a new
        // position at Device.HERE reaches it, and the walk is drawn from there.
        later(Duration.ofSeconds(3));
        Device.moveTo(device.app, Device.HERE);
        idle();
        return station;
    }

    /** Time passes on the device (the location manager hands on fixes no more often than asked). */
    private static void later(Duration time) {
        // Advances the main looper's clock, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static LatLng lastPoint(AMap map) {
        // Reads the first polyline only; callers first wait until there is exactly one.
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        return points.get(points.size() - 1);
    }

    private static void assertAllWithin(List<Marker> markers, LatLng centre, float meters) {
        for (Marker marker : markers) {
            // The marker's position is the failure message.
            assertTrue(marker.getPosition().toString(), AMapUtils.calculateLineDistance(marker.getPosition(), centre) <= meters);
        }
    }

    private static void layOut(View view) {
        // Exactly 480 × 800 pixels, so the rows have a size and can be clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The user's tap on the map view where the point is drawn. */
    private static void tap(MapView mapView, LatLng where) {
        // Converts the map point to view pixels with the map's current projection, so the camera
        // must already be where the tap is meant.
        Point point = mapView.getMap().getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        // Down and up at the same point 50 ms apart make a tap, not a drag or long press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // Runs the tap's handling before the caller checks the map.
        idle();
    }
}
