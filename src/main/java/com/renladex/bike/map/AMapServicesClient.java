package com.renladex.bike.map;

import android.support.annotation.NonNull;
import android.util.Log;

import com.renladex.bike.MainApplication;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bratarel.loginlib.util.DebugLog;

import rx.Observable;
import rx.Subscriber;

public class AMapServicesClient {
    /**
     * Created on the first call to the reverse-geocode factory and reused by every later
     * Observable.
     */
    private static GeocodeSearch geocodeSearch;

    private static RouteSearch routeSearch;

    public static Observable<RegeocodeAddress> regeocodeAddressFromLocationObservable(final LatLng latLng) {
        // The client is made when the Observable is built, not when it is subscribed.
        if(geocodeSearch == null)
            geocodeSearch = new GeocodeSearch(MainApplication.getApplication());

        // Static factories return cold Observables that run blocking AMap geocode and route
        // searches on the subscribing thread. Each emits one result and completes, or reports an
        // error. Nothing is emitted after the subscriber unsubscribes. The GeocodeSearch and
        // RouteSearch clients are created lazily on the application context and kept in static
        // fields. The walk and ride factories share the same RouteSearch.
        return Observable.create(new Observable.OnSubscribe<RegeocodeAddress>() {
            @Override
            public void call(Subscriber<? super RegeocodeAddress> subscriber) {
                // The query uses radius 200 and the "autonavi" coordinate type; a new query is
                // built on each subscription.
                RegeocodeQuery mQuery = new RegeocodeQuery(AMapServicesUtil.convertToLatLonPoint(latLng), 200, "autonavi");
                try {
                    // A synchronous network call, so subscribers should subscribe on a background
                    // thread.
                    RegeocodeAddress result = geocodeSearch.getFromLocation(mQuery);
                    if (result != null) {
                        // Emission is skipped after unsubscription so a disposed subscriber gets
                        // no callbacks.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(result);
                            subscriber.onCompleted();
                        }

                    } else {
                        // A null result is reported as a NullPointerException error, so
                        // subscribers never receive a null address.
                        if (!subscriber.isUnsubscribed())
                            subscriber.onError(new NullPointerException("No RegeocodeAddress result."));
                    }
                } catch (AMapException exception) {
                    DebugLog.w(Log.getStackTraceString(exception));
                    if (!subscriber.isUnsubscribed())
                        subscriber.onError(exception);
                }
            }
        });
    }

    public static Observable<WalkRouteResult> calculateWalkRouteObservable(@NonNull final LatLng start, @NonNull final LatLng end) {
        // The same RouteSearch instance is used by the ride factory below.
        if (routeSearch == null)
            routeSearch = new RouteSearch(MainApplication.getApplication());

        return Observable.create(new Observable.OnSubscribe<WalkRouteResult>() {
            @Override
            public void call(Subscriber<? super WalkRouteResult> subscriber) {
                LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
                LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
                try {
                    // Unlike the geocode path, the result is passed to onNext without a null
                    // check.
                    WalkRouteResult walkRouteResult = routeSearch.calculateWalkRoute(query);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(walkRouteResult);
                        subscriber.onCompleted();
                    }
                } catch (AMapException exception) {
                    DebugLog.w(Log.getStackTraceString(exception));
                    if (!subscriber.isUnsubscribed())
                        subscriber.onError(exception);
                }
            }
        });
    }

    public static Observable<RideRouteResult> calculateRideRouteObservable(@NonNull final LatLng start, @NonNull final LatLng end) {
        if (routeSearch == null)
            routeSearch = new RouteSearch(MainApplication.getApplication());

        return Observable.create(new Observable.OnSubscribe<RideRouteResult>() {
            @Override
            public void call(Subscriber<? super RideRouteResult> subscriber) {
                LatLonPoint startPoint = AMapServicesUtil.convertToLatLonPoint(start);
                LatLonPoint endPoint = AMapServicesUtil.convertToLatLonPoint(end);
                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
                RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
                try {
                    // Blocking like the walk search; the result is emitted as returned, without a
                    // null check.
                    RideRouteResult rideRouteResult = routeSearch.calculateRideRoute(query);
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(rideRouteResult);
                        subscriber.onCompleted();
                    }
                } catch (AMapException exception) {
                    DebugLog.w(Log.getStackTraceString(exception));
                    if (!subscriber.isUnsubscribed())
                        subscriber.onError(exception);
                }
            }
        });
    }
}
