package com.renladex.bike.ui;

import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.dialog.BottomDialogFragment;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomeAroundBike;
import com.renladex.bike.ui.home.HomeTopPopWindow;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.AMapGestureListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.route.RouteSearch;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import hollowsoft.slidingdrawer.SlidingDrawer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import rx.functions.Action1;

public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {

    private float AROUND_BIKE_DISTANCE = 10.0f;//m

    private static MainActivity instance;
    @Nullable
    public LatLngAddress mMyLocationPoint;
    private boolean followingMode = false;

    private Marker mMyLocationMarker;
    private Marker mStationInfoMarker;

    @BindView(R.id.vsdStationTipDrawer)
    SlidingDrawer mStationTipDrawer;
    @BindView(R.id.home_top)
    public HomeTopPopWindow mTopUseBikeView;

    @BindView(R.id.btnAroundBike)
    TextView mTVAroundBike;

    @BindView(R.id.aroundBike)
    HomeAroundBike mAroundBike;
    private List<HomeAroundBike.AroundBikeInfo> mAroundBikeList;

    @BindView(R.id.btnMustRead)
    ViewGroup mBtnMustRead;
    @BindView(R.id.tvMustRead)
    TextView mTVMustRead;
    private MustReadCountDownTimer mMustReadTimer;

    private Marker mOrderedBikeMarker;

    private void initAroundBike() {
        mAroundBike.setOnItemClick(v -> onClickAroundBikeItem(v));
        mTVAroundBike.setOnClickListener(v -> showAroundBikes());
    }

    private void enableAroundBikeVisible(boolean enableAroundBike, boolean showAroundItems) {
        mTVAroundBike.setVisibility(enableAroundBike ? View.VISIBLE : View.GONE);
        mAroundBike.setVisibility(showAroundItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Around bikes are offered only when the current bike has kind 2, there is no pending order,
     * bikes are loaded and the user's location is known. Otherwise both the button and the list
     * are hidden.
     */
    private void checkAroundBike(Bike mCurBike) {
        if (mCurBike == null ) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mCurBike.kind!=2){
            enableAroundBikeVisible(false, false);
            return;
        }
        if (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Pending) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (ListUtil.isEmpty(mBikes)) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
            enableAroundBikeVisible(false, false);
            return;
        }
        if (mAroundBikeList == null) {
            mAroundBikeList = new ArrayList<>();
        }
        // The list is rebuilt on every call, so it never keeps bikes from an earlier check.
        mAroundBikeList.clear();

        LatLng curLatLng = new LatLng(mCurBike.latitude, mCurBike.longitude);
        for (Bike bike : mBikes) {
            if (bike == null)
                continue;
            if (TextUtils.isEmpty(bike.id))
                continue;
            if (bike.kind!=2){
                continue;
            }
            // The current bike is skipped by id, so it never appears as its own neighbour.
            if (bike.id.equals(mCurBike.id))
                continue;
            float bikeDistance = AMapUtils.calculateLineDistance(curLatLng, new LatLng(bike.latitude, bike.longitude));
            // The limit is strict: a bike exactly 10 m away is left out. The distance to the user
            // is also stored for each kept bike.
            if (bikeDistance >= AROUND_BIKE_DISTANCE)
                continue;
            float myLocationDistance = AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), new LatLng(bike.latitude, bike.longitude));
            mAroundBikeList.add(new HomeAroundBike.AroundBikeInfo(bike, bikeDistance, myLocationDistance));
        }
        if (ListUtil.isEmpty(mAroundBikeList)) {
            enableAroundBikeVisible(false, false);
            return;
        }
        // Sorts by battery level, highest first (B minus A). Pairs with a null entry or null bike
        // compare as equal, so those stay where they are relative to their neighbours.
        Collections.sort(mAroundBikeList, (aroundBikeA, aroundBikeB) -> {
            if (aroundBikeA==null||aroundBikeB==null||aroundBikeA.bike==null||aroundBikeB.bike==null)
                return 0;
            return aroundBikeB.bike.powerBattery - aroundBikeA.bike.powerBattery;
        });
        // The button is shown but the list stays collapsed until the user taps the button.
        enableAroundBikeVisible(true, false);
        mAroundBike.updateItems(mAroundBikeList, 6);
    }

    private void showAroundBikes() {
        if (ListUtil.isEmpty(mAroundBikeList))
            return;
        enableAroundBikeVisible(true, true);
    }

    private void onClickAroundBikeItem(View view) {
        if (view == null || view.getTag() == null)
            return;
        HomeAroundBike.AroundBikeInfo aroundBikeInfo = (HomeAroundBike.AroundBikeInfo) view.getTag();
        if (aroundBikeInfo == null || aroundBikeInfo.bike == null)
            return;
        enableAroundBikeVisible(false, false);
        mTopUseBikeView.dismiss();

        // A bike from the list with no matching map marker is ignored after the list and top view
        // are dismissed.
        if (ListUtil.isEmpty(mBikeMarkers))
            return;

        Marker clickMarker = null;
        for (Marker marker : mBikeMarkers) {
            if (marker == null)
                continue;
            Bike bike = (Bike) marker.getObject();
            if (bike == null)
                continue;
            if (TextUtils.isEmpty(bike.id))
                continue;
            if (bike.id.equals(aroundBikeInfo.bike.id)) {
                clickMarker = marker;
                break;
            }
        }
        if (clickMarker == null)
            return;
        // Goes through the same path as tapping the bike's marker on the map, so both selections
        // behave the same.
        mAMapEventListener.onMarkerClick(clickMarker);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventX = (int) ev.getRawX();
        int eventY = (int) ev.getRawY();
        boolean ret = true;
        // click outside
        if (mAroundBike.getVisibility() == View.VISIBLE && !isTouchPointInView(mAroundBike, eventX, eventY)) {
            enableAroundBikeVisible(true, false);
        } else {
            ret = super.dispatchTouchEvent(ev);
        }
        return ret;
    }

    private boolean isTouchPointInView(View view, int x, int y) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + view.getMeasuredWidth();
            int bottom = top + view.getMeasuredHeight();
            // Bounds are inclusive on all four sides and use raw screen coordinates to match
            // getRawX/getRawY. A null view counts as outside.
            if (y >= top && y <= bottom && x >= left && x <= right) {
                return true;
            }
        }
        return false;
    }

    private void requestPostFeedback(List<FeedbakRequest.FeedBackRequestItem> requestModels) {
        showLoadingDialog(getContext());
        FeedbakRequest feedbakRequest = FeedbakRequest.instance(requestModels.toArray(new FeedbakRequest.FeedBackRequestItem[requestModels.size()]));
        // On success the report countdown ends and the screen refreshes. The loading dialog is
        // dismissed on both success and error.
        ApiClient.feedback(getContext().toString(), feedbakRequest)
                .subscribe(new Action1<ResponseModel>() {
                               @Override
                               public void call(ResponseModel responseModel) {
                                   dismisLoading();
                                   DebugLog.i("report failure to finish order");
                                   mTopUseBikeView.endReportCountDown();
                                   refresh();
                               }
                           }
                        ,
                        new ErrorCodeAction(getContext()) {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        });
    }

    private boolean isBtnMustReadExpanded = true;

    private void initMustRead() {
        // throttleFirst keeps the first click in each 600 ms window and drops the rest. This stops
        // a double tap from expanding the button and then opening the dialog.
        RxView.clicks(mBtnMustRead).throttleFirst(600, TimeUnit.MILLISECONDS).subscribe(aVoid -> onClickMustRead());
        startMustReadTimer();
    }

    /**
     * The first tap on a collapsed button only expands it. The dialog opens only from the expanded
     * state.
     */
    private void onClickMustRead() {
        if (!isBtnMustReadExpanded) {
            expandBtnMustRead();
            return;
        }
        BottomDialogFragment.instance(true).show(getSupportFragmentManager(), "BottomDialogFragment");
        return;
    }

    /**
     * When already expanded, this only restarts the 10 second auto-collapse countdown.
     */
    private void expandBtnMustRead() {
        if (isBtnMustReadExpanded) {
            startMustReadTimer();
        } else {
            Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_must_read_right_to_left);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtnMustRead.clearAnimation();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = 0;
                    mBtnMustRead.setLayoutParams(lp);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // fillAfter holds the end frame until onAnimationEnd clears the animation and applies
            // the same position as a real margin. Without it the button would snap back for a
            // frame.
            anim.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(anim);
            mTVMustRead.setVisibility(View.VISIBLE);
            isBtnMustReadExpanded = true;
            startMustReadTimer();
        }
    }

    private void collapseBtnMustRead() {
        if (isBtnMustReadExpanded) {
            Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.btn_must_read_left_to_right);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBtnMustRead.clearAnimation();
                    int btnWidth = mBtnMustRead.getWidth();
                    // The button is pushed partly off screen by 65% of its width; a 200 px button
                    // gets a right margin of -130. If the width is not known yet (0 or less), -66
                    // dp is used instead.
                    int fixMargin = btnWidth <= 0 ? DimenUtil.dpToPx(MainActivity.this.getContext(), -66f) : (int) (-btnWidth * 0.65);

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mBtnMustRead.getLayoutParams();
                    lp.rightMargin = fixMargin;
                    mBtnMustRead.setLayoutParams(lp);
                    mTVMustRead.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            anim.setFillAfter(true);
            mBtnMustRead.clearAnimation();
            mBtnMustRead.startAnimation(anim);
            // The flag changes now, not when the animation ends. A second collapse during the
            // animation is therefore a no-op, and a click during it already sees the collapsed
            // state.
            isBtnMustReadExpanded = false;
            stopMustReadTimer();
        }
    }

    private void startMustReadTimer() {
        // The running timer is cancelled first, so only one countdown exists and a restart gives a
        // full 10 seconds.
        stopMustReadTimer();
        // Counts down 10 s in 1 s ticks. The ticks are only logged; only onFinish acts, by
        // collapsing the button.
        mMustReadTimer = new MustReadCountDownTimer(10000L, 1000L);
        mMustReadTimer.start();
    }

    private void stopMustReadTimer() {
        if (mMustReadTimer != null) {
            mMustReadTimer.cancel();
            mMustReadTimer = null;
        }
    }

    private final class MustReadCountDownTimer extends CountDownTimer {

        public MustReadCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int cnt = (int) (millisUntilFinished / 1000);
            DebugLog.i("MustReadCountDownTimer onTick " + cnt);
        }

        @Override
        public void onFinish() {
            DebugLog.i("MustReadCountDownTimer tick finish");
            collapseBtnMustRead();
        }
    }

    interface IRequestStationsListener {
        void onFinish();
    }

    private List<Bike> mBikes = new ArrayList<>();
    private List<Marker> mBikeMarkers = new ArrayList<>();


    private class RefreshBikeStationsRunnable implements Runnable {
        private static final int MIN_DISTANCE = 20;
        private static final int REFRESH_INTERVAL_MILLIS = 5000;//5 seconds
        LatLng lastRefreshLocation;//last refresh location

        /**
         * Every path reposts this runnable after 5 seconds, so it keeps polling until its
         * callbacks are removed from mBikeStationHandler. Stations are fetched only when a
         * location is known, following mode is on, and the location has moved at least
         * MIN_DISTANCE metres since the last fetch.
         */
        @Override
        public void run() {
            if (mMyLocationPoint == null || mMyLocationPoint.getLatLng() == null) {
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }

            // calculateLineDistance returns metres, matching MIN_DISTANCE.
            if (lastRefreshLocation != null && AMapUtils.calculateLineDistance(mMyLocationPoint.getLatLng(), lastRefreshLocation) < MIN_DISTANCE) {
                DebugLog.v("定位点移动距离小于20米, 不刷新停车位...");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            if (!followingMode) {
                DebugLog.i("非跟随模式，不刷新停车点");
                mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
                return;
            }
            DebugLog.v("刷新停车位...");
            // The location is saved only when a fetch happens. Small moves that are skipped
            // therefore add up until they reach 20 m from the last fetched point.
            lastRefreshLocation = mMyLocationPoint.getLatLng();
            requestGetBikeStations(false, mMyLocationPoint.getLatLng(), false, null);
            mBikeStationHandler.postDelayed(this, REFRESH_INTERVAL_MILLIS);
        }
    }

    private List<Marker> mBikeStationMarkers = new ArrayList<>();
    private Handler mBikeStationHandler = new Handler();
    private AMap mMap;
    private AMapEventListener mAMapEventListener = new AMapEventListener();

    final class AMapEventListener implements AMap.OnMarkerClickListener, AMap.OnMarkerDragListener, AMap.OnCameraChangeListener,
            AMap.OnMapClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener,
            RouteSearch.OnRouteSearchListener, AMapGestureListener {
        private CameraPosition lastCameraPosition;

        private AMapEventListener() {
        }

        @Override
        public void onMapClick(LatLng latLng) {
            if (BikeManager.getInstance().bikeWithoutOrder()) {
                mTopUseBikeView.dismiss();
            }
            hideStationInfoMarker();
        }

        private View mRideAreaInfoView;
        private Bike previousClickedBike;

        @Override
        public boolean onMarkerClick(Marker marker) {

            // Returning true consumes the click and stops the map's default marker handling. The
            // ordered bike is checked before the list of bike markers. The own-location and
            // station-info markers are consumed with no action. Any other marker returns false and
            // gets the default handling.
            if (marker.equals(mOrderedBikeMarker) || mBikeMarkers.contains(marker)) {// user clicked a valid bike marker...
                onBikeMarkerClicked(marker);
                return true;
            } else if (!ListUtil.isEmpty(mBikeStationMarkers) && mBikeStationMarkers.contains(marker)) {
                onBikeStationMarkerClicked(marker);
                return true;
            } else if (marker.equals(mMyLocationMarker) || marker.equals(mStationInfoMarker)) {
                return true;
            }
            return false;
        }

        private void onBikeStationMarkerClicked(Marker marker) {
            BikeStation pos = (BikeStation) marker.getObject();
            // Leaving following mode stops the periodic runnable from reloading stations while the
            // user looks at the one they clicked.
            followingMode = false;
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 17));
            if (mTopCheckType == EnmTopCheckType.ENM_STATION && mStationTipDrawer.isOpened()) {
                mStationTipDrawer.close();
            }
            // The old info marker is hidden before the new one is shown, so at most one station
            // info marker is visible.
            hideStationInfoMarker();
            showStationInfoMarker(marker);
        }

    }

    enum EnmTopCheckType {
        ENM_BIKE, ENM_STATION
    }

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    static void handleLockFailure(MainActivity activity, Order.Item order, Bike bike, Throwable throwable) {
        // The loading dialog is always dismissed. Only ServiceThrowable codes 4701, 4703, 47011
        // and 47031 show a dialog; every other failure ends here silently.
        DialogUtil.dismisLoading();
        if (throwable instanceof ServiceThrowable) {
            int responseCode = ((ServiceThrowable) throwable).getCode();
            // Codes 4701/4703 and 47011 show the same dialog, and both OK buttons retry the
            // Bluetooth lock with forcing set to true.
            if (4701 == responseCode || 4703 == responseCode) {//无站点
                CommonDialog.Params params = CommonDialog.paramsBuilder(activity.getContext())
                        .setCancelable(true)
                        .setTitle(R.string.dialog_title_no_bike_station)
                        .setMessage(R.string.dialog_message_no_bike_station)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.lock_now, view -> lockBikeForcedFromCommonDialog(activity, order, bike, view))
                        .build();
                CommonDialog.show(activity.getContext(), params);
            } else if (47031 == responseCode) {//需要支付搬车费
                String portageStr = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount);
                String portageMessage = String.format(activity.getString(R.string.no_bike_station_need_pay), AppSettings.getInstance().getAppSettings().currency.customFormatting + portageStr);
                String phone = AppSettings.getInstance().getAppSettings().tel;
                NoStationDialog.Params params = NoStationDialog.paramsBuilder(activity.getContext())
                        .setCancelable(false)
                        .setShowClose(true)
                        .setTitle(R.string.toast_no_nearby_station)
                        .setMessage(portageMessage)
                        .setCallService(R.string.no_bike_station_call_service)
                        .setPhoneNumber(phone, view -> callServiceFromDialog(activity, view))
                        .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                        .setPortageTitle(activity.getString(R.string.no_bike_station_portage_title))
                        .setPortageWarning(activity.getString(R.string.no_bike_station_portage_warning))
                        .setPortage(AppSettings.getInstance().getAppSettings().currency.customFormatting, portageStr)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.no_bike_station_pay_portage, view -> openPortagePayFromDialog(activity, view))
                        .build();
                NoStationDialog.show(activity.getContext(), params);
            } else if (47011 == responseCode) {
                CommonDialog.Params params = CommonDialog.paramsBuilder(activity.getContext())
                        .setCancelable(true)
                        .setTitle(R.string.dialog_title_no_bike_station)
                        .setMessage(R.string.dialog_message_no_bike_station)
                        .setCancelButton(R.string.cancel, null)
                        .setOkButton(R.string.lock_now, view -> lockBikeForcedFromNoStation(activity, order, bike, view))
                        .build();
                CommonDialog.show(activity.getContext(), params);
            }
        }
    }

    static void lockBikeForcedFromCommonDialog(MainActivity activity, Order.Item order, Bike bike, View view) {
        activity.lockBluetoothBike(order, bike, true);
    }

    static void lockBikeForcedFromNoStation(MainActivity activity, Order.Item order, Bike bike, View view) {
        activity.lockBluetoothBike(order, bike, true);
    }

    static void openPortagePayFromDialog(MainActivity activity, View view) {
        PortagePayActivity.launchFrom(activity);
    }

    static void callServiceFromDialog(MainActivity activity, View v) {
        Util.callServiceTel(activity.getContext());
    }

    static void postFeedbackItems(MainActivity activity, List<FeedbakRequest.FeedBackRequestItem> items) {
        activity.requestPostFeedback(items);
    }

}
