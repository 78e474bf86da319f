/*
 * Drives the home screen: on create it binds the layout, wires the navigation bar, side drawer,
 * map menu popup, top ride panel and lock buttons, then creates the map controller and the AMap
 * view and runs the remaining map and data setup. Map positions come through shared fields:
 * mMyLocationPoint is the current location, and it is copied into mWalkStartPoint when a search or
 * edit-location screen returns a result. mWalkEndPoint is cleared when the top panel is dismissed.
 * Bike and station markers carry their model object, so later icon refreshes can read it back from
 * the marker.
 */
package com.renladex.bike.ui;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.ui.weight.ScaleRelativeLayout;
import com.renladex.bike.util.BikeIconManager;
import com.renladex.bike.util.GlobalStuff;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.help.Tip;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import productflavor.MapViewControllerImpl;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    /**
     * Each request code is drawn from GlobalStuff.getFreshInt when the class is initialised, and
     * onActivityResult tells results apart by comparing requestCode against these fields.
     */
    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_EDITLOCATION = GlobalStuff.getFreshInt();
    public static final int REQUEST_CODE_SEARCHLOCATION = GlobalStuff.getFreshInt();

    /**
     * Static, so it outlives any one activity instance; onStart reads it, resets it to false and
     * then posts a small camera zoom, so each set triggers one nudge.
     */
    private static boolean shouldRefreshMap = false;

    @BindView(R.id.navigationBar)
    NavigationBar navigationBar;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.stepview)
    DrawerStepView stepView;

    private TextView tvSeasonTick;
    private TextView tvSeasonCountDown;

    private TextView myLiandou;
    private TextView myRideTicket;
    private TextView myCredit;
    private TextView totalKm;
    private TextView burnedKcal;
    private ViewGroup userStatusContainer;

    @BindView(R.id.check_box_map_menu)
    CheckBox cbMapMenu;

    /**
     * Shown when cbMapMenu becomes checked; hidden again, with the box unchecked, by tapping the
     * container itself or picking a menu item.
     */
    ViewGroup mMenuPopViewContainer;

    private AMap mMap;
    private MapView mMapView;
    private HomMapMenuPopView mMenuPopView;
    /**
     * Null until a location is known; the search button refuses to open the search screen while it
     * is null, and onActivityResult copies it into mWalkStartPoint.
     */
    @Nullable
    public LatLngAddress mMyLocationPoint;

    private boolean refreshRideArea = false;

    /**
     * Mirrors the top panel's count-down state as reported by its OnShowCountDownListener.
     */
    private boolean mInLockSucceedCountDowning = false;

    //首页底下按钮titlelayout父布局
    @BindView(R.id.main_button_container)
    ViewGroup btnMapMainContainer;
    //地图父布局
    @BindView(R.id.map_container)
    ViewGroup mapContainer;

    private MapViewController mMapViewController;

    /**
     * 顶部用车信息布局
     */
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    /**
     * 起点坐标
     */
    @Nullable
    public LatLngAddress mWalkStartPoint;

    /**
     * 终点坐标
     */
    @Nullable
    public LatLngAddress mWalkEndPoint;

    /**
     * Only the first dismissal of the top panel re-centres the map, because the listener sets this
     * to true after checking it.
     */
    private boolean topUseBikeViewClosed;

    @BindView(R.id.ads_home_top)
    ViewGroup homeTopAdsView;

    /**
     * Middle ads are shown again after a count-down ends only when this list is non-empty and
     * homeMiddleAdsClosed is false.
     */
    private ArrayList<Ads> mHomeMiddleAds;
    private boolean homeMiddleAdsClosed;

    //锁车，开锁按钮
    private LockButtonControllerImpl mLockButtonController;

    /**
     * Together with mNearbyBikeVisible, gates whether dismissing the top panel asks again for
     * bikes around the map centre.
     */
    private boolean mIsNearbyBikeDataDirty;

    private AMapEventListener mAMapEventListener = new AMapEventListener();

    private boolean mNearbyBikeVisible = true;

    /**
     * Iterated by refreshAllBikeMarkerIcon; entries, and the Bike object on each, are null-checked
     * before use.
     */
    private List<Marker> mBikeMarkers = new ArrayList<>();

    /**
     * One listener instance, handed to the top panel so its failure-report action opens the same
     * report screen as the trouble button.
     */
    private FreeLimitDialog.OnReportFailureListener mReportFailureListener = () -> goReportFailureActivity();

    /**
     * Set in onCreate to the activity being created, so it refers to the newest instance.
     */
    private static MainActivity instance;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location updates are started before the layout is inflated, so fixes can begin arriving
        // while the rest of the setup runs.
        AMapLocationService.startLocation(getContext());
        instance = this;
        SDKEventBus.getDefault().register(this);
        EventBus.getDefault().register(this);
        // setContentView must come before ButterKnife.bind; every @BindView field is null until
        // bind runs, and the init calls below use them.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initNavigationBar();
        initDrawerView();
        initMenuPopupWindow();
        mTopUseBikeView.setActivity(this);
        // On dismissal the map is re-centred once, the walk end point and the route overlay are
        // cleared, and marker clicks are re-enabled. Bike data is refreshed and the lock buttons
        // are reset. Nearby bikes are requested again only if they are visible and the cached data
        // is marked dirty.
        mTopUseBikeView.setOnDismissListener(new HomeTopPopWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!topUseBikeViewClosed) {
                    adjustedCenterPosition(false);
                }
                topUseBikeViewClosed = true;
                //关闭topview 要清掉步行终点
                mWalkEndPoint = null;
                //关闭top view后可以点击bike 和station marker
                mAMapEventListener.clearPreviousClickedBike();
                BikeManager.getInstance().refresh(null, null);
                //清除起点到终点的路线
                clearWalkRouteOverlay();
                setUnlockButtonVisibilityByState();

                hideHomeMiddleAds();
                //请求中心点周围的可用车
                if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
                    requestBikesAroundMapCenter();
                    mMapViewController.requestBikesAroundMapCenter();
                }
                configWalkStartMarker(false);
                enableAroundBikeVisible(false, false);
            }
        });
        mTopUseBikeView.setOnTroubleClickListener(l -> goReportFailureActivity());
        mTopUseBikeView.setOnReportFailureListener(mReportFailureListener);
        // A running count-down (yes true) hides the middle ads; when it ends, they come back only
        // if there are ads and the user has not closed them.
        mTopUseBikeView.setOnShowCountDownListener(yes -> {
            mInLockSucceedCountDowning = yes;
            if (yes) {
                hideHomeMiddleAds();
            } else {
                if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed) {
                    showHomeMiddleAds();
                }
            }
        });
        mLockButtonController = new LockButtonControllerImpl(btnMapMainContainer);
        mLockButtonController.setOnUnlockBtClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                // BluetoothAdapter.enable returns before the radio is actually on, so the
                // Bluetooth screen is started at once, whether or not the adapter is ready yet.
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                startBluetoothActivity();
            }
        });
        mLockButtonController.setOnUnlockQrClickListener(new InterceptOnClickListener() {
            @Override
            public void onRealClick(View v) {
                startScanActivity();
            }
        });
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        // The controller and the MapView each receive savedInstanceState in their onCreate, and
        // setUpMap runs only after the MapView's onCreate.
        mMapViewController = new MapViewControllerImpl(getContext(), mapContainer);
        mMapViewController.onCreate(savedInstanceState);

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        setUpMap();

        // Only checking is handled here; unchecking happens in the container and menu-item
        // handlers, which hide the popup themselves.
        cbMapMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMenuPopViewContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // These setup steps run last, after the map view and its setup are in place.
        adjustMapArea();
        initTopCheck();
        initAroundBike();
        initMustRead();
        refreshRideArea(false);
        requestStationTips();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The order check runs only when the application has flagged that the main screen should
        // do it.
        if (MainApplication.getApplication().isShouldCheckOrderAtMain()) {
            MainApplication.getApplication().checkOrderState();
        }
        if (shouldRefreshMap) {
            shouldRefreshMap = false;
            // Posting to a Handler defers the camera move until after onStart returns;
            // zoomBy(0.01f) changes the zoom only slightly, which is enough to produce a camera
            // change.
            new Handler().post(() -> mMap.moveCamera(CameraUpdateFactory.zoomBy(0.01f)));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a search, the walk start is reset to the current location and the camera jumps to
        // the chosen tip at zoom 17. If BikeManager reports a bike without an order, the top panel
        // is dismissed, which runs its dismiss listener.
        if (requestCode == REQUEST_CODE_SEARCHLOCATION && resultCode == RESULT_OK) {
            mWalkStartPoint = mMyLocationPoint;
            // On RESULT_OK, data is expected to carry a Tip under "extra_city";
            // LatLngAddress.newInstance builds the address from it.
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            LatLng newStartLatLng = lla.getLatLng();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newStartLatLng, 17.0f));
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
        } else if (requestCode == REQUEST_CODE_EDITLOCATION && resultCode == RESULT_OK) {
            // Unlike the search case, changeLatLng keeps the current zoom, and the camera moves
            // only when a current location was known.
            mWalkStartPoint = mMyLocationPoint;
            LatLngAddress lla = LatLngAddress.newInstance((Tip) data.getParcelableExtra("extra_city"));
            if (mWalkStartPoint != null) {
                LatLng newStartLatLng = lla.getLatLng();
                mMap.moveCamera(CameraUpdateFactory.changeLatLng(newStartLatLng));
            }
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
        }
    }

    private void initNavigationBar() {
        navigationBar.setTitleText("");
        navigationBar.setTitleImage(R.drawable.llloginsdk_fragment_login_top_icon);
        navigationBar.hideBackView();
        // The right icon opens the activity centre.
        navigationBar.addRightView(R.drawable.home_nav_bar_activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActCenterActivity.launchFrom(MainActivity.this);
            }
        });
        ImageView leftView = new ImageView(getContext());
        leftView.setImageResource(R.drawable.home_nav_bar_me_with_padding);
        // The left "me" icon toggles the side drawer: it closes it when open and opens it
        // otherwise.
        navigationBar.addLeftView(leftView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                    mDrawerLayout.closeDrawer(leftDrawer);
                } else {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        // The search icon's 52 dp margin is converted to pixels for the screen density before it
        // is passed to the bar.
        int rightMargin = DimenUtil.dpToPx(getContext(), 52.0f);
        navigationBar.addRightView2(R.drawable.home_nav_bar_search_location, rightMargin, v -> {
            // Search opens only with a known location and no current order; otherwise a toast is
            // shown. The city passed along is null when the application has no location info.
            if (mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
                String s = locationInfo == null ? null : locationInfo.getCity();
                SearchLocationActivity.launchFromForResult(this, mMyLocationPoint, true, REQUEST_CODE_SEARCHLOCATION, s);
            } else {
                ToastUtil.showToast(R.string.P1_0_D5_1);
            }
        });
    }

    private void resetHomeTopAdsUI() {
        // The cast assumes the bound ads view is a ScaleRelativeLayout; the null check covers only
        // an unbound view.
        ScaleRelativeLayout srl = (ScaleRelativeLayout) homeTopAdsView;
        if (srl != null) {
            srl.setScale(0.15598886f);
        }
    }

    private void initDrawerView() {
        // Every drawer entry below, and the avatar, routes clicks to the single
        // mOnDrawerItemClickListener.
        mDrawerLayout.addDrawerListener(mDrawerListener);
        avatar.setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.login_or_register).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.settings).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_liandou_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_ride_ticket_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_credit_container).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.drawer_need_authentication_click).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.report_failure).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tipoff).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.charge_my_phone).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.invite_friend).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.user_guide).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.my_seasonticks).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_my_route).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_my_order).setOnClickListener(mOnDrawerItemClickListener);
        leftDrawer.findViewById(R.id.tv_activities_center).setOnClickListener(mOnDrawerItemClickListener);
        // The user-status views are found inside leftDrawer and kept in fields for later display
        // updates.
        userStatusContainer = (ViewGroup) leftDrawer.findViewById(R.id.user_status_container);
        myLiandou = (TextView) leftDrawer.findViewById(R.id.my_liandou);
        myRideTicket = (TextView) leftDrawer.findViewById(R.id.my_ride_ticket);
        myCredit = (TextView) leftDrawer.findViewById(R.id.my_credit);
        totalKm = (TextView) leftDrawer.findViewById(R.id.total_km);
        burnedKcal = (TextView) leftDrawer.findViewById(R.id.burned_Kcal);

        stepView.setTextSize(12);
        stepView.setImageViewBackgroudColor(0xffffffff);
        stepView.setSelectedDrawable(R.drawable.user_center_drawable);

        // These two are looked up on the whole activity layout, not just inside leftDrawer.
        tvSeasonTick = (TextView) findViewById(R.id.tv_season_ticks);
        tvSeasonCountDown = (TextView) findViewById(R.id.season_tick_countdown);

        // the invite-friend entry is hidden for the "uk" flavor
        if ("cn".equalsIgnoreCase("uk")) {
            findViewById(R.id.ll_invite_friend).setVisibility(View.GONE);
        }
    }

    private void initMenuPopupWindow() {
        mMenuPopViewContainer = (ViewGroup) findViewById(R.id.menu_pop_container);
        // Tapping the backdrop unchecks the menu box and makes the container INVISIBLE, which
        // keeps its layout space.
        mMenuPopViewContainer.setOnClickListener(v -> {
            cbMapMenu.setChecked(false);
            mMenuPopViewContainer.setVisibility(View.INVISIBLE);
        });
        mMenuPopView = (HomMapMenuPopView) mMenuPopViewContainer.findViewById(R.id.menu_pop);
        mMenuPopView.setOnItemClickListener(mOnMenuItemClickListener);
    }

    ///////////////////////
    //////Markers//////////
    ///////////////////////

    private View.OnClickListener mOnMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each known item opens its screen, then hides the popup and unchecks the box; an
            // unknown id does nothing and leaves the menu open.
            switch (v.getId()) {
                case R.id.ride_route:
                    MyRouteActivity.launchFrom(MainActivity.this);
                    mMenuPopViewContainer.setVisibility(View.INVISIBLE);
                    cbMapMenu.setChecked(false);
                    break;
                case R.id.complain_feedback:
                    FeedbackListActivity.startFrom(MainActivity.this);
                    mMenuPopViewContainer.setVisibility(View.INVISIBLE);
                    cbMapMenu.setChecked(false);
                    break;
                case R.id.activities:
                    ActCenterActivity.launchFrom(MainActivity.this);
                    mMenuPopViewContainer.setVisibility(View.INVISIBLE);
                    cbMapMenu.setChecked(false);
                    break;
                case R.id.help:
                    UserGuideActivity.startFrom(MainActivity.this);
                    MainActivity.this.mMenuPopViewContainer.setVisibility(View.INVISIBLE);
                    cbMapMenu.setChecked(false);
                    break;
                case R.id.settings:
                    SettingsActivity2.startFrom(MainActivity.this);
                    mMenuPopViewContainer.setVisibility(View.INVISIBLE);
                    cbMapMenu.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kind 2 picks the Bluetooth marker drawable and any other kind the normal one. The Bike is
     * attached to the marker so later icon refreshes can read it back.
     */
    private Marker createBikeMarker(Bike bike) {
        MarkerOptions markerOptions = new MarkerOptions()
                .title("bikeId = " + bike.id)
                .snippet("bkeCode = " + bike.code)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), 2 == bike.kind ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal)))
                .position(new LatLng(bike.latitude, bike.longitude))
                .zIndex(1.0f);
        Marker bikeMarker = mMap.addMarker(markerOptions);
        bikeMarker.setObject(bike);
        // With a custom icon URL, loading is requested and the local copy is tried at once; if the
        // file is not on disk yet, the default drawable stays.
        if (!TextUtils.isEmpty(bike.icon)) {
            DebugLog.i("all bike icon: " + bike.icon);
            BikeIconManager.getIns().loadIcon(bike.icon);
            showBikeMarkerIcon(bike, bikeMarker);
        }
        return bikeMarker;
    }

    /**
     * 按照bike.icon每次都要读一次本地，效率不高，以后改一下。
     */
    private void refreshAllBikeMarkerIcon(String fromWhere) {
        // For each non-null marker whose attached Bike is non-null, the icon is looked up again
        // from local storage.
        if (!ListUtil.isEmpty(mBikeMarkers)) {
            for (Marker marker : mBikeMarkers) {
                if (marker != null) {
                    Bike bike = (Bike) marker.getObject();
                    if (bike != null) {
                        showBikeMarkerIcon(bike, marker);
                    }
                }
            }
        }
    }

    /**
     * An empty local path or a missing file leaves the marker's current icon. Otherwise a 35 dp
     * square ImageView, scaled FIT_XY, is rendered into the marker icon.
     */
    private void showBikeMarkerIcon(Bike bike, Marker bikeMarker) {
        String localPath = BikeIconManager.getIns().getLocalPath(bike.icon);
        DebugLog.i("set icon from local path: " + localPath);
        if (!TextUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (!file.exists()) {
                DebugLog.i("bike icon local file not exists");
            } else {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtil.dpToPx(getContext(), 35.0f), DimenUtil.dpToPx(getContext(), 35.0f)));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageURI(Uri.fromFile(file));
                bikeMarker.setIcon(BitmapDescriptorFactory.fromView(imageView));
            }
        }
    }

    /**
     * Stations are placed at gLatitude/gLongitude with the normal station drawable, and may start
     * hidden according to visible. The station object is attached to the marker.
     */
    private Marker createBikeStationMarker(BikeStation bikeStation, boolean visible) {
        LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(bikeStation.name)
                .snippet("totalSpaces = " + bikeStation.totalSpaces)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)))
                .position(latLng)
                .zIndex(1.0f)
                .visible(visible);
        Marker marker = mMap.addMarker(markerOptions);
        marker.setObject(bikeStation);
        return marker;
    }

    /**
     * Nearby bikes are requested at the camera's current target; if the map has no camera position
     * or target, nothing is requested.
     */
    private void requestBikesAroundMapCenter() {
        LatLng target = mMap.getCameraPosition() != null ? mMap.getCameraPosition().target : null;
        if (target != null) {
            requestNearbyBikes(target.latitude, target.longitude, true);
        }
    }

}
