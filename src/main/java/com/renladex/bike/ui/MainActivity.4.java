package com.renladex.bike.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.ad.AdsViewController;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.StringUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.route.RouteSearch;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.ListUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import hollowsoft.slidingdrawer.SlidingDrawer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home screen: map with bike and station tabs, side drawer and ads. The onEvent methods are called
 * through EventBus and SDKEventBus, and both registrations are dropped in onDestroy.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    /**
     * Cleared in onDestroy, so it is null whenever no live instance exists.
     */
    private static MainActivity instance;

    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.rbCheckBike)
    RadioButton mRBBike;
    @BindView(R.id.rbCheckStation)
    RadioButton mRBStation;

    @BindView(R.id.btn_map_top)
    TextView btnMapTop;

    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;
    @BindView(R.id.vsdStationTipDrawer)
    SlidingDrawer mStationTipDrawer;
    @BindView(R.id.tvStationTipContent)
    TextView mTVStationTipContent;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    private RentalBillingRules rentaBillingRules;

    private AdsViewController homeMiddleAdsViewController;
    private boolean homeTopAdsClosed;
    private AdsViewController homeTopAdsViewController;
    private AdsViewController personalBottomAdsViewController;
    private AdsViewController personalTopAdsViewController;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomeTopAds;
    private boolean isUserSign;

    private MapView mMapView;
    private MapViewController mMapViewController;
    private AMap mMap;
    private AMapSensorEventHelper mSensorHelper;
    private Marker mMyLocationMarker;
    private LatLng mPreBikePosition;
    private LatLng mPreStationPosition;
    private RouteSearch mRouteSearch;

    private int showMyLocationDelay = 0;
    private float mCurrentZoomLevel;
    private boolean followingMode = false;// 是否跟随模式显示路线，骑行时跟随
    private boolean actionByUser = false;
    private boolean btnMapTopVisibleWhenAtBike = false;// 单车页是否显示 btnMapTop

    /**
     * Registered in onResume and unregistered in onPause, so network changes are only checked
     * while the screen is in the foreground.
     */
    private BroadcastReceiver netWorkChanagedReceiver=new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetWorkConnect();
        }
    };

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private boolean mNearbyBikeVisible = true;
    private boolean mHasSuccessfulPosition = false;
    private boolean mHasCityShow = false;
    private boolean firstCheckStation = true;
    private List<Marker> mBikeStationMarkers = new ArrayList<>();
    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    /**
     * Switches to the bike tab. Bikes are refetched only when the camera has moved 500 m or more
     * from the last fetch point. For example, 300 m away reuses the shown bikes, while 600 m
     * fetches again.
     */
    private void onCheckBike() {
        mTopCheckType = EnmTopCheckType.ENM_BIKE;
        mRBBike.getPaint().setFakeBoldText(true);
        mRBStation.getPaint().setFakeBoldText(false);
        if (!ListUtil.isEmpty(mHomeMarqueeAds)) {
            showHomeMarqueeAds();
        }
        if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed) {
            showHomeTopAds();
        }
        if (btnMapTopVisibleWhenAtBike) {
            btnMapTop.setVisibility(View.VISIBLE);
        } else {
            btnMapTop.setVisibility(View.GONE);
        }
        mBtnMustRead.setVisibility(View.VISIBLE);
        mStationTipDrawer.setVisibility(View.GONE);
        hideStationInfoMarker();
        enableNearbyStationsVisible(false);
        enableNearbyBikeVisible(true);
        // With no camera target yet, nothing is fetched and mPreBikePosition stays unchanged, so
        // the next switch tries again.
        if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {

        } else if (mPreBikePosition == null
                || !(AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreBikePosition) < 500)) {
            requestBikesAroundMapCenter();
            // Stored after the request so the next tab switch measures distance from this point.
            mPreBikePosition = mMap.getCameraPosition().target;
        }
    }

    /**
     * Station tab counterpart of onCheckBike, using its own last fetch point mPreStationPosition
     * and the same 500 m rule.
     */
    private void onCheckStation() {
        mTopCheckType = EnmTopCheckType.ENM_STATION;
        mRBBike.getPaint().setFakeBoldText(false);
        mRBStation.getPaint().setFakeBoldText(true);
        hideHomeMarqueeAds();
        hideHomeTopAds();
        btnMapTop.setVisibility(View.GONE);
        mBtnMustRead.setVisibility(View.GONE);

        // firstCheckStation stays true until showTips actually displays a tip. If the tip has not
        // loaded yet, showTips only requests it, and the drawer opens on a later switch.
        if (firstCheckStation) {
            showTips();
        } else if (!TextUtils.isEmpty(mStationTip)) {
            mStationTipDrawer.setVisibility(View.VISIBLE);
        }
        enableNearbyBikeVisible(false);
        enableNearbyStationsVisible(true);
        if (mMap.getCameraPosition() == null || mMap.getCameraPosition().target == null) {
        } else if (mPreStationPosition == null ||
                (!(AMapUtils.calculateLineDistance(mMap.getCameraPosition().target, mPreStationPosition) < 500))) {
            // The callback passed below clears the loading icon again.
            setLoadingIconStatus(true);
            requestGetBikeStations(true, mMap.getCameraPosition().target, false,
                    () -> setLoadingIconStatus(false));
            mPreStationPosition = mMap.getCameraPosition().target;
        }
    }

    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    /**
     * Hiding always applies; showing only happens once tip text exists.
     */
    private void enableStationTipDrawerVisible(boolean visible) {
        if (!visible) {
            mStationTipDrawer.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mStationTip)) {
            mStationTipDrawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only toggles visibility. The markers stay in the list and on the map.
     */
    private void enableNearbyStationsVisible(boolean visible) {
        if (!ListUtil.isEmpty(mBikeStationMarkers)) {
            for (Marker marker : mBikeStationMarkers) {
                marker.setVisible(visible);
            }
        }
    }

    /**
     * Only hides what belongs to the other tab. It never shows the current tab's markers.
     */
    private void processTabContentUI() {
        if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
            enableStationTipDrawerVisible(true);
            enableNearbyBikeVisible(false);
        } else if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            enableStationTipDrawerVisible(false);
            enableNearbyStationsVisible(false);
        }


    }

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private String mStationTip;

    /**
     * Only stores the tip and does not display it. Failures and empty bodies leave mStationTip
     * unchanged, so a later showTips call requests it again.
     */
    private void requestStationTips() {
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                if (response == null || response.data == null) {
                    return;
                }
                ArrayList<Articles.Data.Article> items = response.data.items;
                if (ListUtil.isEmpty(items)) {
                    return;
                }
                Articles.Data.Article article = null;
                for (Articles.Data.Article atc : items) {
                    if (atc == null || TextUtils.isEmpty(atc.code))
                        continue;
                    // Codes are compared case-insensitively, and the first match wins.
                    if ("ParkPointWarmPrompt".toLowerCase()
                            .equals(atc.code.toLowerCase())) {
                        article = atc;
                        break;
                    }
                }
                if (article != null) {
                    if (!TextUtils.isEmpty(article.body)) {
                        mStationTip = article.body;
                    }
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String response) {

            }

            @Override
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String message) {

            }
        }, getParams_2());
    }

    /**
     * The code sent here must match the one searched for in requestStationTips.
     */
    private String getParams_2() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", "ParkPointWarmPrompt");
        map.put("application", "Bike");
        return StringUtil.mapToString(map);
    }

    /**
     * Shows the cached tip as plain text, or starts loading it when none is cached.
     */
    private void showTips() {
        if (TextUtils.isEmpty(mStationTip)) {
            requestStationTips();
        } else {
            if (mStationTipDrawer.getVisibility() != View.VISIBLE) {
                mStationTipDrawer.setVisibility(View.VISIBLE);
            }
            // Converting HTML to text can leave line breaks after block elements. These are
            // trimmed below.
            Spanned spanned = Html.fromHtml(mStationTip);
            String strContent = "";
            if (spanned != null) {
                strContent = spanned.toString();
            }
            try {
                if (!TextUtils.isEmpty(strContent)) {
                    // strip trailing line breaks
                    while (strContent.endsWith("\n")) {
                        // For example, "Tip\n\n" becomes "Tip\n" and then "Tip". The loop stops
                        // once no trailing break remains.
                        int index = strContent.lastIndexOf("\n");


                        if (index >= 0) {
                            strContent = strContent.substring(0, index);
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.e(ex.getMessage());
            }
            mTVStationTipContent.setText(strContent);
            // After the first display, later station switches only make the drawer visible and do
            // not re-read the tip.
            mStationTipDrawer.animateToggle();
            firstCheckStation = false;
        }
    }

    @Deprecated
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    /**
     * The checks run in order. Billing rules must be loaded first. An unfinished order or a
     * selected bike goes straight to code entry. Otherwise the current rule must have bikeKind 1,
     * or a mismatch dialog is shown.
     */
    private void startScanActivity() {
        if (!BikeManager.getInstance().isCurRentalBillingRulesCodeLegal()) {
            DebugLog.i("请求数据中，请稍候再试");
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null // 已有未完成订单
                || BikeManager.getInstance().isSelectedSingleBike()) { // 用户选中某辆车
            Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
            intent.putExtra("bike_code_purpose", 1);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
            return;
        }
        if (BikeManager.getInstance().getCurRentalBillingRules().bikeKind == 1) { // 支持单车
            BikeConfirmActivity.launchFormForResult(MainActivity.this, null
                    , BikeManager.getInstance().getCurRentalBillingRules().code, true
                    , BikeConfirmActivity.REQUESTCODE_SCAN);
        } else {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                    .setMessage(R.string.billing_code_bluetooth_mismatch_bike_qr)
                    .setOkButton(R.string.P0_4_D2_3, null)
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }

    /**
     * Bluetooth counterpart of startScanActivity. Here the current rule must have bikeKind 2.
     */
    public void startBluetoothActivity() {
        if (!BikeManager.getInstance().isCurRentalBillingRulesCodeLegal()) {
            DebugLog.i("请求数据中，请稍候再试");
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null // 已有未完成订单
                || BikeManager.getInstance().isSelectedSingleBike()) { // 用户选中某辆车
            startActivity(new Intent(MainActivity.this, BluetoothShakeActivity.class));
            return;
        }
        if (BikeManager.getInstance().getCurRentalBillingRules().bikeKind == 2) { // 支持蓝牙
            BikeConfirmActivity.launchFormForResult(MainActivity.this, null
                    , BikeManager.getInstance().getCurRentalBillingRules().code, true
                    , BikeConfirmActivity.REQUESTCODE_BLUETOOTH);
        } else {
            CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false)
                    .setMessage(R.string.billing_code_qr_mismatch_bike_bluetooth)
                    .setOkButton(R.string.P0_4_D2_3, null)
                    .build();
            CommonDialog.show(getContext(), params);
        }
    }

    @OnClick(2131624818)
    public void onClickMessage() {
        // Signed-out users are sent to sign-in, and the drawer stays open.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
            mDrawerLayout.closeDrawer(leftDrawer);
            startActivity(new Intent(this, MessageActivity.class));
        } else {
            LoginLibrary.getInstance().goSignIn();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Runs its setup only once, because mMap is assigned on the first call.
     */
    private void setUpMap() {
        if (mMap == null) {
            mMap = mMapView.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            // don't support rotate gestures
            uiSettings.setRotateGesturesEnabled(false);
            // don't support tilt gestures
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);

            uiSettings.setGestureScaleByMapCenter(true);
            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();

            mMap.setOnCameraChangeListener(mAMapEventListener);
            mMap.setOnMapClickListener(mAMapEventListener);
            mMap.setOnMarkerClickListener(mAMapEventListener);
            mMap.setOnMarkerDragListener(mAMapEventListener);
            mMap.setInfoWindowAdapter(mAMapEventListener);
            mMap.setOnInfoWindowClickListener(mAMapEventListener);
            mMap.getProjection().getVisibleRegion();
            mMap.setAMapGestureListener(mAMapEventListener);
            mRouteSearch = new RouteSearch(getContext());
            mRouteSearch.setRouteSearchListener(mAMapEventListener);

            // city info
            LocationInfo info = MainApplication.getApplication().getLastCityInfo();
            DebugLog.i("city info : " + JSONParser.toJson(info));
            if (info != null && !TextUtils.isEmpty(info.getCity())) {
                DebugLog.i("-------------------------- animate to city position");
                // With a known last city, the camera starts at that city at zoom 10 and showing
                // the user's own location is delayed by 2000.
                showMyLocationDelay = 2000;
                mHasCityShow = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info.getLatitude(), info.getLongitude()), 10f));
                // Kept equal to the zoom just requested, since animateCamera finishes later.
                mCurrentZoomLevel = 10f;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMapViewController.onResume();
        mMapView.onResume();
        // Undone in onPause. The sensor helper only follows the location marker while resumed.
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker);
        }


        registerNetWorkChanagedListener();
    }
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(netWorkChanagedReceiver);

        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
        }
        mMapViewController.onPause();
        mMapView.onPause();
        // Drops the saved refresh point and any pending station refresh, so nothing runs while
        // paused and no position from before the pause is kept.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mMapViewController.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapViewController.onLowMemory();
    }

    /**
     * Also tears down the BikeManager and AppSettings singletons, which ties their state to this
     * activity's lifetime.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.d("onDestroy...");
        instance = null;

        SDKEventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        mHasSuccessfulPosition = false;
        mMapViewController.onDestroy();
        mMapView.onDestroy();
        mTopUseBikeView.onDestroy();
        BikeManager.getInstance().onDestory();

        AppSettings.getInstance().destroy();
        destroyAdsControllers(homeTopAdsViewController, homeMiddleAdsViewController,personalTopAdsViewController, personalBottomAdsViewController);

    }

    /**
     * Called by EventBus, which matches handlers by the onEvent method name and the event type.
     */
    public void onEvent(BillRulesChanagedEvent event) {
        refresh();
    }


    public void onEvent(SignedInEvent event) {
        // Refreshing and clearing the walking route happen only on a signed-in result. The push
        // member and the analytics profile are updated in every case.
        isUserSign = event.signInResponseData.isUserSignedIn();
        if(isUserSign){
            BikeManager.getInstance().refresh(null,null);
            clearWalkRouteOverlay();
            refresh();
        }
        MainApplication.getApplication().setJPushMember(event);
        //友盟账号统计
        MobclickAgent.onProfileSignIn(MainApplication.getApplication().getMemberId());
    }

    /**
     * Resets order, bike, station and user displays to empty by passing nulls, and stops track
     * upload.
     */
    public void onEvent(SignedOutEvent event) {
        MainApplication.getApplication().clearSession();
        MobclickAgent.onProfileSignOff();
        resetUI();
        BikeManager.getInstance().refresh(null, null);
        mTopUseBikeView.reset();
        refreshOrderAndBikeDisplay(null, null);
        refreshQrLockHangTag(null, null);
        refreshBikeStations(null, null);
        refreshUserInfoDisplay(null);
        AMapLocationService.stopUploadTrack(MainApplication.getApplication());
        dismisLoading();
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above this one from the task. startActivity
        // returns at once, so the resets below still run.
        if (event.bPassive) { // if sign out passively, restart myself
            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        followingMode = false;
        actionByUser = false;

        hideOutOfAreaInfoWindow();
    }

    private void hideOutOfAreaInfoWindow() {
        if (mMyLocationMarker != null && mMyLocationMarker.isInfoWindowShown()) {
            mMyLocationMarker.hideInfoWindow();
        }
    }

    /**
     * An ongoing order id above 0 loads that order. Otherwise the display is rebuilt from
     * BikeManager's current order and bike.
     */
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
        setUnlockButtonVisibilityByState();
        shouldGoAuthticationActivity(event.userInfo);
        if (event.userInfo != null && event.userInfo.ongoingOrderId > 0) {
            requestOrderAndBike(String.valueOf(event.userInfo.ongoingOrderId));
        } else {
            // rentaBillingRules must already be loaded here, because its items are read directly.
            if(BikeManager.getInstance().getCurBike()==null){
                // 默认使用 Time30 规则
                BikeManager.getInstance().setCurRentalBillingRule(RentalBillingRules
                        .getRentalBillingRule(rentaBillingRules.items,"Time30"));
            }
            mNearbyBikeVisible = true;
            // A null userInfo counts as order id 0.
            if (BikeManager.getInstance().hasCurOrderComplete(event.userInfo != null ? event.userInfo.ongoingOrderId : 0L)) {
                refreshOrderAndBikeDisplay(BikeManager.getInstance().getCurOrder()
                        , BikeManager.getInstance().getCurBike());
            } else {
                BikeManager.getInstance().refresh(null, BikeManager.getInstance().getCurBike());
            }
            AMapLocationService.stopUploadTrack(MainApplication.getApplication());
            refreshBikeStations(BikeManager.getInstance().getCurOrder()
                    , BikeManager.getInstance().getCurBike());
        }
        mTopUseBikeView.reset();
        // Following mode is on exactly when a ride is in progress, and it is re-evaluated on every
        // user info update.
        followingMode = isBikeRiding();
        if (!isBikeRiding()) {
            hideOutOfAreaInfoWindow();
        }
    }


}
