package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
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
import com.renladex.bike.map.AMapLocationManager;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.station.FindBikeStationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Searching a place, the bike stations, a station's details with the walking route, and
 * navigation to it, each from the home map on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StationJobsTest {

    /** 雷峰塔, a stand-in place about 4.6 km from Device.HERE. */
    private static final LatLng FAR = new LatLng(30.231340, 120.148820);

    private MainApplication app;
    private ActivityController<MainActivity> controller;

    /**
     * Robolectric keeps the statics of every test: the app's location manager, made once per
     * process, would still hold an earlier test's location client, so it goes with this device.
     */
    @Before
    public void setUpDevice() throws Exception {
        app = Device.setUp();
        Field instance = AMapLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeHomeScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void searchListsMatchingPlacesAndBringsTheMapToThePickedOne() {
        MainActivity home = homeWithFix();
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.navigationBar);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        SearchLocationActivity search = open(home, SearchLocationActivity.class);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.rv_location);
        TextView text = (TextView) search.findViewById(R.id.et_search);

        text.setText("广场");
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        text.setText("");
        idle();
        assertEquals(0, list.getAdapter().getItemCount());

        text.setText("雷峰");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idle();
        assertEquals(FAR, map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0.01f);
    }

    @Test
    public void stationTabShowsNearbyStationsAndATappedOneOnTheMap() {
        MainActivity home = homeWithFix();
        MapView mapView = (MapView) home.findViewById(R.id.map);
        AMap map = mapView.getMap();
        home.findViewById(R.id.rbCheckStation).performClick();
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty());
        Marker station = markersOf(map, BikeStation.class).get(0);

        tap(mapView, station.getPosition());
        assertEquals(station.getPosition(), map.getCameraPosition().target);
        Marker bubble = map.getMarkers().stream()
                .filter(m -> m.getObject() == null && m.getPosition().equals(station.getPosition())).findFirst().get();
        assertTrue(bubble.isVisible());
        tap(mapView, FAR);
        assertTrue(bubble.isRemoved());
    }

    @Test
    public void findStationScreenShowsTheStationsAroundTheFixAndWhereTheMapIsMoved() {
        MainActivity home = homeWithFix();
        FindBikeStationActivity.launchFrom(home, true, Device.HERE.longitude, Device.HERE.latitude);
        FindBikeStationActivity find = open(home, FindBikeStationActivity.class);
        AMap map = ((MapView) find.findViewById(R.id.map)).getMap();
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty());
        assertAllWithin(markersOf(map, BikeStation.class), Device.HERE, 2000);

        map.scrollTo(FAR);
        waitFor(() -> !markersOf(map, BikeStation.class).isEmpty()
                && AMapUtils.calculateLineDistance(markersOf(map, BikeStation.class).get(0).getPosition(), FAR) <= 2000);
        assertAllWithin(markersOf(map, BikeStation.class), FAR, 2000);
    }

    /** The home screen, shown, with the device's fix at Device.HERE and the bikes around it. */
    private MainActivity homeWithFix() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        Device.giveLocationFix(app, Device.HERE);
        MapView mapView = (MapView) home.findViewById(R.id.map);
        waitFor(() -> !markersOf(mapView.getMap(), Bike.class).isEmpty());
        assertEquals(Device.HERE, mapView.getMap().getCameraPosition().target);
        return home;
    }

    private static List<Marker> markersOf(AMap map, Class<?> type) {
        List<Marker> result = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && type.isInstance(marker.getObject())) {
                result.add(marker);
            }
        }
        return result;
    }

    private static void assertAllWithin(List<Marker> markers, LatLng centre, float meters) {
        for (Marker marker : markers) {
            assertTrue(marker.getPosition().toString(), AMapUtils.calculateLineDistance(marker.getPosition(), centre) <= meters);
        }
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The user's tap on the map view where the point is drawn. */
    private static void tap(MapView mapView, LatLng where) {
        Point point = mapView.getMap().getProjection().toScreenLocation(where);
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        idle();
    }
}
