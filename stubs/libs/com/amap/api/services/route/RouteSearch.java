package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the search SDK's RouteSearch (the real one asks the maker's servers): a walking
 * route is the straight line from start to end, with its great-circle length and the time at
 * walking speed (5 km/h); a riding route carries only its start and end. A missing start or end
 * is error 1901.
 */
public class RouteSearch {
    private static final double WALK_METERS_PER_SECOND = 5000.0 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode);

        void onDriveRouteSearched(DriveRouteResult driveRouteResult, int errorCode);

        void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode);

        void onRideRouteSearched(RideRouteResult rideRouteResult, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * The mode picks among the SDK's walking strategies; the stand-in has one.
         */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    public static class RideRouteQuery {
        private final FromAndTo fromAndTo;

        /**
         * The mode picks among the SDK's riding strategies; the stand-in has one.
         */
        public RideRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Blocking, like the SDK's call.
     */
    public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
        FromAndTo fromAndTo = checked(query == null ? null : query.getFromAndTo());
        float distance = distance(fromAndTo);
        long duration = Math.round(distance / WALK_METERS_PER_SECOND);
        WalkStep step = new WalkStep(Arrays.asList(fromAndTo.getFrom(), fromAndTo.getTo()));
        WalkPath path = new WalkPath(Collections.singletonList(step), distance, duration);
        return new WalkRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(), Collections.singletonList(path));
    }

    /**
     * The answer (or a null result with the error code) comes to the listener on the main thread.
     */
    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        WalkRouteResult result = null;
        int code = AMapException.CODE_AMAP_SUCCESS;
        try {
            result = calculateWalkRoute(query);
        } catch (AMapException e) {
            code = e.getErrorCode();
        }
        final WalkRouteResult answer = result;
        final int errorCode = code;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(answer, errorCode);
                }
            }
        });
    }

    /**
     * Blocking, like the SDK's call.
     */
    public RideRouteResult calculateRideRoute(RideRouteQuery query) throws AMapException {
        FromAndTo fromAndTo = checked(query == null ? null : query.getFromAndTo());
        return new RideRouteResult(fromAndTo.getFrom(), fromAndTo.getTo());
    }

    private static FromAndTo checked(FromAndTo fromAndTo) throws AMapException {
        if (fromAndTo == null || fromAndTo.getFrom() == null || fromAndTo.getTo() == null) {
            throw new AMapException(AMapException.AMAP_CLIENT_INVALID_PARAMETER,
                    AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
        }
        return fromAndTo;
    }

    private static float distance(FromAndTo fromAndTo) {
        return AMapUtils.calculateLineDistance(
                new LatLng(fromAndTo.getFrom().getLatitude(), fromAndTo.getFrom().getLongitude(), false),
                new LatLng(fromAndTo.getTo().getLatitude(), fromAndTo.getTo().getLongitude(), false));
    }
}
