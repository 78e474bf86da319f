/*
 * Shows bike parking stations on an AMap map around a starting point and keeps them current as the
 * user moves around. launchFrom passes an optional location in the intent, and initMap uses it (or
 * the last city location) to centre the camera, draw the user's marker and make the first station
 * request. Stations are reloaded by requestBikeStations after a drag of more than 500 m, a tap on
 * refresh or my-location, or a search result; each reload replaces both the station list and its
 * markers. Location events from EventBus move the user's marker and accuracy circle, while a tips
 * article is fetched separately and shown in a sliding top drawer.
 */
package com.renladex.bike.ui.station;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.SearchLocationActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.StringUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.help.Tip;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import hollowsoft.slidingdrawer.SlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindBikeStationActivity extends BaseUiActivity {

    /**
     * Station markers use a higher z-index than the user's marker and accuracy circle, so they are
     * drawn on top of them.
     */
    private static final float MAP_Z_LEVEL_BIKE = 1;
    private static final float MAP_Z_LEVEL_MY_LOCATION = 0;

    /**
     * Intent extra keys written by launchFrom and read back in initMap.
     */
    public static final String MY_LOCATION_EXISTS = "my_location_exists";
    public static final String MY_LOCATION_LONGITUDE = "my_location_longitude";
    public static final String MY_LOCATION_LATITUDE = "my_location_latitude";

    /**
     * Sent as the "code" request parameter and also compared, ignoring case, with each returned
     * article's code to pick the tips article.
     */
    private static final String REQUEST_TIPS_CODE = "ParkPointWarmPrompt";
    /**
     * Taken once when the class loads; onActivityResult compares against it to recognise the
     * search screen's result.
     */
    public static final int REQUEST_CODE_SEARCH_LOCATION_FROM_FINDSTATION = GlobalStuff.getFreshInt();

    /**
     * The coordinates are put in the intent only when hasMyLocation is true; otherwise initMap
     * falls back to the last known city.
     */
    public static void launchFrom(Context context, boolean hasMyLocation, double myLocationLongitude, double myLocationLatitude) {
        Intent intent = new Intent(context, FindBikeStationActivity.class);
        intent.putExtra(MY_LOCATION_EXISTS, hasMyLocation);
        if (hasMyLocation) {
            intent.putExtra(MY_LOCATION_LONGITUDE, myLocationLongitude);
            intent.putExtra(MY_LOCATION_LATITUDE, myLocationLatitude);
        }
        context.startActivity(intent);
    }

    @BindView(R.id.topDrawer)
    SlidingDrawer mTopDrawer;
    @BindView(R.id.tvTipContent)
    TextView mTVTipContent;
    @BindView(R.id.flRefresh)
    FrameLayout mFLRefresh;
    @BindView(R.id.ivRefresh)
    ImageView mIVRefresh;
    @BindView(R.id.ivMyLocation)
    ImageView mIVMyLocation;
    @BindView(R.id.ivHandle)
    ImageView mIVHandle;

    private ObjectAnimator mRefreshRotate;

    /**
     * HTML body of the matched tips article, set by requestWarmTips and rendered by showTips.
     */
    String mTipsContent;

    private MapView mMapView;
    private AMap mMap;
    /**
     * Set in initMap from the intent or last city, and replaced on each successful location event;
     * the my-location button and search start from it.
     */
    private LatLng mMyLocation;
    private Circle mMyLocationCircle;

    private Marker mMyLocationMarker;
    private AMapSensorEventHelper mSensorHelper;

    /**
     * Stations from the latest successful response; cleared and refilled together with
     * mBikeStationMarkers, so the two lists hold the same stations.
     */
    private ArrayList<BikeStation> mBikeStations = new ArrayList<>();
    private List<Marker> mBikeStationMarkers = new ArrayList<>();

    /**
     * Camera position at the last drag-triggered reload (or the initial one), used as the baseline
     * for the 500 m reload threshold.
     */
    private CameraPosition mLastCameraPosition;
    /**
     * Set by any scroll gesture and cleared only after a drag-triggered reload, so several short
     * drags add up until the camera ends more than 500 m from the baseline.
     */
    private boolean mSlideByUser = false;

    private AMap.OnCameraChangeListener mCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            LatLng location = cameraPosition.target;
            float distance;
            if (mLastCameraPosition == null) {
                // With no baseline yet (for example when initMap found no valid location), a value
                // just over the threshold makes the first drag always reload.
                distance = 501f;
            } else {
                // Straight-line distance in metres between the new camera centre and the last
                // baseline.
                distance = AMapUtils.calculateLineDistance(cameraPosition.target, mLastCameraPosition.target);
            }
            // This is updated only when stations are reloaded, so the distance is measured from
            // where stations were last loaded.
            // only reload when the user dragged the map far enough
            if (mSlideByUser && distance > 500f) {
                // The baseline moves only here, so the next drag is measured from where stations
                // were last loaded by a drag; passing mSlideByUser (true) marks the request as
                // drag-triggered, which suppresses the empty-result toast.
                mLastCameraPosition = cameraPosition;
                requestBikeStations(mSlideByUser, location);
                mSlideByUser = false;
            }
        }
    };

    private AMapGestureListener mMapGestureListener = new AMapGestureListener() {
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
            // Any scroll marks the next camera change as user-driven; programmatic camera moves
            // never set this.
            mSlideByUser = true;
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_bike_station);
        ButterKnife.bind(this);
        // Needed for onEvent to receive AMapLocationChangedEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get each lifecycle call forwarded (create, resume, pause, save state,
        // destroy), which the overrides below do.
        mMapView.onCreate(savedInstanceState);
        initView();

        // Runs independently of the map setup; the drawer is shown only when a matching article
        // with a body comes back.
        requestWarmTips();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The orientation sensor is stopped while paused and restarted here, and the user's marker
        // is reattached so it can be rotated again.
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            // Detaching the marker while paused keeps the helper from updating it in the
            // background.
            mSensorHelper.setCurrentMarker(null);
        }
    }

    private void initView() {
        navigationBar.setTitleText(getString(R.string.find_bike_station_title));

        navigationBar.addRightView(R.drawable.ic_find_bike_station_search, (view) -> onClickSearch());

        mFLRefresh.setOnClickListener((view) -> onClickRefresh());
        mIVMyLocation .setOnClickListener((view) -> onClickMyLocation());

        mTopDrawer.setOnDrawerOpenListener(() -> mIVHandle.setImageResource(R.drawable.btn_find_station_warm_tip_shrink));
        mTopDrawer.setOnDrawerCloseListener(() -> mIVHandle.setImageResource(R.drawable.btn_find_station_warm_tip_expand));

        initMap();
    }

    private void initMap() {
        // initMap must run once per activity, since it creates the sensor helper and starts the
        // first station request.
        if (mMap != null) {
            DebugLog.e("this should not happen");
            return;
        }

        mMap = mMapView.getMap();
        UiSettings uiSettings = mMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        // Pinch zoom keeps the map centre fixed, so the centre used by refresh stays where the
        // user put it.
        uiSettings.setGestureScaleByMapCenter(true);

        mSensorHelper = new AMapSensorEventHelper(this);
        mSensorHelper.registerSensorListener();
        mMap.setOnCameraChangeListener(mCameraChangeListener);
        mMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the tap, so AMap's default marker behaviour (such as
                // info windows) does not happen.
                return true;
            }
        });
        mMap.setAMapGestureListener(mMapGestureListener);

        // initialize my location
        double longitude = -1;
        // -1 acts as the "no location" value; the check below only accepts coordinates above zero.
        double latitude = -1;
        Intent intent = getIntent();
        if (intent != null) {
            boolean myLocationExists = intent.getBooleanExtra(MY_LOCATION_EXISTS, false);
            if (myLocationExists) {
                latitude = intent.getDoubleExtra(MY_LOCATION_LATITUDE, -1);
                longitude = intent.getDoubleExtra(MY_LOCATION_LONGITUDE, -1);
            } else {
                // fall back to the last known city location
                LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
                if (lastCityInfo != null) {
                    latitude = lastCityInfo.getLatitude();
                    longitude = lastCityInfo.getLongitude();
                }
            }
        }
        // Both values must be positive, so the -1 defaults and any zero or negative coordinate
        // count as missing and nothing is loaded.
        if (longitude > 0 && latitude > 0) {
            mMyLocation = new LatLng(latitude, longitude);
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, 17));
            markMyLocation(mMyLocation);
            // Stores the starting camera as the baseline for the 500 m drag threshold.
            mLastCameraPosition = mMap.getCameraPosition();
            // Not drag-triggered, so an empty result shows the "no nearby station" toast.
            requestBikeStations(false, mMyLocation);
        } else {
            DebugLog.e("error location info");
        }
    }

    /**
     * Keeps a single user marker: created on the first call and only moved afterwards; a null
     * location is ignored.
     */
    private void markMyLocation(LatLng myLocation) {
        if (myLocation == null) {
            return;
        }
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(myLocation);
        } else {
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.amap_navi_map_gps_locked)))
                    .anchor(0.5f, 0.5f)
                    .zIndex(MAP_Z_LEVEL_MY_LOCATION)
                    .position(myLocation);
            mMyLocationMarker = mMap.addMarker(options);
        }
    }

    /**
     * The radius is the fix accuracy in metres, so a 30 m accuracy draws a 30 m circle; like the
     * marker, the circle is created once and then updated.
     */
    private void markMyLocationCircle(LatLng myLocation, double accuracy) {
        if (myLocation == null) {
            return;
        }
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(myLocation);
            mMyLocationCircle.setRadius(accuracy);
        } else {
            CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(10, 0, 0, 180))
                    .strokeColor(Color.argb(180, 3, 145, 255))
                    .center(myLocation)
                    .radius(accuracy)
                    .zIndex(MAP_Z_LEVEL_MY_LOCATION);
            mMyLocationCircle = mMap.addCircle(circleOptions);
        }
    }

    /**
     * Riding means the current order is Confirmed and the current bike is unlocked; a missing
     * order or bike counts as not riding.
     */
    private boolean isBikeRiding() {
        Order.Item order = BikeManager.getInstance().getCurOrder();
        Bike bike = BikeManager.getInstance().getCurBike();
        return order != null && bike != null && OrderStatus.Confirmed.equals(order.status) && !bike.isLocked;
    }

    // param slided indicates whether it's a slide of map triggered request
    private void requestBikeStations(boolean slided, LatLng location) {
        // A null target (for example no camera position on refresh) only stops the refresh
        // spinner.
        if (location == null) {
            setRefreshBtnStatus(false);
            return;
        }
        // The park-point value sent with the request depends on whether a ride is in progress: "1"
        // while riding, "2" otherwise.
        String parkPoint = isBikeRiding() ? "1" : "2";
        com.renladex.bike.model.request.BikeStation params = com.renladex.bike.model.request.BikeStation.newInstance(location.latitude, location.longitude, parkPoint);
        ApiClient.requestGetBikeStations(params).subscribe((response) -> {
            // The spinner stops on every response, including ones that are then discarded.
            setRefreshBtnStatus(false);

            // A response missing its data or items leaves the previous stations and markers on the
            // map.
            if (response == null || response.data == null || response.data.items == null) {
                return;
            }
            // Replaces the station list, then removes every old marker before drawing new ones, so
            // markers from the earlier request do not pile up.
            mBikeStations.clear();
            mBikeStations.addAll(response.data.items);
            // clear all markers
            for (Marker marker : mBikeStationMarkers) {
                marker.remove();
            }
            mBikeStationMarkers.clear();
            // draw a new marker
            for (int i = mBikeStations.size() - 1; i >= 0; i--) {
                BikeStation bikeStation = mBikeStations.get(i);
                Marker marker = createBikeStationMarker(bikeStation, true);
                mBikeStationMarkers.add(marker);
            }

            // Drag-triggered requests stay silent when nothing is found; a refresh, my-location,
            // search or initial request shows a toast.
            if (!slided && mBikeStations.size() == 0) {
                ToastUtil.showToast(getString(R.string.toast_no_nearby_station));
            }
        }, (throwable) -> {
            // On failure only the spinner is stopped; existing markers stay.
            DebugLog.w("request bike stations exception");
            setRefreshBtnStatus(false);
        });
    }

    /**
     * Returns null for a null station; otherwise adds a marker at the station's
     * gLatitude/gLongitude.
     */
    private Marker createBikeStationMarker(BikeStation bikeStation, boolean visible) {
        Marker marker = null;
        if (bikeStation != null) {
            LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude);
            MarkerOptions options = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_find_station_marker)))
                    .position(latLng)
                    .zIndex(MAP_Z_LEVEL_BIKE)
                    .visible(visible);
            marker = mMap.addMarker(options);
            // Attaches the station to its marker so the marker can be mapped back to its data.
            marker.setObject(bikeStation);
        }
        return marker;
    }

    private void onClickSearch() {
        // find current city
        LocationInfo appLocationInfo = MainApplication.getApplication().getAppLocation();
        // The city is null when the app has no location yet; the search screen gets it both inside
        // the LatLngAddress and as its own argument.
        String currentCity = appLocationInfo == null ? null : appLocationInfo.getCity();

        LatLngAddress location = LatLngAddress.newInstance(mMyLocation, currentCity);

        SearchLocationActivity.launchFromForResult(this, location, true,
                REQUEST_CODE_SEARCH_LOCATION_FROM_FINDSTATION, currentCity, true);
    }

    private void onClickRefresh() {
        setRefreshBtnStatus(true);
        // Refresh loads around the current map centre, not the user's location, so it follows
        // wherever the map has been moved.
        CameraPosition center = mMap.getCameraPosition();
        requestBikeStations(false, center == null ? null : center.target);
    }

    private void onClickMyLocation() {
        if (mMyLocation != null) {
            // Centres on the user at zoom 17, matching initMap, and reloads there as a non-drag
            // request.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocation, 17));
            requestBikeStations(false, mMyLocation);
        } else {
            // With no known location yet, a location request is started; the fix arrives later
            // through onEvent, which draws the marker but does not move the camera.
            AMapLocationService.startLocation(getContext());
        }
    }

    /**
     * Shows loading by spinning the refresh icon without end; the animator is built on the first
     * use and reused.
     */
    private void setRefreshBtnStatus(boolean loading) {
        if (loading) {
            if (mRefreshRotate == null) {
                mRefreshRotate = ObjectAnimator.ofFloat(mIVRefresh, "rotation", 0f, 360f)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            mRefreshRotate.setStartDelay(0);
            mRefreshRotate.setRepeatCount(ObjectAnimator.INFINITE);
            mRefreshRotate.start();
        } else {
            if (mRefreshRotate != null) {
                // end() jumps to the final 360° rotation, which looks the same as the starting
                // angle, so the icon stops upright.
                mRefreshRotate.end();
            }
        }
    }


    /////////////////// tips //////////////

    private void requestWarmTips() {
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headerMap, Articles articles) {
                if (articles == null || articles.data == null) {
                    return;
                }
                ArrayList<Articles.Data.Article> items = articles.data.items;
                if (ListUtil.isEmpty(items)) {
                    return;
                }
                Articles.Data.Article warmTips = null;
                // Picks the first article whose code matches REQUEST_TIPS_CODE ignoring case, so
                // "parkpointwarmprompt" also matches; null items and items without a code are
                // skipped.
                for (Articles.Data.Article item : items) {
                    if (item != null
                            && !TextUtils.isEmpty(item.code)
                            && REQUEST_TIPS_CODE.toLowerCase().equals(item.code.toLowerCase())) {
                        warmTips = item;
                        break;
                    }
                }
                if (warmTips != null && !TextUtils.isEmpty(warmTips.body)) {
                    mTipsContent = warmTips.body;
                    // The drawer is opened 500 ms later instead of straight away from the
                    // callback.
                    new Handler().postDelayed(() -> showTips(), 500);
                }
            }

            @Override
            public void onFailure(int code, Map<String, String> map, Throwable throwable, String content) {
            }

            @Override
            public void onApiStatusCode(int code, Map<String, String> map, String content) {
            }
        }, getWarmTipsParams());
    }

    private String getWarmTipsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("code", REQUEST_TIPS_CODE);
        params.put("application", "Bike");
        // The code and application values are sent as one string built by StringUtil.mapToString.
        return StringUtil.mapToString(params);
    }

    final void showTips() {
        if (!TextUtils.isEmpty(mTipsContent)) {
            // The drawer is made visible only once there is tip content to show.
            if (mTopDrawer.getVisibility() != View.VISIBLE) {
                mTopDrawer.setVisibility(View.VISIBLE);
            }
            mTVTipContent.setText(Html.fromHtml(mTipsContent));
            // Toggles the drawer; the open and close listeners in initView swap the handle icon to
            // match.
            mTopDrawer.animateToggle();
        }
    }

    /////////////////// tips //////////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH_LOCATION_FROM_FINDSTATION && resultCode == RESULT_OK) {
            // The search screen returns the chosen place as a Tip under "extra_city"; it is read
            // only when the result is OK.
            Tip searchTip = data.getParcelableExtra("extra_city");
            LatLngAddress searchPoint = LatLngAddress.newInstance(searchTip);
            // A null from LatLngAddress.newInstance is ignored, and the camera and stations stay
            // as they were.
            if (searchPoint != null) {
                LatLng target = searchPoint.getLatLng();
                // Jumps to the chosen point at zoom 17 without animating, then loads stations
                // there as a non-drag request.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17));
                requestBikeStations(false, target);
            }
        }
    }

    /**
     * Handles location broadcasts from EventBus; only fixes with error code 0 are used.
     */
    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation location = event.aMapLocation;
        if (location != null && location.getErrorCode() == 0) {
            mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
            markMyLocation(mMyLocation);
            markMyLocationCircle(mMyLocation, location.getAccuracy());
            // Gives the sensor helper the marker, which is created on the first successful fix, so
            // the helper can rotate it.
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }
    }
}
