package com.renladex.bike.ui;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.RentalBillingRulesResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.Version;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.BikeMethodPop;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.ta.utdid2.android.utils.NetworkUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {


    private WalkRouteOverlay walkRouteOverlay;
    private AdGroupsResponse mAdGroupsResponse;
    private RentalBillingRules rentaBillingRules;

    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @BindView(R.id.ads_personal_bottom)
    ViewGroup personalBottomAdsView;

    @BindView(R.id.ads_personal_top)
    ViewGroup personalTopAdsView;

    @BindView(R.id.hang_tag_qr_lock)
    ImageView btnQrLockHangTag;

    @BindView(R.id.iv_map_recommended_bike_station)
    ImageView ivMapRecommendedBikeStation;

    private ArrayList<Ads> mPersonalTopAds;
    private ArrayList<Ads> mPersonalBottomAds;
    private ArrayList<Ads> mHomeTopAds;
    private ArrayList<Ads> mHomeMarqueeAds;
    private ArrayList<Ads> mHomePopAds;
    private ArrayList<Ads> mHomeMiddleAds;

    private boolean personalTopAdsClosed;
    private boolean homeTopAdsClosed;
    private boolean homePopAdsClosed;
    private boolean homeMiddleAdsClosed;
    private boolean personalBottomAdsClosed;

    private boolean isUserSign;

    private BikeMethodPop mBikeMethodPop;

    private boolean hasVersionUpdateDialogShowed = false;

    private VersionResponse mVersionResponse;

    private boolean qrLockHangTagVisible = false;

    // region AMap 相关

    private Marker mMyLocationMarker;

    private AMap mMap;
    private View mStationInfoView;
    private Marker mStationInfoMarker;
    private Marker mNearestBikeStationMarkerIntro;

    private AMapEventListener mAMapEventListener = new AMapEventListener();
    @Nullable
    public LatLngAddress mMyLocationPoint;

    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private boolean mIsBikeStationsVisible;

    private Handler mBikeStationHandler = new Handler();
    private RefreshBikeStationsRunnable refreshBikeStationsRunnable = new RefreshBikeStationsRunnable();

    private float AROUND_BIKE_DISTANCE = 10.0F;

    //region 用车普通流程
    //top bike station
    enum EnmTopCheckType{
        ENM_BIKE,
        ENM_STATION
    }

    //点击停车点查看停车点
    private void showStationInfoMarker(final Marker clickMarker) {
        if (clickMarker == null) {
            return;
        }
        View stationInfoView = getStationInfoView();
        if (stationInfoView == null) {
            return;
        }

        final BikeStation bikeStation = (BikeStation) clickMarker.getObject();
        if (bikeStation == null) {
            return;
        }

        TextView tvDistance = (TextView) stationInfoView.findViewById(R.id.tvDistance);
        // Stays empty when the current location is unknown, so the bubble shows no distance.
        String distanceInfo = "";
        float distance = 0;
        if(mMyLocationPoint != null && mMyLocationPoint.getLatLng() != null){
            String distanceFormat = "";
            distance = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), new LatLng(bikeStation.gLatitude, bikeStation.gLongitude));
            // Under 1000 m the distance shows in metres; otherwise it shows in kilometres, e.g.
            // 1530 m becomes 1.53 before formatting.
            if(distance < 1000){
                distanceFormat = NumericUtil.doubleWithNoTrailZero(distance);
                distanceFormat = NumericUtil.doubleRemovedTrailZero(distanceFormat);
                distanceFormat += " " + getResources().getString(R.string.meter);
                distanceInfo = String.format(Locale.getDefault(), getString(R.string.home_map_station_info_distance), distanceFormat);
            }else{
                distance = distance / 1000;
                distanceFormat = NumericUtil.doubleWithOneTrailZero(distance);
                distanceFormat = NumericUtil.doubleRemovedTrailZero(distanceFormat);
                distanceFormat += " " + getResources().getString(R.string.kilometer);
                distanceInfo =String.format(Locale.getDefault(), getString(R.string.home_map_station_info_distance), distanceFormat);
            }
        }

        tvDistance.setText(distanceInfo);
        TextView tvAddress = (TextView) stationInfoView.findViewById(R.id.tvAddress);
        String address = getString(R.string.home_station_marker_place) + bikeStation.name;
        tvAddress.setText(address);

        // The bitmap is a snapshot of the view, so the text must be set before this call.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(stationInfoView);

        MarkerOptions markerOptions = new MarkerOptions()
                .icon(bitmap)
                .anchor(0.5f, 1.23f)
                .zIndex(2.0f)
                .position(clickMarker.getPosition());
        mStationInfoMarker = mMap.addMarker(markerOptions);
    }

    private View getStationInfoView() {
        // A fresh view is inflated on every call, so no text from an earlier station carries over.
        mStationInfoView = getLayoutInflater().inflate(R.layout.map_info_window_station, null);
        return mStationInfoView;
    }

    private void hideStationInfoMarker() {
        if (mStationInfoMarker != null) {
            // The marker is hidden, destroyed and nulled, so repeated calls are no-ops.
            mStationInfoMarker.setVisible(false);
            mStationInfoMarker.destroy();
            mStationInfoMarker = null;
        }
    }

    private void clearNearbyBikeMarkers() {
        // mBikes and mBikeMarkers are cleared together so they stay in step.
        mBikes.clear();
        for (Marker marker : mBikeMarkers) {
            marker.remove();
        }
        mBikeMarkers.clear();
    }

    private void enableNearbyBikeVisible(boolean visible) {
        if (ListUtil.isEmpty(mBikeMarkers))
            return;
        // Only toggles visibility; the markers stay on the map until cleared.
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(visible);
        }
    }

    private void clearWalkRouteOverlay() {
        if (walkRouteOverlay != null) {
            walkRouteOverlay.removeFromMap();
            walkRouteOverlay = null;
        }
    }

    @Override
    public void onItemClick(int pos) {

        RentalBillingRules.Item item = mBikeMethodPop.getItem(pos);
        // The tab is switched before the pop marks the item and closes, so the item must be read
        // first.
        selectTab(item.code);
        mBikeMethodPop.setSelected(pos);
        mBikeMethodPop.dismiss();
    }

    private void shouldGoAuthticationActivity(final UserInfo userInfo) {

            // Emits the given user synchronously once; the map step passes on only whether the
            // user has just signed in.
            Observable.create(new Observable.OnSubscribe<UserInfo>() {

                @Override
                public void call(Subscriber<? super UserInfo> subscriber) {
                    subscriber.onNext(userInfo);
                }
            }).map(new Func1<UserInfo, Boolean>() {
                @Override
                public Boolean call(UserInfo userInfo) {
                    return isUserSign;
                }
            }).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        // 是否实名认证
                        if (!userInfo.isRealNameVerified) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                            // 是否充值押金
                        } else if (!userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0
                                && !userInfo.isForegiftLocked) {
                            AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                        }
                        // 有押金未付
                        else if (userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0
                                && !userInfo.isForegiftLocked) {
                            CashDepositRechargeActivity.launchFrom(getContext());
                        }
                        // Reset after one check, even when no screen was opened, so the prompts
                        // appear once per sign-in.
                        isUserSign = false;
                    }
                }
            });
    }

    private void refresh() {
        dissMissNetWorkErrorDialog();
        showLoadingDialog(MainActivity.this);
        // If the version request fails it completes empty, so this flatMap never runs, no ad
        // request is made, and onCompleted still goes on to load settings, billing rules and user
        // info.
        requestCheckVersionObservable().flatMap(new Func1<VersionResponse, Observable<AdGroupsResponse>>() {
            @Override
            public Observable<AdGroupsResponse> call(VersionResponse response) {
                mVersionResponse = response;
                // The dialog shows at most once per activity instance; later refreshes reuse the
                // cached response and skip it.
                if (hasNewVersion() && !hasVersionUpdateDialogShowed) {
                    showUpdateSpecDialog(mVersionResponse.data);
                    hasVersionUpdateDialogShowed = true;
                }
                return requestGetAdGroupsObservable();
            }
        }).subscribe(new Subscriber<AdGroupsResponse>() {

            @Override
            public void onCompleted() {

                Observable<com.renladex.bike.model.response.AppSettings> appSettingsObservable = AppSettings.getInstance().requetAppSettings(false);


                appSettingsObservable.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<RentalBillingRulesResponse>>() {
                            @Override
                            public Observable<RentalBillingRulesResponse> call(com.renladex.bike.model.response.AppSettings appSettings) {
                               if(appSettings != null && appSettings.data != null)
                                AROUND_BIKE_DISTANCE = appSettings.data.bikeNearDistance;
                                return ApiClient.requestGetRentalBillingRules(this, 0);
                            }
                        }).flatMap(new Func1<RentalBillingRulesResponse, Observable<UserInfoResponse>>() {
                    @Override
                    public Observable<UserInfoResponse> call(RentalBillingRulesResponse rentalBillingRulesResponse) {
                        // The rules must be stored before selectTab, which picks from them.
                        BikeManager.getInstance().setRentalBillingRules(rentalBillingRulesResponse.data.items);
                        rentaBillingRules = rentalBillingRulesResponse.data;
                        // Falls back to "Time30" when no billing rule is selected yet.
                        String selectCode = BikeManager.getInstance().getCurRentalBillingRules() == null ? "Time30" : BikeManager.getInstance().getCurRentalBillingRules().code;
                        selectTab(selectCode);
                        return UserInfoRequester.refreshUserInfoObservable();
                    }
                }).subscribe(new Action1<UserInfoResponse>() {
                    @Override
                    public void call(UserInfoResponse userInfoResponse) {
                        dismisLoading();
                    }
                }, errorAction, new Action0() {
                    @Override
                    public void call() {
                        dismisLoading();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AdGroupsResponse response) {
                mAdGroupsResponse = response;
                AdGroupsResponse.Data data = mAdGroupsResponse.data;
                if (data != null && data.items != null) {
                    for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                        // Positions are matched by exact name; a later group with the same
                        // position overwrites an earlier one, and unknown positions are ignored.
                        if ("HomePop".equals(adGroup.adPosition)) {
                            mHomePopAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeTop".equals(adGroup.adPosition)) {
                            mHomeTopAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeMiddle".equals(adGroup.adPosition)) {
                            mHomeMiddleAds = adGroup.ads;
                            continue;
                        }
                        if ("HomeMarquee".equals(adGroup.adPosition)) {
                            mHomeMarqueeAds = adGroup.ads;
                            continue;
                        }

                        if ("PersonalTop".equals(adGroup.adPosition)) {
                            mPersonalTopAds = adGroup.ads;
                            continue;
                        }

                        if ("PersonalBottom".equals(adGroup.adPosition)) {
                            mPersonalBottomAds = adGroup.ads;
                            continue;
                        }

                    }
                }
                // Runs even when data has no items, so stale views are still reset.
                refreshAdsDisplay();
            }
        });
    }

    private Observable<VersionResponse> requestCheckVersionObservable() {
        // A cached response is reused, so the version is fetched at most once while it succeeds;
        // errors become an empty stream instead of reaching the subscriber.
        return mVersionResponse != null ? Observable.just(mVersionResponse) :
                ApiClient.requestCheckVersionObservable(new Version()).onErrorResumeNext(new Func1<Throwable, Observable<VersionResponse>>() {
                    @Override
                    public Observable<VersionResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    private Observable<AdGroupsResponse> requestGetAdGroupsObservable() {
        // Same caching as the version check: ads are fetched once, and a failure yields no items
        // rather than an error.
        return mAdGroupsResponse != null ? Observable.just(mAdGroupsResponse) :
                ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>() {
                    @Override
                    public Observable<AdGroupsResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                });
    }

    private void resetAds() {
        personalTopAdsView.setVisibility(View.GONE);
        personalBottomAdsView.setVisibility(View.GONE);

        hideHomeMarqueeAds();
        hideHomeTopAds();
    }

    private void showUpdateSpecDialog(VersionResponse.Version data) {
        DialogFragmentCheckVersion dialogFragmentCheckVersion = DialogFragmentCheckVersion.instance(data);
        // show() can throw once the activity state is saved; the fallback commits with state loss,
        // and nothing is shown if the activity is finishing.
        try {
            dialogFragmentCheckVersion.show(getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception e) {
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction().add(dialogFragmentCheckVersion, "DialogFragmentCheckVersion").commitAllowingStateLoss();
            }
        }
    }

    private void refreshAdsDisplay() {
        // Everything is hidden first, then shown again only where ads exist and the user has not
        // closed them.
        resetAds();
        if (!ListUtil.isEmpty(mPersonalTopAds) && !personalTopAdsClosed) {
            showPersonalTopAds(mPersonalTopAds);
        }

        if (!ListUtil.isEmpty(mPersonalBottomAds) && !personalBottomAdsClosed) {
            showPersonalBottomAds(mPersonalBottomAds);
        }

        // Home top and marquee ads show only in bike mode and only with a network connection.
        if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
            if (!ListUtil.isEmpty(mHomeMarqueeAds) && NetworkUtils.isConnected(getContext())) {
                showHomeMarqueeAds();
            }

            if (!ListUtil.isEmpty(mHomeTopAds) && !homeTopAdsClosed && NetworkUtils.isConnected(getContext())) {
                showHomeTopAds();
            }

        }


        // Pop ads are held back while an update is pending, so they never stack on top of the
        // update dialog.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed && !hasNewVersion()) {
            showHomePopAdsIfNecessary();
        }

    }

    private boolean hasNewVersion() {
        // Any version code other than "2.7.0" counts as new, including a lower one, so the server
        // code must match this string exactly to suppress the update dialog.
        return mVersionResponse != null && mVersionResponse.data != null && !"2.7.0".equals(mVersionResponse.data.code);
    }

    private void refreshHomeMiddleAds(@Nullable Order.Item order) {
        hideHomeMiddleAds();
        // Middle ads show only while an order is pending or confirmed; a null order hides them.
        if (!ListUtil.isEmpty(mHomeMiddleAds) && !homeMiddleAdsClosed && order != null && (OrderStatus.Pending.equals(order.status) || OrderStatus.Confirmed.equals(order.status))) {
            showHomeMiddleAds();
        }
    }

    // region 租车

    private void refreshQrLockHangTag(Order.Item order, Bike bike) {
        // The tag shows only for a confirmed order on an unlocked bike whose kind is 1; the image
        // and help dialog depend on whether the order is for a single bike.
        if (order != null && OrderStatus.Confirmed.equals(order.status) && bike != null && !bike.isLocked && bike.kind == 1) {
            btnQrLockHangTag.setVisibility(View.VISIBLE);

            if (BikeManager.orderIsSingleBike(order)) {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_ruhehuanche);
                btnQrLockHangTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_return_bike, getString(R.string.P0_4_D2_3), null);
                    }
                });
            } else {
                btnQrLockHangTag.setImageResource(R.drawable.hang_tag_linshiguansuo);
                btnQrLockHangTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_temp_lock, getString(R.string.P0_4_D2_3), null);
                    }
                });
            }
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = true;
        } else {
            btnQrLockHangTag.setVisibility(View.GONE);
            adjustMapAreaWhenShowHangTag();
            qrLockHangTagVisible = false;
        }
    }

    private void refreshBikeStations(@Nullable Order.Item order, Bike bike) {
        // Stations show only while a confirmed order's bike is unlocked.
        boolean showBikeStations = order != null && bike != null && OrderStatus.Confirmed.equals(order.status) && !bike.isLocked;

        if (mNearestBikeStationMarkerIntro != null) {
            mNearestBikeStationMarkerIntro.setVisible(showBikeStations);
        }

        if (mAMapEventListener != null) {
            hideStationInfoMarker();
        }

        // Clearing the last location forces the runnable to do a full refresh.
        // removeCallbacksAndMessages(null) drops every pending post on this handler, so at most
        // one refresh loop runs.
        refreshBikeStationsRunnable.lastRefreshLocation = null;
        mBikeStationHandler.removeCallbacksAndMessages(null);
        if (showBikeStations) {
            mBikeStationHandler.post(refreshBikeStationsRunnable);
        }

        ivMapRecommendedBikeStation.setVisibility(showBikeStations ? View.VISIBLE : View.INVISIBLE);

        DebugLog.v("showBikeStations = " + showBikeStations + ", mIsBikeStationsVisible = " + mIsBikeStationsVisible);
        // The map is re-centred only when stations go from hidden to shown and a location is
        // known. The view may not be measured yet, so this waits for the next layout pass.
        if (showBikeStations && !mIsBikeStationsVisible && mMyLocationPoint != null) {
            //节点未计算完成，使用监听获取宽度
            mTopUseBikeView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself first so the re-centre runs only once.
                            mTopUseBikeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            adjustedCenterPosition(true);
                        }
                    });
        }
        // Updated last, so the check above compares against the previous state.
        mIsBikeStationsVisible = showBikeStations;
    }

    private void configNearestBikeStationIntroMarker(LatLng latLng, boolean visible) {
    }

    private void configNearestBikeIntroMarker(LatLng latLng){
    }

    private void adjustedCenterPosition(boolean isSmaller) {
    }

    /**
     * 配置骑行状态下的当前位置
     * 标记标签提示等
     */
    private void configRidingMarkerTips(LatLng latLng) {
        // Nothing happens until both a location and the location marker exist.
        if (latLng == null || mMyLocationMarker == null) {
            return;
        }

        // The out-of-area info window shows only when isBtBikeRiding() and isBikeRiding() are both
        // true and the rider is outside the ride area; in every other case it is hidden.
        if (!isBtBikeRiding()) {
            hideOutOfAreaInfoWindow();
        } else {
            if (!isBikeRiding()) {
                hideOutOfAreaInfoWindow();
            } else {
                boolean isOutOfBound = isOutOfRideArea();
                if (!isOutOfBound) {
                    hideOutOfAreaInfoWindow();
                } else {
                    // Already shown, so it is not shown again on each location update.
                    if (mMyLocationMarker.isInfoWindowShown()) {
                        return;
                    } else {
                        mMyLocationMarker.showInfoWindow();
                    }

                }
            }

        }
    }

    // endregion


    // endregion
}
