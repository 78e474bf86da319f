package com.renladex.bike.ui;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.BusinessScopesResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.renladex.bike.util.Util;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import hollowsoft.slidingdrawer.SlidingDrawer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity
        extends BaseActivity
        implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private AMap mMap;
    private MapViewController mMapViewController;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    private Marker mNearestBikeMarkerIntro;
    private LatLng mPreStationPosition;
    /**
     * Rebuilt on every ride area draw, and holds every vertex plus the user position, if known.
     */
    private LatLngBounds.Builder mRideAreaBoundsBuilder;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;
    private List<Polygon> mRideAreaList = new ArrayList<>();
    private List<Polyline> mRideAreaPolylineList = new ArrayList<>();
    /**
     * When true, outlines are drawn as separate dotted polylines kept in mRideAreaPolylineList.
     */
    private boolean mRideAreaUseDottedLine = true;
    private boolean mShouldEmptyFillColor = false;
    private boolean isFillColorEmptied = false;
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean mRefreshBtBikeIcon = false;
    private boolean mRefreshQrBikeIcon = false;
    private boolean mNearbyBikeVisible = true;
    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();
    private boolean mHasSuccessfulPosition = false;
    private boolean mActionByClickRideArea = false;

    @Override
    public void onBackPressed() {

        if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
            mDrawerLayout.closeDrawer(leftDrawer);

        } else {
            long currentTime = System.currentTimeMillis();
            // Press twice within 1500 ms to leave: at t=10000 the toast shows; a second press at
            // 11200 (gap 1200) exits, while one at 11600 (gap 1600) shows the toast again and
            // restarts the window. lastBackPressedTime starts at 0, so the first press always
            // shows the toast.
            if (currentTime - lastBackPressedTime > 1500L) {
                ToastUtil.showToast(R.string.toast_finish_main_activity_on_next_back_press);
                lastBackPressedTime = currentTime;

            } else {
                super.onBackPressed();
            }
        }
    }

    private long lastBackPressedTime;

    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    public RentalBillingRules getRentaBillingRules() {
        return rentaBillingRules;
    }

    private RentalBillingRules rentaBillingRules;

    public RentalBillingRules.Item getRentaBillingRuleByCode(String subCode) {
        // Codes match ignoring case. Returns null when no item matches, and expects
        // rentaBillingRules to be set before it is called.
        for (RentalBillingRules.Item item : rentaBillingRules.items) {
            if (item.code.equalsIgnoreCase(subCode)) {
                return item;
            }
        }
        return null;
    }

    @OnClick(R.id.btn_map_recommended_station)
    public void onClickMapRecommendedStation() {
        processFinishBike(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), true);
    }

    @OnClick(R.id.btn_map_refresh)
    public void onClickMapRefresh() {

        // A bike that has no order yet loses its top panel when the map is refreshed or recentred.
        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        hideStationInfoMarker();
        // While riding, or on the station tab, stations are fetched around the camera centre. That
        // centre is then remembered as the last station query position.
        if (isBikeRiding() || mTopCheckType == EnmTopCheckType.ENM_STATION) {
            // Returns before the loading icon is switched on, so a missing camera target cannot
            // leave it spinning.
            if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {
                return;
            }
            setLoadingIconStatus(true);
            requestGetBikeStations(true, mMap.getCameraPosition().target, true,
                    () -> {
                        stopLoadingIconForRefresh(MainActivity.this);
                    });
            mPreStationPosition = mMap.getCameraPosition().target;
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            // On the bike tab both this screen and the map controller fetch the bikes around the
            // map centre.
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }
    }

    private static void stopLoadingIconForRefresh(MainActivity mainActivity) {
        mainActivity.setLoadingIconStatus(false);
    }

    @OnClick(R.id.btn_map_my_location)
    public void onClickMapMyLocation() {

        if (BikeManager.getInstance().bikeWithoutOrder()) {
            mTopUseBikeView.dismiss();
        }
        boolean resetStartPointToLocationPoint = true;
        // With a Pending order the walk start point stays where it is, so recentring does not move
        // the route origin.
        if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Pending.equals(BikeManager.getInstance().getCurOrder().status)) {
            resetStartPointToLocationPoint = false;
        }
        if (mMyLocationPoint != null) {
            // 回到当前位置
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17.0F));

            if (resetStartPointToLocationPoint) {
                mWalkStartPoint = mMyLocationPoint;
            }

            // 刷新车辆数据，在未骑车的情况下
            if (!isBikeRiding() && mTopCheckType != EnmTopCheckType.ENM_STATION) {
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE && mMyLocationPoint.getLatLng() != null) {
                    requestNearbyBikes(mMyLocationPoint.getLatLng().latitude, mMyLocationPoint.getLatLng().longitude, false);
                }
            } else if (!isQrBikeDailyUsingAndLocked()) {
                setLoadingIconStatus(true);
                requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false,
                        () -> {
                            stopLoadingIconForLocation(MainActivity.this);
                        });
            }
        } else {
            // No fix yet: clear the success flag and restart location, so the next fix is treated
            // as the first one.
            mHasSuccessfulPosition = false;
            AMapLocationService.startLocation(getContext());
        }

        // While riding, recentring turns following mode back on and clears the user-gesture flag.
        if (isBikeRiding()) {
            followingMode = true;
            actionByUser = false;
        }

        refreshRideArea = false;
    }

    private static void stopLoadingIconForLocation(MainActivity mainActivity) {
        mainActivity.setLoadingIconStatus(false);
    }

    @OnClick(R.id.btn_map_customer_service)
    public void onClickMapCustomerService() {
        Spanned sp = GoBikeHtml.fromHtml(this, R.string.P1_0_D2_1, AppSettings.getInstance().getAppSettings().tel);
        DialogUtil.showDialogOkCancel(getContext(), sp, getString(R.string.P1_0_D2_2), getString(R.string.call), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.callServiceTel(MainActivity.this.getContext());
            }
        });
    }

    @OnClick(R.id.btn_map_more_service)
    public void onClickMapMoreService() {
        BottomDialogFragment.instance().show(getSupportFragmentManager(), "BottomDialogFragment");
    }

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;

    @OnClick(R.id.btn_ride_area)
    public void onClickMapRideArea() {
        onClickRideArea();
    }

    @BindView(R.id.rgCheck)
    RadioGroup mRGTopCheck;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private void initTopCheck() {
        mRGTopCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbCheckBike:
                        // 单车
                        onCheckBike();
                        break;
                    case R.id.rbCheckStation:
                        //站点
                        onCheckStation();
                        break;
                    default:
                        break;
                }
            }
        });
        mRBBike.getPaint().setFakeBoldText(true);

        //站点提示折叠
        mStationTipDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                mIVStationTipHandle.setImageResource(R.drawable.btn_find_station_warm_tip_shrink);
            }
        });
        mStationTipDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                mIVStationTipHandle.setImageResource(R.drawable.btn_find_station_warm_tip_expand);
            }
        });
    }

    @BindView(R.id.vsdStationTipDrawer)
    SlidingDrawer mStationTipDrawer;

    @BindView(R.id.ivStationTipHandle)
    ImageView mIVStationTipHandle;

    private boolean mIsNearbyBikeDataDirty;

    private void requestNearbyBikes(double latitude, double longitude, boolean isSlidedByUser) {
        DebugLog.i("requestNearbyBikes:" + latitude + "," + longitude);
        setLoadingIconStatus(true);
        // 以 加载 动画为反馈
        showLoadingDialog(getContext());
        ApiClient.requestGetBikes(getContext(), latitude, longitude, 0, new ApiCallback<GetBikesResponse>() {
            @Override
            public void onSuccess(Map<String, String> headers, GetBikesResponse response) {

                MainActivity.this.setLoadingIconStatus(false);
                dismisLoading();

                clearNearbyBikeMarkers();
                if (mNearestBikeMarkerIntro != null) {
                    mNearestBikeMarkerIntro.setVisible(false);
                }
                // Only a fetch started by sliding the map drops the current walk route.
                if (isSlidedByUser) {
                    clearWalkRouteOverlay();
                }
                // The dirty flag is cleared on any successful reply, even an empty one, and set
                // again by both failure callbacks.
                mIsNearbyBikeDataDirty = false;
                ArrayList<Bike> items = response.data.items;
                if (ListUtil.isEmpty(items)) {
                    Activity topActivity = MainApplication.getApplication().getTopActivity();

                    // Only toast about an empty result when this screen is in front, so the
                    // message never appears over another activity.
                    if (topActivity != null && topActivity instanceof MainActivity) {
                        ToastUtil.showToast(R.string.toast_no_nearby_bikes);
                    } else {
                        DebugLog.i("now the top activity is not main");
                    }
                } else {
                    mMapViewController.setNearbyBikes(items);

                    mBikes.addAll(items);
                    mRefreshBtBikeIcon = true;
                    mRefreshQrBikeIcon = true;
                    // Walks mBikes from the end, so index 0 is handled last and gets the intro
                    // marker. Because mBikes is appended to rather than replaced here, the markers
                    // cover every bike in mBikes, not only this response.
                    for (int i = mBikes.size() - 1; i >= 0; i--) {
                        Bike bike = mBikes.get(i);
                        Marker bikeMarker = createBikeMarker(bike);
                        bikeMarker.setVisible(mNearbyBikeVisible);
                        mBikeMarkers.add(bikeMarker);

                        if (i == 0) {
                            configNearestBikeIntroMarker(new LatLng(bike.latitude, bike.longitude));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable e, String errorMessage) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode, e);
                mIsNearbyBikeDataDirty = true;
            }

            @Override
            public void onApiStatusCode(int api_status, Map<String, String> headers, String errorMessage) {
                setLoadingIconStatus(false);
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(api_status, errorMessage);
                mIsNearbyBikeDataDirty = true;
            }
        });
    }

    @BindView(R.id.btn_ride_area)
    ImageView mIVRideArea;
    @Nullable
    public LatLngAddress mWalkStartPoint;

    public void onClickRideArea() {
        mActionByClickRideArea = true;
        // The help image shows once. The flag is saved before it is dismissed, and the area draws
        // only after the button is tapped.
        boolean hasShowedRidingArea = SharedPreferencesUtil.hasShowedRidingArea(getContext());
        if (hasShowedRidingArea) {
            refreshRideArea(true);
        } else {
            SharedPreferencesUtil.setHasShowedRidingArea(getContext());
            HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.fg_show_riding_area, getString(R.string.i_konw),
                    v -> {
                        refreshRideArea(true);
                    });
        }
    }
    private BusinessScopesResponse.Data mRideAreaData;

    private void refreshRideArea(boolean showDrawLoadingDialog) {
        LocationInfo info = MainApplication.getApplication().getLastCityInfo();
        // With no known city the request goes out with an empty city code.
        String cityCode = "";
        if (info != null && !TextUtils.isEmpty(info.getCity())) {
            cityCode = info.getCity();
        }

        ApiClient.requestGetRideArea(cityCode)
                .subscribe(
                        businessScopesResponse -> handleRideAreaResponse(MainActivity.this, showDrawLoadingDialog, businessScopesResponse),
                        throwable -> handleRideAreaError(MainActivity.this, throwable));
    }

    private static void handleRideAreaResponse(MainActivity mainActivity, boolean showDrawLoadingDialog, BusinessScopesResponse businessScopesResponse) {
        // A null response or an error hides the ride area button and clears the refresh flag.
        if (businessScopesResponse == null) {
            mainActivity.refreshRideArea = false;
            mainActivity.mIVRideArea.setVisibility(View.GONE);
        } else {
            // Leaves following mode so the camera fit below is not pulled back to the user.
            mainActivity.followingMode = false;
            mainActivity.mRideAreaData = businessScopesResponse.data;
            if (mainActivity.mRideAreaData == null ||
                    ListUtil.isEmpty(mainActivity.mRideAreaData.items)) {
                mainActivity.mIVRideArea.setVisibility(View.GONE);
            } else {
                mainActivity.mIVRideArea.setVisibility(View.VISIBLE);
            }
            // A user-started draw resets both fill flags so the new polygons keep their fill until
            // emptyRideAreaFillColor runs again.
            if (showDrawLoadingDialog) {
                mainActivity.mShouldEmptyFillColor = false;
                mainActivity.isFillColorEmptied = false;
                mainActivity.hideStationInfoMarker();
            }
            // showDrawLoadingDialog doubles as showAll: it decides both the polygon fill and the
            // camera fit.
            mainActivity.drawRideArea(showDrawLoadingDialog);
        }
    }

    private static void handleRideAreaError(MainActivity mainActivity, Throwable throwable) {
        mainActivity.refreshRideArea = false;
        mainActivity.mIVRideArea.setVisibility(View.GONE);
    }

    private void drawRideArea(boolean showAll) {
        if (mRideAreaData == null) {
            refreshRideArea = false;
        } else if (ListUtil.isEmpty(mRideAreaData.items)) {
            clearRideArea();
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mMyLocationPoint.getLatLng(), 17.0F));
            }
            refreshRideArea = false;
        } else {
            clearRideArea();
            // The builder must exist before createRideAreaPolygon runs, because that method adds
            // every vertex to it.
            mRideAreaBoundsBuilder = new LatLngBounds.Builder();

            for (BusinessScopesResponse.Data.ScopeItem item : mRideAreaData.items) {
                Polygon polygon = createRideAreaPolygon(item, showAll);
                if (polygon != null) {
                    // Items with no points, or drawn before the map exists, give null and are
                    // skipped.
                    mRideAreaList.add(polygon);
                }
            }

            // The user's position is added to the bounds so the camera fit below keeps both the
            // areas and the user on screen.
            if (mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null) {
                mRideAreaBoundsBuilder.include(mMyLocationPoint.getLatLng());
            }

            // Only a user-started draw moves the camera. The 80 dp padding keeps the outermost
            // edges off the screen border.
            if (showAll) {
                int padding = DimenUtil.dpToPx(this, 80f);
                LatLngBounds bounds = mRideAreaBoundsBuilder.build();
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
            }

        }
    }

    private void clearRideArea() {
        if (mRideAreaList != null) {
            for (Polygon po : mRideAreaList) {
                po.setVisible(false);
            }
            mRideAreaList.clear();

            // Polylines exist only in dotted mode, so they are hidden and dropped only then.
            if (mRideAreaUseDottedLine) {
                for (Polyline line : mRideAreaPolylineList) {
                    line.setVisible(false);
                }
                mRideAreaPolylineList.clear();
            }
        }
    }

    private Polygon createRideAreaPolygon(BusinessScopesResponse.Data.ScopeItem item, boolean shouldShowAll) {
        if (mMap == null) {
            return null;
        }
        if (item == null) {
            return null;
        }
        if (item.points == null) {
            return null;
        }
        List<LatLng> list = new ArrayList<>();
        for (int j = 0; j < item.points.length; j++) {
            // Each point is a [latitude, longitude] pair. The false argument builds the LatLng
            // without AMap's coordinate range check.
            double latitude = item.points[j][0];
            double longitude = item.points[j][1];
            LatLng point = new LatLng(latitude, longitude, false);
            list.add(point);
            mRideAreaBoundsBuilder.include(point);
        }

        int strokeColor = ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke);
        // In dotted mode the polygon stroke is transparent and a dotted polyline draws the outline
        // instead.
        if (mRideAreaUseDottedLine && !ListUtil.isEmpty(list)) {
            strokeColor = Color.TRANSPARENT;

            // Appending the first point closes the polyline ring. The same list feeds the polygon,
            // which therefore gets a repeated closing vertex.
            list.add(list.get(0));
            Polyline line = mMap.addPolyline(new PolylineOptions()
                    .addAll(list)
                    .width(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                    .color(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke))
                    .setDottedLine(true)
                    .visible(true));
            mRideAreaPolylineList.add(line);
        }

        int fillColor = ContextCompat.getColor(getContext(), R.color.out_of_ride_area_fill_color);
        // Without showAll the polygon is drawn with no fill, only its outline.
        if (!shouldShowAll) {
            fillColor = Color.TRANSPARENT;
        }

        PolygonOptions ops = new PolygonOptions()
                .addAll(list)
                .strokeColor(strokeColor)
                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.out_of_ride_area_stroke_width))
                .fillColor(fillColor)
                .visible(true);

        Polygon polygon = mMap.addPolygon(ops);

        return polygon;
    }

    private void emptyRideAreaFillColor() {
        DebugLog.i("emptyRideAreaFillColor");
        // Runs at most once per draw. isFillColorEmptied is reset only by a user-started ride area
        // refresh.
        if (isFillColorEmptied) {
        } else if (mRideAreaList != null) {
            for (Polygon polygon : mRideAreaList) {
                polygon.setFillColor(Color.TRANSPARENT);
            }
            isFillColorEmptied = true;
        }
    }

    private boolean isOutOfRideArea() {
        // 无定位或者定位未拉取到数据，判定为在范围内
        if (mMyLocationPoint == null) {
            return false;
        }
        LatLng latLng = mMyLocationPoint.getLatLng();
        if (latLng == null) {
            return false;
        }
        if (mRideAreaData == null || ListUtil.isEmpty(mRideAreaData.items)) {
            return false;
        }
        // With no polygons drawn there is nothing to test against, so the user counts as inside.
        // Otherwise the result is true only when no drawn polygon contains the position.
        if (ListUtil.isEmpty(mRideAreaList)) {
            return false;
        }
        for (Polygon polygon : mRideAreaList) {
            if (polygon != null && polygon.contains(latLng)) {
                return false;
            }
        }
        return true;
    }
}
