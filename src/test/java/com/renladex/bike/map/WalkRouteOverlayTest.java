/*
 * Asks RouteSearch for a walk route between two nearby points and draws its first path with
 * WalkRouteOverlay on a MapView's map. It checks that the map then holds exactly one polyline from
 * the start to the target, and that removeFromMap takes it off again.
 */
package com.renladex.bike.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.renladex.bike.map.overlay.WalkRouteOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The walk route drawn for a tapped bike: one line from the start to the target, taken off again. */
@RunWith(RobolectricTestRunner.class)
public class WalkRouteOverlayTest {

    @Test
    public void drawsOneLineFromStartToTargetAndRemovesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AMap map = new MapView(activity).getMap();
        LatLonPoint start = new LatLonPoint(30.271640, 120.163395);
        LatLonPoint target = new LatLonPoint(30.259120, 120.151990);
        // calculateWalkRoute returns its result directly, so the overlay can be built on the next
        // line.
        WalkRouteResult result = new RouteSearch(activity).calculateWalkRoute(
                new RouteSearch.WalkRouteQuery(new RouteSearch.FromAndTo(start, target), 0));
        WalkRouteOverlay overlay = new WalkRouteOverlay(activity, map, result.getPaths().get(0),
                result.getStartPos(), result.getTargetPos());

        overlay.addToMap();
        // Adding twice is deliberate: the count of one below shows that a second addToMap draws no
        // second line.
        overlay.addToMap();

        assertEquals(1, map.getPolylines().size());
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        // The first and last points equal the start and target turned into LatLng, so the line
        // reaches both ends of the route.
        assertEquals(new LatLng(start.getLatitude(), start.getLongitude()), points.get(0));
        assertEquals(new LatLng(target.getLatitude(), target.getLongitude()), points.get(points.size() - 1));

        // The line is kept before removal so that its own removed flag can be checked as well as
        // the map's list.
        Polyline line = map.getPolylines().get(0);
        overlay.removeFromMap();
        assertTrue(line.isRemoved());
        assertTrue(map.getPolylines().isEmpty());
    }
}
