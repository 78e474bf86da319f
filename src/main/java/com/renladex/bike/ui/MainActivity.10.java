package com.renladex.bike.ui;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.overlay.AMapServicesUtil;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.dialog.TextImageDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.ImageLoader;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private float mCurrentZoomLevel;
    private boolean mIsNearbyBikeDataDirty;
    private AMap mMap;
    private Marker mMyLocationMarker;

    @Nullable
    public LatLngAddress mMyLocationPoint;

    private Marker mNearestBikeMarkerIntro;
    private Marker mOrderedBikeMarker;
    private RouteSearch mRouteSearch;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @Nullable
    public LatLngAddress mWalkStartPoint;
    @Nullable
    public LatLngAddress mWalkEndPoint;

    private Marker mWalkStartMarker;
    private Marker mWalkStartMarkerIntro;
    private Marker mWalkStartMarkerShadow;
    private boolean topUseBikeViewClosed;
    private WalkRouteOverlay walkRouteOverlay;
    private boolean mShouldEmptyFillColor = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean mHasCityShow = false;
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private boolean mActionByClickRideArea = false;

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION,
    }

    /**
     * Single listener for the map's marker, drag, camera, click, info-window, gesture and
     * route-search callbacks, so they all share the clicked-bike and camera state kept below.
     */
    final class AMapEventListener implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener,
            AMap.OnCameraChangeListener,
            AMap.OnMapClickListener,
            AMap.InfoWindowAdapter,
            AMap.OnInfoWindowClickListener,
            RouteSearch.OnRouteSearchListener, AMapGestureListener {

        /**
         * Last bike whose marker was tapped. It is set before the address lookup returns and stays
         * set if that lookup fails, so the same bike is ignored until clearPreviousClickedBike
         * runs.
         */
        private Bike previousClickedBike;

        private View mRideAreaInfoView;
        private CameraPosition lastCameraPosition;


        /**
         * Handles a tap on a bike marker: rejects a bike whose kind does not match the current
         * billing rules, then looks up its address, plans a walk from the user's location and
         * opens the top panel.
         */
        private void onBikeMarkerClicked(final Marker marker) {
            final Bike bike = (Bike) marker.getObject();

            // The kind check runs only with no current order and no single bike selected;
            // otherwise any bike passes straight on.
            if (BikeManager.getInstance().getCurOrder() == null && !BikeManager.getInstance().isSelectedSingleBike()) {
                if (bike.kind == 2
                        && BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 2) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                } else if (bike.kind == 1
                        && BikeManager.getInstance().getCurRentalBillingRules().bikeKind != 1) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                            .setOkButton(R.string.P0_4_D2_3, null)
                            .build();
                    CommonDialog.show(getContext(), params);
                    return;
                }
            }

            // 重复点击同一辆车时不响应
            if (!marker.equals(mOrderedBikeMarker)
                    && previousClickedBike != null
                    && previousClickedBike.id.equals(bike.id)) {
                return;
            }

            previousClickedBike = bike;

            final LatLng bikePosition = marker.getPosition();
            showLoadingDialog(getContext());
            AMapServicesClient.regeocodeAddressFromLocationObservable(bikePosition)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RegeocodeAddress>() {
                        @Override
                        public void call(RegeocodeAddress regeocodeAddress) {
                            // mWalkEndPoint is only set here, after the lookup succeeds, so a
                            // failed lookup keeps the previous destination.
                            mWalkEndPoint = LatLngAddress.newInstance(bikePosition, regeocodeAddress.getFormatAddress());
                            mTopUseBikeView.getTopViewAddressView().setBikeCode(bike.code);
                            mTopUseBikeView.getTopViewAddressView().setBikeLocation(mWalkEndPoint);

                            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null &&
                                    mWalkEndPoint != null && mWalkEndPoint.getLatLng() != null) {

                                // Each bike tap resets the walk start to the user's location,
                                // undoing any earlier drag of the start marker.
                                mWalkStartPoint = mMyLocationPoint;

                                calculateWalkRoute(mMyLocationPoint.getLatLng(), mWalkEndPoint.getLatLng());
                            }

                            // Route planning is async and opens its own loading dialog, which
                            // onWalkRouteSearched dismisses.
                            dismisLoading();
                            configWalkStartMarker(true);
                            checkAroundBike(bike);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismisLoading();
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    });
        }


        /**
         * The right button refreshes the ride area; the left button and close only dismiss the
         * dialog.
         */
        private void onOutOfRideAreaMarkerClicked(Marker marker) {
            TextImageDialog.Params params = TextImageDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_out_ride_area_title)
                    .setMessage(R.string.dialog_out_ride_area_content)
                    .setImageId(R.drawable.fg_out_of_ride_area, null)
                    .setLeftButton(R.string.i_konw, null)
                    .setRightButton(R.string.dialog_out_ride_area_right_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refreshRideArea(true);
                        }
                    })
                    .setShowClose(true)
                    .build();
            TextImageDialog.show(getContext(), params);
        }


        /**
         * Starts an async walk search; the result arrives in onWalkRouteSearched on this listener.
         */
        private void calculateWalkRoute(LatLng fromCoord, LatLng toCoord) {
            LatLonPoint from = AMapServicesUtil.convertToLatLonPoint(fromCoord);
            LatLonPoint to = AMapServicesUtil.convertToLatLonPoint(toCoord);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            showLoadingDialog(getContext());
            mRouteSearch.calculateWalkRouteAsyn(query);
        }

        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {
            // Runs on every result, so each showLoadingDialog in calculateWalkRoute gets a
            // matching dismiss.
            dismisLoading();
            // The old overlay is removed even when the search fails, so a failed search leaves no
            // route drawn.
            clearWalkRouteOverlay();
            // Any code other than 1000 is shown to the user as a failure with that code.
            if (errorCode != 1000) {
                ToastUtil.showToast(getString(R.string.walkroute_failure, errorCode));
            } else if (walkRouteResult != null && !ListUtil.isEmpty(walkRouteResult.getPaths())) {

                // Only the first returned path is drawn and priced.
                WalkPath walkPath = walkRouteResult.getPaths().get(0);

                walkRouteOverlay = new WalkRouteOverlay(getContext(), mMap, walkPath, walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                walkRouteOverlay.addToMap();

                // Both values are truncated to int; the duration is then divided by 60 in integer
                // math, so 150 becomes 2 minutes.
                int dis = (int) walkPath.getDistance();
                int dur = (int) walkPath.getDuration();

                BikeManager bikeManager = BikeManager.getInstance();
                RentalBillingRules.Item rule;
                // In single-bike mode the price comes from the rule for the tapped bike, while
                // unitLength below always comes from the general rules.
                if (bikeManager.isSingleBike()) {
                    rule = bikeManager.getCurRentalBillingRules(previousClickedBike);
                } else {
                    rule = bikeManager.getCurRentalBillingRules();
                }

                // previousClickedBike must be non-null here, which holds when the search came from
                // a bike tap.
                if (BikeManager.getInstance().isSingleBike()) {
                    if (previousClickedBike.kind == 2) {
                        selectTab("Time30B");
                    } else {
                        selectTab("Time30");
                    }
                }

                mTopUseBikeView.getTopBikeInfoView().getTopViewDriveMessageView().setDriveMessage(rule.unitPrice,
                        dis,
                        dur / 60,
                        bikeManager.getCurRentalBillingRules().unitLength);

                BikeManager.getInstance().refresh(BikeManager.getInstance().getCurOrder(), previousClickedBike);

                mTopUseBikeView.startBike();

                // Marks the top panel as open again so the unlock button state is recomputed as
                // visible-eligible.
                topUseBikeViewClosed = false;
                setUnlockButtonVisibilityByState();

            } else {
                ToastUtil.showToast(R.string.walk_route_analysis_failure);
            }

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
                DebugLog.v("onMarkerDragStart called, marker.getPosition() = " + marker.getPosition());
                // The start bubble is hidden while dragging and shown again at the drop point in
                // onMarkerDragEnd.
                mWalkStartMarkerIntro.setVisible(false);
            }
        }

        @Override
        public void onMarkerDragEnd(final Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
                final LatLng dragEndPosition = marker.getPosition();
                DebugLog.d("onMarkerDragEnd called, marker.getPosition() = " + dragEndPosition);
                mWalkStartMarkerShadow.setPosition(dragEndPosition);
                mWalkStartMarkerIntro.setVisible(true);
                mWalkStartMarkerIntro.setPosition(dragEndPosition);

                // Exact LatLng equality: a drop even slightly off the user's location switches
                // both bubbles to the "_1" icons.
                boolean isAtMyLocation = dragEndPosition.equals(mMyLocationPoint.getLatLng());
                mWalkStartMarkerIntro.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isAtMyLocation ? R.drawable.map_marker_bubble_start_0 : R.drawable.map_marker_bubble_start_1)));
                if (mNearestBikeMarkerIntro != null) {
                    mNearestBikeMarkerIntro.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), isAtMyLocation ? R.drawable.map_marker_bubble_bike_0 : R.drawable.map_marker_bubble_bike_1)));
                }

                AMapServicesClient.regeocodeAddressFromLocationObservable(dragEndPosition)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<RegeocodeAddress>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showToast(R.string.cannot_analysis_start_location);
                            }

                            @Override
                            public void onNext(RegeocodeAddress regeocodeAddress) {
                                // The start point updates even with no route drawn; a new route is
                                // requested only when one is already shown.
                                mWalkStartPoint = LatLngAddress.newInstance(dragEndPosition, regeocodeAddress.getFormatAddress());
                                if (walkRouteOverlay != null) {
                                    calculateWalkRoute(dragEndPosition, mWalkEndPoint.getLatLng());
                                }
                            }
                        });
            }
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            if (marker.equals(mWalkStartMarker)) {
            }
        }

        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }


        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng target = cameraPosition.target;

            DebugLog.i("onCameraChangeFinish camera zoom from : " + mCurrentZoomLevel);
            DebugLog.i("onCameraChangeFinish camera zoom to: " + cameraPosition.zoom);
            // Floats are compared with a tolerance. The first zoom change only arms the flag, so
            // the fill color is cleared from the second zoom change on.
            if (Math.abs(mCurrentZoomLevel - cameraPosition.zoom) > 1e-7) {
                if (mShouldEmptyFillColor) {
                    emptyRideAreaFillColor();
                }
                mShouldEmptyFillColor = true;
            }
            mCurrentZoomLevel = cameraPosition.zoom;

            float distance;
            // With no earlier position the distance is forced to 501 so the first camera stop
            // passes the 500 m refresh threshold.
            if (lastCameraPosition == null) {
                distance = 501;
            } else {
                distance = AMapUtils.calculateLineDistance(cameraPosition.target, lastCameraPosition.target);
            }
            // Distance is measured from the previous camera stop, not from the last refresh, so
            // two 300 m pans never trigger a refresh.
            lastCameraPosition = cameraPosition;

            DebugLog.d("onCameraChangeFinish called, cameraPosition.target = " + target + ", moved distanceByBike " + distance + "m.");

            // While a route is planned without an order, bikes are not refreshed; the dirty flag
            // records that a refresh is owed.
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                DebugLog.v("已有路线规划形成, 不刷新车辆");
                mIsNearbyBikeDataDirty = true;
            } else {
                if (isBikeRiding() && mMyLocationPoint != null) {
                    // actionByUser is set by onScroll and not cleared here, so once set, later
                    // camera stops during a ride also end following mode.
                    if (actionByUser) {
                        DebugLog.i("------------>骑行中，滑动了地图");
                        // A user pan stops the camera from following the rider.
                        followingMode = false;
                        if (distance > 500) {
                            DebugLog.i("------------>骑行中，滑动了地图，并超过500m");

                            if (!isQrBikeDailyUsingAndLocked()) {
                                // 骑行中滑动，请求附近的停车点
                                requestGetBikeStations(true, target, false, null);
                            }
                        }
                    } else {
                        DebugLog.i("------------>骑行中，没滑动地图");
                    }
                }

                // Any current order suppresses the bike refresh and marks the data dirty, even
                // after the ride-station request above.
                if (BikeManager.getInstance().getCurOrder() != null) {
                    DebugLog.v("当前有订单, 不刷新车辆");
                    mIsNearbyBikeDataDirty = true;
                } else if (distance > 500) {
                    DebugLog.i("**************** request nearby bikes:" + distance);
                    // No bikes or stations are requested while the city view is shown.
                    if (!mHasCityShow) {
                        // A camera move caused by tapping the ride area does not reload bikes;
                        // onScroll clears that flag.
                        if (mTopCheckType == EnmTopCheckType.ENM_BIKE && !mActionByClickRideArea) {
                            requestNearbyBikes(target.latitude, target.longitude, true);

                        } else if (mTopCheckType == EnmTopCheckType.ENM_STATION && !isBikeRiding() && !isQrBikeDailyUsingAndLocked()) {
                            setLoadingIconStatus(true);
                            requestGetBikeStations(true, target, false, () -> setLoadingIconStatus(false));
                        }
                    }
                } else {
                    DebugLog.v("移动距离过小, 不刷新车辆");
                }
            }
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and uses getInfoContents for the
            // body.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            View v = null;
            if (marker.equals(mOrderedBikeMarker)) {
                v = getLayoutInflater().inflate(R.layout.map_info_window_bike_photo, null);
                renderOrderedBikeInfoWindow(marker, v);
            } else if (marker.equals(mMyLocationMarker)) {
                // The out-of-area view is inflated once and reused for every render.
                v = getRideAreaInfoView();
                renderOutOfRideAreaInfoWindow(marker, v);
            }
            return v;
        }

        private View getRideAreaInfoView() {
            if (mRideAreaInfoView != null) {
                return mRideAreaInfoView;
            } else {
                mRideAreaInfoView = getLayoutInflater().inflate(R.layout.map_info_window_out_of_ride_area, null);
                return mRideAreaInfoView;
            }
        }


        public void renderOrderedBikeInfoWindow(Marker marker, View v) {
            String photoUrl = null;
            // Markers without a Bike object pass a null URL to the image loader.
            if (Bike.class.isInstance(marker.getObject())) {
                Bike bike = (Bike) marker.getObject();
                photoUrl = bike.photoUrl;
            }
            SimpleDraweeView draweeView = (SimpleDraweeView) v.findViewById(R.id.drawee_view);
            ImageLoader.displayImage(draweeView, photoUrl);
        }

        public void renderOutOfRideAreaInfoWindow(Marker marker, View v) {
            if (v != null) {
                ImageView iv = (ImageView) v.findViewById(R.id.ivOutOfArea);
                AnimationDrawable background = (AnimationDrawable) iv.getBackground();
                // The cached view may already be animating; restarting it would reset the running
                // animation.
                if (background != null && background.isRunning()) {
                    return;
                }

                final AnimationDrawable animationDrawable = (AnimationDrawable)
                        getResources().getDrawable(R.drawable.home_out_of_ride_area_drawable);
                if (animationDrawable != null) {
                    iv.setBackground(animationDrawable);
                    if (!animationDrawable.isRunning()) {
                        animationDrawable.start();
                    }
                }
            }

        }

        @Override
        public void onInfoWindowClick(Marker marker) {
            // Not an else-if: both checks run, though a marker matches at most one of them.
            if (marker.equals(mOrderedBikeMarker)) {
                if (Bike.class.isInstance(marker.getObject())) {
                    Bike bike = (Bike) marker.getObject();
                    BikeParkingPhotoActivity.launchFrom(getContext(), bike);
                }
            }
            if (marker.equals(mMyLocationMarker)) {
                onOutOfRideAreaMarkerClicked(marker);
            }
        }

        public void clearPreviousClickedBike() {
            previousClickedBike = null;
        }

        @Override
        public void onDoubleTap(float x, float y) {

        }

        @Override
        public void onSingleTap(float x, float y) {

        }

        @Override
        public void onFling(float x, float y) {

        }

        @Override
        public void onScroll(float x, float y) {
            // Marks later camera stops as user-driven and re-enables bike refresh after a
            // ride-area tap.
            actionByUser = true;
            mActionByClickRideArea = false;
        }

        @Override
        public void onLongPress(float x, float y) {

        }

        @Override
        public void onDown(float x, float y) {

        }

        @Override
        public void onUp(float x, float y) {

        }

        @Override
        public void onMapStable() {

        }
    }

}
