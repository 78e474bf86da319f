package com.renladex.bike.ui;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.RefreshRideAreaEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.overlay.WalkRouteOverlay;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.model.response.RentalBillingRules;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.DrawerStepView;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NumericUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import java.util.ArrayList;
import rx.functions.Action1;

/**
 * This is the home map screen. It reacts to order, push, location and ride-area events, and gates
 * the unlock buttons by the user's account state.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {


    /**
     * This is the delay in ms before the city-to-detail zoom. It returns to 0 once that zoom runs.
     */
    private int showMyLocationDelay = 0;
    /**
     * allow app zoom to my location when City position finished
     */
    private boolean mHasCityShow = false;
    /**
     * allow app zoom to my location when my location first refresh.
     */
    private boolean mHasSuccessfulPosition = false;
    /**
     * if activity is tracking bike ride, following: activity will following
     * when location changed.
     */
    private boolean followingMode = false;
    private boolean actionByUser = false;
    private boolean refreshRideArea = false;
    private boolean homePopAdsClosed;
    private boolean btnMapTopVisibleWhenAtBike = false;
    private boolean topUseBikeViewClosed;
    private ArrayList<Ads> mHomePopAds;

    private AMap mMap;
    private AMapSensorEventHelper mSensorHelper;
    private Marker mNearestBikeMarkerIntro;
    private Marker mMyLocationMarker;
    private WalkRouteOverlay walkRouteOverlay;

    private RentalBillingRules rentaBillingRules;

    @Nullable
    public LatLngAddress mMyLocationPoint;
    /** start position for ride bike. */
    @Nullable
    public LatLngAddress mWalkStartPoint;
    private Handler mBikeStationHandler = new Handler();
    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;
    private LockButtonControllerImpl mLockButtonController;

    @BindView(R.id.view_switcher_btn_map_top) ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top) TextView btnMapTop;
    @BindView(R.id.btn_map_top_hang_tag) ImageView btnMapTopHangTag;
    @BindView(R.id.home_top) public HomeTopPopWindow mTopUseBikeView;
    @BindView(R.id.main_drawer_layout_drawer) ViewGroup leftDrawer;
    @BindView(R.id.stepview) DrawerStepView stepView;
    private ViewGroup userStatusContainer;
    private TextView myLiandou;
    private TextView myCredit;
    private TextView myRideTicket;
    private TextView totalKm;
    private TextView burnedKcal;
    private TextView tvSeasonTick;
    private TextView tvSeasonCountDown;
    @BindView(R.id.avatar) SimpleDraweeView avatar;

    public void onEvent(OrderStateEvent event) {
        final Order.Item order = event.order;

        final Bike bike = event.bike;

        // A completed order stops following and opens the finish screen after 500 ms. The dialog
        // check runs when the delay ends, so a finish dialog shown in the meantime still prevents
        // the launch.
        if (event.order.status == OrderStatus.Completed) {
            mTopUseBikeView.reset();
            mTopUseBikeView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mTopUseBikeView.bikeikeFinishDialogIsShowing())
                    BikeFinishActivity.launchForm(MainActivity.this, event.order.id + "");
                }
            }, 500);
            followingMode = false;
        } else {
            BikeManager.getInstance()
                    .setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, order.billingCode));

            selectTab(order.billingCode);
            mTopUseBikeView.startBike();
            // Following is only turned on while a bike is actually being ridden.
            followingMode = isBikeRiding();
            actionByUser = false;
            topUseBikeViewClosed = false;
        }
        // The out-of-area info window is hidden for every status except Confirmed.
        if (event.order.status != OrderStatus.Confirmed) {
            hideOutOfAreaInfoWindow();
        }
        refreshOrderAndBikeDisplay(order, bike);
        setUnlockButtonVisibilityByState(order, bike);
        // refresh home middle ads
        refreshHomeMiddleAds(order);
        refreshQrLockHangTag(order, bike);
        refreshBikeStations(order, bike);

    }

    public void onEvent(OrderPushEvent event) {
        OrderPush.Data data = event.getOrderPushData();
        DebugLog.v("OrderStateEvent received:\n" + "order id: " + data.id + ", status = " + data.status);
        // Pushes are handled only for the current order. An id that does not parse becomes -1. The
        // order and bike are then fetched again rather than taken from the push.
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().id == NumericUtil.parseIntFromString(data.id, -1)) {
            if (data.status == OrderStatus.Confirmed) {
                followingMode = isBikeRiding();
                actionByUser = false;
            } else {
                followingMode = false;
            }
            requestOrderAndBike(data.id);
        }
    }

    public void onEvent(AMapLocationChangedEvent event) {
        AMapLocation aMapLocation = event.aMapLocation;
        // An error code of 0 is the location SDK's success value. Failed fixes are ignored.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // The name given here is what the start-point check below compares against.
            mMyLocationPoint = LatLngAddress.newInstance(latLng, aMapLocation.getAddress(), getString(R.string.mylocation));

            configMyLocationCircle(latLng, aMapLocation.getAccuracy());
            configMyLocationMarker(latLng);
            configRidingMarkerTips(latLng);
            // The marker is handed to the sensor helper after it is configured, so the helper gets
            // the current instance.
            mSensorHelper.setCurrentMarker(mMyLocationMarker);

            // Following moves the camera on each fix at zoom 18. Once a RefreshRideAreaEvent has
            // set refreshRideArea, following no longer moves the camera, so the ride-area view is
            // kept.
            if (followingMode && !refreshRideArea) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18.0F));
            }

            // A start point is taken over only when no walk route is drawn yet and the start is
            // unset or is itself a "my location" point. The check matches on the display name set
            // just above. A start the user picked elsewhere keeps its own name and is not
            // replaced.
            boolean needDrawRouteMapForTheFirstTime = walkRouteOverlay == null &&
                    (mWalkStartPoint == null || getString(R.string
                            .mylocation).equals(mWalkStartPoint.getName()));
            if (needDrawRouteMapForTheFirstTime) {
                mWalkStartPoint = mMyLocationPoint;
                if (mNearestBikeMarkerIntro != null) {
                    configNearestBikeIntroMarker(mNearestBikeMarkerIntro.getPosition());
                }
            }

            // This zooms in from the city view once a fix arrives, after showMyLocationDelay ms.
            // The flag is cleared only inside the runnable, so every fix that arrives before it
            // runs posts one more animation.
            if (mHasCityShow) {
                mBikeStationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.i("+++++++++++++++++++++++ animate to detail position");
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                        showMyLocationDelay = 0;
                        mHasCityShow = false;
                    }
                }, showMyLocationDelay);
            }

            // The first successful fix zooms to 17 only when the delayed city zoom above is not
            // going to do it.
            if (!mHasSuccessfulPosition) {
                //首次定位成功
                mHasSuccessfulPosition = true;
                if (!mHasCityShow) {
                    DebugLog.i("animate camera 2");
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17.0F));
                }
            }
        }
    }

    public void onEvent(OnCancelVersionUpdateEvent event) {
        // Home pop ads are shown only after the version update is cancelled, and only if ads were
        // loaded and not already closed.
        if (!ListUtil.isEmpty(mHomePopAds) && !homePopAdsClosed) { // show home ads
            showHomePopAdsIfNecessary();
        }
    }

    public void onEvent(RefreshRideAreaEvent event) {
        // The flag is set before refreshing, so location-follow camera moves stop taking over the
        // map.
        refreshRideArea = true;
        refreshRideArea(event.showAllArea);
    }

    public void onEvent(final LoadBikeIconFinishEvent event) {
        // Marker icons are changed on the UI thread, whatever thread the event arrives on.
        runOnUiThread(() -> {
            refreshAllBikeMarkerIcon("bike icon manager");
        });
    }

    public void selectTab(String code, boolean justUi) {
        BikeManager.getInstance()
                .setCurRentalBillingRule(RentalBillingRules.getRentalBillingRule(rentaBillingRules.items, code));
    }

    public void selectTab(String code) {
        selectTab(code, false);
    }

    private void requestOrderAndBike(final String orderId) {
        showLoadingDialog(getContext());
        BikeManager.getInstance()
                .requestOrderAndBike(orderId)
                .subscribe(new Action1<Pair<Bike, Order.Item>>() {
                    @Override
                    public void call(Pair<Bike, Order.Item> orderItemPair) {
                        dismisLoading();
                        // Track upload stops when the response has no bike or the bike is locked.
                        if (orderItemPair.first == null || orderItemPair.first.isLocked) {
                            AMapLocationService.stopUploadTrack(MainApplication.getApplication());
                        }
                    }
                }, errorAction);
    }

    @SuppressLint("SetTextI18n")
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        // The UI is reset first, so a null userInfo leaves the drawer in its reset state.
        resetUI();
        if (userInfo != null) {
            if (userInfo.seasonTicketCountDown > 0) {
                tvSeasonTick.setText(R.string.P2_0_S4_1);
                // Minutes are the countdown divided by 60, so the countdown is taken as seconds.
                // Hours and days are whole-number divisions of the minutes. For example, 9000
                // gives 150 min, 2 h and 0 days; min then becomes 30, and the hour-and-minute text
                // is shown.
                int min =  (int)Math.ceil(userInfo.seasonTicketCountDown/60);
                int hour = min/60;
                int day = hour/24;
                if (hour>0)
                    min = min%60;

                if (day>0) {
                    // Exactly one day with no remainder is shown as hours rather than as one day.
                    // For example, 86400 gives 1440 min, 24 h and 1 day, so the text is "24"
                    // hours. Once day > 0, leftover minutes are never shown. For example, 90060
                    // gives day 1 and hour%24 = 1, and the 1 minute is dropped.
                    if (1 == day && min==0 && hour%24==0) {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_hour, hour)
                        );
                    } else {
                        if (hour%24>0) {
                            tvSeasonCountDown.setText(
                                    GoBikeHtml.fromHtml(getContext(), R.string.P2_0_S4_2, day, hour%24)
                            );
                        } else {
                            tvSeasonCountDown.setText(
                                    GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_day, day)
                            );
                        }
                    }
                } else if (hour < 1) {
                    tvSeasonCountDown.setText(
                            GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_min, min)
                    );
                } else {
                    if (min == 0) {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_only_hour, hour)
                        );
                    } else {
                        tvSeasonCountDown.setText(
                                GoBikeHtml.fromHtml(getContext(), R.string.main_season_ticks_time_max_hour, hour, min)
                        );
                    }
                }
            } else {
                tvSeasonTick.setText(R.string.P2_0_S1_6);
                tvSeasonCountDown.setText(R.string.P2_0_S1_8);
            }

            ImageLoader.displayImage(avatar, userInfo.portraitUrl);

            leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.GONE);
            leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.GONE);

            TextView tvNickname  = ((TextView)leftDrawer.findViewById(R.id.tv_nickname));
            tvNickname.setVisibility(View.VISIBLE);
            tvNickname.setText(userInfo.nickName);

            // The top button starts hidden and not remembered. Each branch below that needs it
            // shows it again. The branches are checked in order: not verified, then no deposit,
            // then refund pending, then zero deposit, then no ticket or credit, then normal.
            btnMapTop.setVisibility(View.GONE);
            btnMapTopVisibleWhenAtBike = false;
            if (!userInfo.isRealNameVerified) {
                userStatusContainer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                stepView.selected(1);
                final View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                    }
                };
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                // The button is only shown on the bike tab. btnMapTopVisibleWhenAtBike keeps the
                // state for when that tab is selected again.
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(l);

                InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                    @Override
                    public boolean onIntercepted(View v) {
                        l.onClick(v);
                        return true;
                    }
                };

                // Both unlock buttons are given the same interceptor. A tap then opens
                // verification, and returning true stops the unlock.
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else if (!userInfo.hasForegiftRecord && NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                userStatusContainer.findViewById(R.id.need_authentication_container).setVisibility(View.VISIBLE);
                stepView.selected(2);
                final View.OnClickListener l = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                    }
                };
                viewSwitcherBtnMapTop.setDisplayedChild(1);
                if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                    btnMapTop.setVisibility(View.VISIBLE);
                }
                btnMapTopVisibleWhenAtBike = true;
                btnMapTop.setText(R.string.map_btn_top_real_name_not_verified);
                btnMapTop.setOnClickListener(l);

                InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                    @Override
                    public boolean onIntercepted(View v) {
                        l.onClick(v);
                        return true;
                    }
                };

                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
            } else if (UserInfo.ForegiftRefundStatus.Pending.equals(userInfo.foregiftRefundStatus)) {
                viewSwitcherBtnMapTop.setDisplayedChild(0);
                btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                btnMapTopHangTag.setOnClickListener(v -> {
                    HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                            .show(getSupportFragmentManager(), null);
                });

                // A null interceptor lets unlock taps through. The top button stays hidden in this
                // branch.
                mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null); // disable interceptor
                mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
            } else {
                if (NumericUtil.parseDoubleFromString(userInfo.foregift, 0) <= 0) {
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        btnMapTop.setVisibility(View.VISIBLE);
                    }
                    btnMapTopVisibleWhenAtBike = true;
                    btnMapTop.setText(R.string.map_btn_top_cash_deposit_zero);
                    btnMapTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CashDepositRechargeActivity.launchFrom(v.getContext());
                        }
                    });

                    InterceptOnClickListener.Interceptor interceptor = new InterceptOnClickListener.Interceptor() {
                        @Override
                        public boolean onIntercepted(View v) {
                            DialogUtil.showDialogOkCancel(
                                    getContext(),
                                    getString(R.string.dialog_title_cash_deposit_zero),
                                    getString(R.string.P1_0_D2_2),
                                    getString(R.string.P2_1_D1_3),
                                    new DialogUtil.OnOkCancelClickListener() {
                                        @Override
                                        public void onClickOk(DialogInterface dialog) {
                                            CashDepositRechargeActivity.launchFrom(getContext());

                                        }
                                    }
                            );
                            return true;
                        }
                    };

                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                } else if (!MainApplication.getApplication().getUserInfo().hasSeasonTicket() &&
                        !(NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) > 0)) { // season ticket
                    viewSwitcherBtnMapTop.setDisplayedChild(1);
                    if (mTopCheckType == EnmTopCheckType.ENM_BIKE) {
                        btnMapTop.setVisibility(View.VISIBLE);
                    }
                    btnMapTopVisibleWhenAtBike = true;
                    btnMapTop.setText(R.string.P1_0_6_S1_1);
                    btnMapTop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LiandouRechargeActivity.launchFrom(v.getContext());
                        }
                    });

                    InterceptOnClickListener.Interceptor interceptor = v -> {
                        LiandouRechargeActivity.launchFrom(v.getContext());

                        return true;
                    };
                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(interceptor);
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(interceptor);
                } else {
                    viewSwitcherBtnMapTop.setDisplayedChild(0);
                    btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_ruhekaisuo);
                    btnMapTopHangTag.setOnClickListener(v -> {
                        HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_UNLOCK_IMAGE_RESOURCES)
                                .show(getSupportFragmentManager(), null);
                    });

                    mLockButtonController.getOnUnlockBtClickListener().setInterceptor(null); // disable interceptor
                    mLockButtonController.getOnUnlockQrClickListener().setInterceptor(null);
                }

                // Ride history is filled only for users who pass the checks above the refund
                // branch and are not pending a refund.
                userStatusContainer.findViewById(R.id.biking_history_container).setVisibility(View.VISIBLE);
                // distanceRode is divided by 1000 to give km. Kcal is 62.16 per km, and 0 when
                // distance or duration is zero. For example, 5000 gives 5 km and 310.8 kcal.
                final double km = NumericUtil.parseDoubleFromString(userInfo.distanceRode, 0) / 1000;
                final double duration = NumericUtil.parseDoubleFromString(userInfo.durationRode, 0);
                double kcal = (Double.parseDouble(userInfo.distanceRode) == 0 || duration == 0) ? 0
                        : (62.16 * km);
                totalKm.setText(NumericUtil.doubleRemovedTrailZero(km));
                burnedKcal.setText(NumericUtil.doubleRemovedTrailZero(kcal));
            }

            // A positive overdraft is shown as a negative balance instead of the credit amount.
            // For example, "3.5" shows as "-3.5" followed by the unit.
            final double overdraft = NumericUtil.parseDoubleFromString(userInfo.overdraft, 0);
            myLiandou.setText((overdraft > 0 ? "-" + NumericUtil.doubleRemovedTrailZero(overdraft) : NumericUtil.doubleRemovedTrailZero(userInfo.creditAmount)) + getString(R.string.liandou));
            myCredit.setText(getString(R.string.score_unit, NumericUtil.doubleRemovedTrailZero(userInfo.creditPoint)));
            // With no coupons, the ride ticket text is left unchanged here.
            if (userInfo.couponsCount > 0) {
                myRideTicket.setText(String.format(getString(R.string.my_ride_ticket_valid), userInfo.couponsCount));
            }
        }
    }


    /**
     * This is the selected top tab. The top map button is only made visible on ENM_BIKE.
     */
    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }
}
