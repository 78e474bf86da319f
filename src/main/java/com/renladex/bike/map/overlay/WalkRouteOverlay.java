package com.renladex.bike.map.overlay;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.renladex.bike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one walking path as a line from the start through every step to the target. The screen
 * keeps its own start and end markers, so the overlay draws the line only.
 */
public class WalkRouteOverlay {
    private static final float LINE_WIDTH_DP = 4f;
    private static final int SPAN_PADDING_DP = 60;

    private final Context mContext;
    private final AMap mMap;
    private final List<LatLng> mPoints = new ArrayList<>();
    private Polyline mPolyline;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint target) {
        mContext = context;
        mMap = map;
        mPoints.add(AMapServicesUtil.convertToLatLng(start));
        if (path != null && path.getSteps() != null) {
            for (WalkStep step : path.getSteps()) {
                mPoints.addAll(AMapServicesUtil.convertArrList(step.getPolyline()));
            }
        }
        mPoints.add(AMapServicesUtil.convertToLatLng(target));
    }

    /**
     * Adding again first takes the line drawn before off the map.
     */
    public void addToMap() {
        removeFromMap();
        float density = mContext.getResources().getDisplayMetrics().density;
        mPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(mPoints)
                .width(LINE_WIDTH_DP * density)
                .color(ContextCompat.getColor(mContext, R.color.purple_1)));
    }

    public void removeFromMap() {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
    }

    /**
     * Moves the camera so the whole route is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        int padding = (int) (SPAN_PADDING_DP * mContext.getResources().getDisplayMetrics().density);
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }
}
