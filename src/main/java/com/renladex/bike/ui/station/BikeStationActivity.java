/*
 * Shows the stations passed in by the launching intent on a map, highlights one selected station,
 * and lets the rider of the current order lock a Bluetooth bike by completing a slide gesture.
 * Location events from the event bus move the rider's marker and accuracy circle. When a fix falls
 * inside the selected station's polygon, a hidden "last valid position" circle is placed there,
 * and its presence decides what the lock command carries and how the distance info window looks.
 * Choosing a station marker recolors markers, toggles polygons, recomputes distance and requests a
 * walking route. Lock errors branch into retry, forced-lock, Wi-Fi help or fine-payment dialogs,
 * and Wi-Fi state drives the tip text and the navigation bar button.
 */
package com.renladex.bike.ui.station;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cheekiat.slideview.SlideView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.event.OrderStateEvent;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.map.AMapLocationChangedEvent;
import com.renladex.bike.map.AMapSensorEventHelper;
import com.renladex.bike.map.AMapServicesClient;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.map.overlay.BikeStationWalkRouteOverlay;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.PortagePayActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.NoStationDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.navi.RouteNaviActivity;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LoadingDialogWithText;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Station data, markers and polygons sit in three LongSparseArrays keyed by the same station id,
 * so one id such as mSelectedStationId selects all three together.
 */
public class BikeStationActivity extends BaseUiActivity {

    /**
     * Intent extra keys written by launchFrom and read back in getBikeStationsFromIntent; both
     * sides must use the same strings.
     */
    private static final String INTENT_KEY_BIKE_STATIONS = "bike_stations";
    private static final String INTENT_KEY_SELECTED_INDEX = "selected_index";
    @BindView(R.id.slide_view) SlideView slideView;
    @BindView(R.id.tv_address) TextView tvAddress;
    @BindView(R.id.tv_amount) TextView tvAmount;
    /**
     * The MapView only works if every lifecycle callback is forwarded to it; onCreate, onResume,
     * onPause, onDestroy, onSaveInstanceState and onLowMemory below each do this.
     */
    @BindView(R.id.map) MapView mMapView;
    /**
     * Obtained once in setUpMap and null before that, so every marker, polygon and circle must be
     * added after setUpMap has run.
     */
    private AMap mMap;
    @BindView(R.id.ivHowToPark) ImageView mIVHowToPark;
    /**
     * Child 1 is shown while a lock request is in flight and child 0 is restored in both the
     * success and error callbacks.
     */
    @BindView(R.id.view_switcher_lock) ViewSwitcher viewSwitcherLock;
    @BindView(R.id.tvWifiTips) TextView mTVWifiTips;
    @BindView(R.id.tvNotReachTip) TextView mTVNotReachTip;

    /**
     * Created and registered in setUpMap; onResume and onPause check for null because it does not
     * exist before that call.
     */
    private AMapSensorEventHelper mSensorHelper;
    /**
     * Accuracy circle around the rider; its radius is the fix's reported accuracy in meters and it
     * is moved in place on later fixes.
     */
    private Circle mMyLocationCircle;
    /**
     * Stays null until the first successful fix, and several methods treat null as "no position
     * yet": onSlideView sends zero coordinates, calculateDistance and calculateWalkRoute do
     * nothing, and the map buttons behave differently.
     */
    private Marker mMyLocationMarker;
    /**
     * Created invisible when a fix lands inside the selected station's polygon, kept while later
     * fixes stay within its radius, removed when a fix leaves both or the selection changes. A
     * non-null value means "arrived": the lock uses its center and the info window switches to the
     * arrived style.
     */
    private Circle validLocationOffsetCircle;
    /**
     * Straight-line meters from the rider's marker to the selected station's center, written by
     * calculateDistance and read when the info window is rendered.
     */
    private float distanceToSelectedBikeStation;
    /**
     * Filled from the intent by station id; a duplicate id in the list overwrites the earlier
     * entry.
     */
    private LongSparseArray<BikeStation> mBikeStations = new LongSparseArray<>();
    /**
     * Stays at its default of 0 when the intent list is empty or the selected index is outside it.
     */
    private long mSelectedStationId;
    /**
     * Makes the first successful fix alone animate the camera and start a walking route; later
     * fixes only update markers and distance.
     */
    private boolean mHasSuccessfulPosition = false;
    /**
     * Both arrays are filled together in drawBikeStations, one entry per station id.
     */
    private LongSparseArray<Marker> mBikeStationMarkers = new LongSparseArray<>();
    private LongSparseArray<Polygon> mBikeStationPolygons = new LongSparseArray<>();
    /**
     * At most one route overlay exists; clearWalkRouteOverlay removes it from the map before a new
     * one is stored.
     */
    private BikeStationWalkRouteOverlay routeOverlay;
    private Handler mHandler = new Handler();
    /**
     * Non-null only between showWifiTips and the moment the tip is hidden or the activity is
     * destroyed.
     */
    private WifiTipsCountDown mWifiTipsCountDown;
    /**
     * One listener instance serves marker clicks, info window rendering and info window clicks.
     */
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    /**
     * Tracks the open help dialog so a second one is not stacked and so Wi-Fi events can enable or
     * disable its button.
     */
    private HelpDialogFragment mHelpDialog;

    // Debug only
    private static final boolean ENABLE_DEBUG = false;
    /**
     * Every use below checks these views for null before writing to them.
     */
    private Circle debugValidLocationOffsetCircleCenter;
    private TextView debugTextView;
    private TextView debugTextView2;

    /**
     * Opens with the first station in the list selected.
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStations) {
        launchFrom(context, bikeStations, 0);
    }

    /**
     * @param selectedIndex selected index for bike station
     */
    public static void launchFrom(Context context, ArrayList<BikeStation> bikeStations, int selectedIndex) {
        // Stations travel as a Parcelable list and the selection as a list position; the position
        // is turned into a station id only when the activity reads the intent.
        Intent intent = new Intent(context, BikeStationActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS, bikeStations);
        intent.putExtra(INTENT_KEY_SELECTED_INDEX, selectedIndex);
        context.startActivity(intent);
    }

    /**
     * Finishes at once when there is no current order. Otherwise the order of steps matters: map
     * setup, then reading and drawing stations, then selection, since selection looks up markers
     * and polygons by id. No fix exists yet, so the selection step skips distance and route.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.title_bike_stations);
        setContentView(R.layout.activity_bike_stations);
        ButterKnife.bind(this);

        // Locking needs the current order, so without one the activity finishes and none of the
        // registrations or listeners below are set up.
        if (BikeManager.getInstance().getCurOrder() == null) {
            finish();
            DebugLog.e("不应该出现到这里了还订单为空");
        } else {
            // The onEvent overloads further down receive order, location and Wi-Fi events through
            // these registrations.
            registerEventBus();
            SDKEventBus.getDefault().register(this);

            // MapView.onCreate must receive the saved state before setUpMap calls getMap.
            mMapView.onCreate(savedInstanceState);
            setUpMap(); // 设置地图属性, 侦听事件
            getBikeStationsFromIntent();
            drawBikeStations(); // 绘制车站
            // Called with the id already stored, so only the highlight branch runs and the
            // previous-selection reset is skipped.
            resetSelectedBikeStation(mSelectedStationId);
            // If the selected id is not in the map (for example an empty list), get returns null
            // and both detail fields are set to empty text.
            displayBikeStationDetails(mBikeStations.get(mSelectedStationId));
            refreshUnlockButton();

            // The right-hand button opens the Wi-Fi help dialog; its visibility follows Wi-Fi
            // state here and in the WifiStateChangedEvent handler.
            navigationBar.addRightView(getString(R.string.bike_station_location_incorrect), view -> {
                onClickLocationIncorrect();
            });
            if (!NetworkUtil.isWifiEnabled(getContext())) {
                showWifiTips();
                navigationBar.getRightView().setVisibility(View.VISIBLE);//未打开wifi 开启点击跳转wifi设置人口按钮
            } else {
                navigationBar.getRightView().setVisibility(View.GONE);
            }

            // Completing the slide starts the lock flow; the help dialog's button is the other
            // path into onSlideView.
            slideView.setOnFinishListener(new SlideView.OnFinishListener() {
                @Override
                public void onFinish() {
                    onSlideView();
                }
            });

            // The formatted fine is the currency prefix followed by the fine amount, and it stays
            // empty when app settings are not loaded.
            String formattedNotReachTip = "";
            if (AppSettings.getInstance().getAppSettings() != null) {
                formattedNotReachTip = AppSettings.getInstance().getAppSettings().currency.customFormatting
                        + NumericUtil.doubleRemovedTrailZero(NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount));
            }
            String strNotReach = String.format(getString(R.string.bike_stations_not_reach_tip), formattedNotReachTip);
            // Each span colors the first occurrence of its text in the formatted tip. An empty
            // fine string matches at index 0 and gives a zero-length span.
            int startIndUnReach = strNotReach.indexOf(formattedNotReachTip);
            String strReach = "“到达”";
            int startIndReach = strNotReach.indexOf(strReach);
            SpannableStringBuilder builderUnReach = new SpannableStringBuilder(strNotReach);
            builderUnReach.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), startIndReach, startIndReach + strReach.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builderUnReach.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.yellow_1)), startIndUnReach, startIndUnReach + formattedNotReachTip.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mTVNotReachTip.setText(builderUnReach);

            /**
             * 点击操作说明标题
             */
            mIVHowToPark.setOnClickListener(v -> {
                // Opens the parking instructions page in the in-app web view, titled with the
                // how-to-park string.
                String url = ApiClient.HOW_TO_PARK_URL;
                WebViewActivity.launchFrom(getContext(),
                        WebViewIntentExtras.newInstance(url, true, false, getString(R.string.how_to_park_title)));
            });
        }
    }

    /**
     * Picks the coordinates and station id for the lock. With no fix it sends 0, 0 and no station.
     * With a fix but no arrival circle it sends the rider's position and the id of any other
     * station whose polygon contains it, else 0. When arrived it sends the circle's center and the
     * selected id. For example, a rider inside station 42's polygon while station 17 is selected
     * gets 42 sent.
     */
    private void onSlideView() {
        if (mMyLocationMarker == null) {
            requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, 0, 0, 0);
        } else {
            // A null circle means the latest fix was not inside the selected polygon or within the
            // filter radius of the last fix that was.
            if (validLocationOffsetCircle == null) {
                LatLng myLatLng = mMyLocationMarker.getPosition();
                for (int i = 0, size = mBikeStationPolygons.size(); i < size; i++) {
                    long bikeStationId = mBikeStationPolygons.keyAt(i);
                    BikeStation bikeStation = mBikeStations.get(bikeStationId);
                    Polygon bikeStationPolygon = mBikeStationPolygons.get(bikeStationId);

                    // The selected station is skipped here; its id is sent only through the
                    // arrival-circle branch below.
                    if (bikeStationId == mSelectedStationId) continue;
                    if (bikeStationPolygon.contains(myLatLng)) {
                        requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, myLatLng.latitude, myLatLng.longitude, bikeStationId);
                        return;
                    }
                }
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, myLatLng.latitude, myLatLng.longitude, 0);
            } else {
                requestLockBluetooth(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike(), false, validLocationOffsetCircle.getCenter().latitude, validLocationOffsetCircle.getCenter().longitude, mSelectedStationId);
            }
        }
    }

    /**
     * Hides the slide control first and shows it again only when no bike is known or the bike is
     * kind 2, resetting the slider and its label.
     */
    private void refreshUnlockButton() {
        setLockButtonVisible(false);
        Order.Item curOrder = BikeManager.getInstance().getCurOrder();
        Bike curBike = BikeManager.getInstance().getCurBike();

        // kind 2: bluetooth bike
        if (curBike == null || 2 == curBike.kind) {
            setLockButtonVisible(true);
            slideView.reset();
            setSlideViewText(getString(R.string.slide_lock_bluetooth_button_single));
        }else {
            DebugLog.w("【找停车位】: 非蓝牙车");
        }
    }

    private void setLockButtonVisible(boolean visible) {
        viewSwitcherLock.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The surrounding spaces are part of the displayed label, so changing them shifts where the
     * text sits on the slider.
     */
    private void setSlideViewText(String text) {
        slideView.setSlideText("             " + text + "    ");
    }

    /**
     * Created lazily for the route calculation and reused for every later route request.
     */
    private LoadingDialogWithText loadingDialog;

    /**
     * Shows only if not already showing, so overlapping route requests do not stack dialogs.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialogWithText(getContext());
            loadingDialog.setText(R.string.loading_calculate_route);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends a lock command for the bike and reports the outcome. Anything thrown while the request
     * is being built is caught at the end, logged, and finishes the activity. Every retry from the
     * error dialogs calls this method again with the same coordinates and station id, not a newer
     * fix.
     */
    final void requestLockBluetooth(final Order.Item order, final Bike bike, final boolean isForceLockBluetooth,
                              final double latitude, final double longitude, final long bikeStationId) {
        try {
            // A null bike throws here and lands in the catch below. A non-kind-2 bike returns
            // before any UI changes.
            if (2 != bike.kind) {
                DebugLog.w("【找停车位-锁车】: 非蓝牙车");
                return;
            }

            // Read before the request so the success callback uses the billing mode at request
            // time.
            final boolean isBillingSingle = BikeManager.orderIsSingleBike(order);

            // Uses the inherited loading dialog that takes a context, which both callbacks close
            // through dismisLoading; it is separate from the route dialog kept in loadingDialog.
            showLoadingDialog(getContext());
            viewSwitcherLock.setDisplayedChild(1);
            BikeCommand.Builder builder = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                    .bikeId(bike.id).bikeCode(bike.code).billingCode(order.billingCode)
                    .isForced(isForceLockBluetooth).latitude(latitude).longitude(longitude);
            // The station id is attached only when positive; onSlideView passes 0 to mean no
            // station.
            if (bikeStationId > 0) {
                builder.stationId(bikeStationId);
            }
            ApiClient.requestPostBikeCommand(builder.build())
                    .subscribe(new Action1<BikeCommandResponse>() {
                        @Override
                        public void call(BikeCommandResponse bikeCommandResponse) {
                            // On success the UI is reset first; single-bike billing then opens the
                            // finish screen for this order id, any other mode shows a toast, and
                            // both close this activity.
                            dismisLoading();
                            viewSwitcherLock.setDisplayedChild(0);
                            slideView.reset();

                            if (isBillingSingle) {
                                BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                                finish();
                            } else {
                                ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                                finish();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismisLoading();
                            viewSwitcherLock.setDisplayedChild(0);
                            slideView.reset();

                            // A ClientThrowable shows a non-cancelable timeout dialog, but only
                            // while the activity is not finishing.
                            if (throwable instanceof ClientThrowable) {
                                if (!isFinishing()) {
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(false)
                                            .setTitle(getString(R.string.unlock_time_out))
                                            .setMessage(getString(R.string.dialog_message_time_out_no_network))
                                            .setOkButton(getString(R.string.P0_4_D2_3), null)
                                            .build();
                                    CommonDialog.show(getContext(), params);
                                }
                            } else if (throwable instanceof ServiceThrowable && 4701 == ((ServiceThrowable) throwable).getCode()) {
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setShowClose(true)
                                        .setTitle(getString(R.string.dialog_title_error_code_4701))
                                        .setMessage(throwable.getMessage())
                                        .setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestLockBluetooth(order, bike, true, latitude, longitude, bikeStationId);
                                            }
                                        })
                                        .setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (NetworkUtil.isWifiEnabled(getContext())) {
                                                    // 已打开wifi
                                                    ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                    requestLockBluetooth(order, bike, false, latitude, longitude, bikeStationId);
                                                } else {
                                                    // 展示帮助dialog
                                                    HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(),
                                                            R.drawable.dialog_help_lock_bt_after_open_wifi,
                                                            getString(R.string.wifi_already_enabled_lock_bt),
                                                            new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    requestLockBluetooth(order, bike, false, latitude, longitude, bikeStationId);
                                                                }
                                                            });
                                                }
                                            }
                                        })
                                        .build();
                                CommonDialog.show(getContext(), params);
                            } else if (throwable instanceof ServiceThrowable
                                    && (4703 == ((ServiceThrowable) throwable).getCode() || 47031 == ((ServiceThrowable) throwable).getCode())) {
                                String parkingFineAmount = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().parkingFineAmount);
                                String errorMessage = String.format(getString(R.string.no_bike_station_need_pay),
                                        AppSettings.getInstance().getAppSettings().currency.customFormatting + parkingFineAmount);

                                final String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
                                // The dialog title is the only thing that differs between the two
                                // codes.
                                final int title = (4703 == ((ServiceThrowable) throwable).getCode()) ? R.string.dialog_title_error_code_4701 : R.string.toast_no_nearby_station;
                                NoStationDialog.Params params = NoStationDialog.paramsBuilder(getContext())
                                        .setCancelable(false)
                                        .setShowClose(true)
                                        .setTitle(title)
                                        .setMessage(errorMessage)
                                        .setCallService(R.string.no_bike_station_call_service)
                                        .setPhoneNumber(phoneNumber, view -> Util.callServiceTel(getContext()))
                                        .setImageId(R.drawable.fg_no_station_dialog_ad, null)
                                        .setPortageTitle(getString(R.string.no_bike_station_portage_title))
                                        .setPortageWarning(getString(R.string.no_bike_station_portage_warning))
                                        .setPortage(AppSettings.getInstance().getAppSettings().currency.customFormatting, parkingFineAmount)
                                        .setCancelButton(R.string.no_bike_station_pay_portage, view -> PortagePayActivity.launchFrom(BikeStationActivity.this))
                                        .setOkButton(R.string.dialog_ok_error_code_4701, view -> {
                                            if (NetworkUtil.isWifiEnabled(getContext())) {
                                                // 已打开wifi
                                                ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                                requestLockBluetooth(order, bike, false, latitude, longitude, bikeStationId);
                                            } else {
                                                // 展示帮助dialog
                                                HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(),
                                                        R.drawable.dialog_help_lock_bt_after_open_wifi,
                                                        getString(R.string.wifi_already_enabled_lock_bt),
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                requestLockBluetooth(order, bike, false, latitude, longitude, bikeStationId);
                                                            }
                                                        });
                                            }
                                        })
                                        .build();
                                NoStationDialog.show(getContext(), params);
                            } else if (throwable instanceof ServiceThrowable && 47011 == ((ServiceThrowable) throwable).getCode()) {
                                CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                        .setCancelable(true)
                                        .setTitle(R.string.dialog_title_no_bike_station)
                                        .setMessage(R.string.dialog_message_no_bike_station)
                                        .setCancelButton(R.string.cancel, null)
                                        .setOkButton(R.string.lock_now, view -> requestLockBluetooth(order, bike, true, latitude, longitude, bikeStationId))
                                        .build();
                                CommonDialog.show(getContext(), params);
                            } else {
                                // Any other error only shows its message as a toast.
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(e.getMessage());
            finish();
        }
    }

    /**
     * Rebuilds the station map from the intent and turns the selected position into an id. For
     * example, ids [17, 42] with index 1 select 42. An index outside the list leaves
     * mSelectedStationId unchanged.
     */
    private void getBikeStationsFromIntent() {
        int selectedIndex = getIntent().getIntExtra(INTENT_KEY_SELECTED_INDEX, 0);
        mBikeStations.clear();
        List<BikeStation> bikeStations = getIntent().getParcelableArrayListExtra(INTENT_KEY_BIKE_STATIONS);
        if (bikeStations != null) {
            for (int i = 0; i < bikeStations.size(); i++) {
                BikeStation bikeStation = bikeStations.get(i);
                mBikeStations.put(bikeStation.id, bikeStation);
                if (selectedIndex == i) {
                    mSelectedStationId = bikeStation.id;
                }
            }
        }
    }

    /**
     * Iterates by keyAt, so stations are visited in ascending id order; every station gets a
     * marker and a hidden polygon stored under its id.
     */
    private void drawBikeStations() {
        for (int i = 0, size = mBikeStations.size(); i < size; i++) {
            BikeStation bikeStation = mBikeStations.get(mBikeStations.keyAt(i));
            Marker bikeStationMarker = createBikeStationMarker(bikeStation);
            mBikeStationMarkers.put(bikeStation.id, bikeStationMarker);
            Polygon bikeStationPolygon = createBikeStationPolygon(bikeStation);
            mBikeStationPolygons.put(bikeStation.id, bikeStationPolygon);
        }
    }

    /**
     * Places the marker at the station's gLatitude and gLongitude and attaches the station as the
     * marker's object, which lets the click handler and info window recover it.
     */
    private Marker createBikeStationMarker(BikeStation bikeStation) {
        LatLng latLng = new LatLng(bikeStation.gLatitude, bikeStation.gLongitude, false);
        MarkerOptions markerOptions = new MarkerOptions()
                .title(bikeStation.name)
                .snippet("totalSpaces = " + bikeStation.totalSpaces)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)))
                .position(latLng)
                .zIndex(1)
                .visible(true);
        Marker marker = mMap.addMarker(markerOptions);
        marker.setObject(bikeStation);
        return marker;
    }

    /**
     * Each entry of points is read as [latitude, longitude], so every entry needs at least two
     * values. The polygon starts hidden and is shown only when its station is selected.
     */
    private Polygon createBikeStationPolygon(BikeStation bikeStation) {
        List<LatLng> latLngPoints = new ArrayList<>(bikeStation.points.length);
        for (int i = 0; i < bikeStation.points.length; i++) {
            latLngPoints.add(new LatLng(bikeStation.points[i][0], bikeStation.points[i][1], false));
        }
        PolygonOptions bikeStationMarkerPolygonOptions = new PolygonOptions()
                .addAll(latLngPoints)
                .strokeColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_stroke))
                .strokeWidth(getResources().getDimensionPixelSize(R.dimen.llloginsdk_common_stroke_width))
                .fillColor(ContextCompat.getColor(getContext(), R.color.bike_station_polygon_fill))
                .visible(false);

        return mMap.addPolygon(bikeStationMarkerPolygonOptions);
    }

    /**
     * Builds the point list the same way as createBikeStationPolygon but adds nothing to the map
     * and returns nothing.
     */
    @Deprecated
    private void configSelectedBikeStationPolygon(BikeStation bikeStation) {
        List<LatLng> latLngPoints = new ArrayList<>(bikeStation.points.length);
        for (int i = 0; i < bikeStation.points.length; i++) {
            latLngPoints.add(new LatLng(bikeStation.points[i][0], bikeStation.points[i][1], false));
        }
    }

    /**
     * Does nothing without a fix. Otherwise it stores the straight-line distance in meters and
     * reopens the selected marker's info window, so getInfoContents renders the new value.
     */
    private void calculateDistance(double latitude, double longitude) {
        if (mMyLocationMarker != null) {
            distanceToSelectedBikeStation = AMapUtils.calculateLineDistance(mMyLocationMarker.getPosition(), new LatLng(latitude, longitude, false));
            // 显示信息浮窗
            mBikeStationMarkers.get(mSelectedStationId).showInfoWindow();
        }
    }

    /**
     * 重置所选择的车站，用户点击车站的时候进行调用
     */
    private void resetSelectedBikeStation(long selectedBsId) {
        // Highlights the new selection's marker and shows its polygon. If the id differs from the
        // current one, the old marker and polygon are reverted and the arrival circle is dropped,
        // because arrival was measured against the old station. Distance and route are then
        // recomputed for the new station.
        if (mBikeStationMarkers.get(selectedBsId) != null) {
            mBikeStationMarkers.get(selectedBsId).setIcon(
                    BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_selected)));
        }
        if (mBikeStationPolygons.get(selectedBsId) != null) {
            mBikeStationPolygons.get(selectedBsId).setVisible(true);
        }
        if (selectedBsId != mSelectedStationId) {
            if (mBikeStationMarkers.get(mSelectedStationId) != null) {
                mBikeStationMarkers.get(mSelectedStationId).setIcon(
                        BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal)));
            }
            if (mBikeStationPolygons.get(mSelectedStationId) != null) {
                mBikeStationPolygons.get(mSelectedStationId).setVisible(false);
            }
            removeLocationOffsetCircle();
        }

        mSelectedStationId = selectedBsId;
        BikeStation selectedBikeStation = mBikeStations.get(mSelectedStationId);
        if (selectedBikeStation != null) {
            calculateDistance(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            calculateWalkRoute(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
        }
    }

    /**
     * A null station sets both fields to empty text instead of throwing.
     */
    private void displayBikeStationDetails(@NonNull BikeStation bikeStation) {
        String address = "";
        String parkingSpaces = "";
        if (bikeStation != null) {
            address = bikeStation.name;
            parkingSpaces = String.valueOf(bikeStation.totalSpaces);
        }
        tvAddress.setText(address);
        tvAmount.setText(parkingSpaces);
    }

    /**
     * Needs a fix for the start point. The route is computed on the io scheduler and delivered on
     * the main thread. Only the first returned path is drawn, and the camera zooms to fit it.
     */
    private void calculateWalkRoute(double latitude, double longitude) {
        if (mMyLocationMarker != null) {
            // 获取起点信息
            LatLng start = mMyLocationMarker.getPosition();
            // 获取终点信息
            LatLng end = new LatLng(latitude, longitude, false);
            showLoadingDialog();
            AMapServicesClient.calculateWalkRouteObservable(start, end)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<WalkRouteResult>() {
                        @Override
                        public void call(WalkRouteResult walkRouteResult) {
                            dismissLoadingDialog();
                            clearWalkRouteOverlay();
                            // The old overlay is already cleared above, so a failed or empty
                            // result leaves no route on the map.
                            if (walkRouteResult == null || ListUtil.isEmpty(walkRouteResult.getPaths())) {
                                ToastUtil.showToast(R.string.bike_station_route_analysis_failure);
                                return;
                            }
                            final WalkPath walkPath = walkRouteResult.getPaths().get(0);
                            routeOverlay = new BikeStationWalkRouteOverlay(getContext(), mMap, walkPath,
                                    walkRouteResult.getStartPos(), walkRouteResult.getTargetPos());
                            routeOverlay.addToMap();
                            routeOverlay.zoomToSpan();

                            int dis = (int) walkPath.getDistance();
                            int dur = (int) walkPath.getDuration();

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismissLoadingDialog();
                            // Clearing here keeps a stale route from staying on the map after a
                            // failed request.
                            clearWalkRouteOverlay();
                            ToastUtil.showToast(R.string.bike_station_route_analysis_failure);
                        }
                    });
        }
    }

    private void clearWalkRouteOverlay() {
        if (routeOverlay != null) {
            routeOverlay.removeFromMap();
            routeOverlay = null;
        }
    }

    /**
     * Opens the help dialog only if none is visible. Its button clears the reference and runs the
     * lock flow. The second callback enables the button according to the current Wi-Fi state.
     */
    private void onClickLocationIncorrect() {
        if (mHelpDialog == null || !mHelpDialog.isVisible()) {
            mHelpDialog = HelpDialogFragment.showDialog(
                    getSupportFragmentManager(),
                    R.drawable.fg_open_wifi_to_locate_correct,
                    getString(R.string.bike_station_btn_i_have_opened_wifi),
                    view -> {
                        mHelpDialog = null;
                        onSlideView();
                    },
                    () -> {
                        if (mHelpDialog != null) {
                            mHelpDialog.enableButton(NetworkUtil.isWifiEnabled(getContext()));
                        }
                    });
        }
    }

    /**
     * The sensor helper is registered again here and given the current location marker, which may
     * still be null before the first fix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
            mSensorHelper.setCurrentMarker(mMyLocationMarker); // 定位雷达小图标
        }
    }

    /**
     * Unregisters the sensor and clears its marker so it does not update the map while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null); //清除定位雷达小图标
        }
    }

    /**
     * Cancelling the countdown stops its onFinish from running hideWifiTips after the activity is
     * gone. Pending handler messages are cleared for the same reason.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissLoadingDialog();
        SDKEventBus.getDefault().unregister(this);
        unregisterEventBus();
        mHandler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();

        if (mWifiTipsCountDown != null) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Sets the single-bike lock label again only when the order is confirmed, single-bike, without
     * countdown, and the bike is an unlocked kind 2 bike.
     */
    public void onEvent(@NonNull OrderStateEvent event) {
        final Order.Item order = event.order;
        final Bike bike = event.bike;
        if (order != null
                && OrderStatus.Confirmed.equals(order.status) // 计费中
                && BikeManager.orderIsSingleBike(order) // 单车模式(非摇车)
                && order.countdown <= 0 // 无倒计时
                && bike != null
                && !bike.isLocked
                && 2 == bike.kind) { // 蓝牙车
            setSlideViewText(getString(R.string.slide_lock_bluetooth_button_single));
        }
    }

    /**
     * Handles only successful fixes. It moves the accuracy circle and marker, then checks
     * containment. Inside the selected polygon, the hidden arrival circle is placed at the fix;
     * within that circle's radius it is kept; otherwise it is removed. For example, with a 10 m
     * radius, a fix 6 m outside the polygon still counts as arrived and a fix 15 m away does not.
     */
    public void onEvent(@NonNull final AMapLocationChangedEvent event) {
        final AMapLocation aMapLocation = event.aMapLocation;
        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) { // 定位成功
            final LatLng currentLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude(), false);
            configMyLocationCircle(currentLatLng, aMapLocation.getAccuracy());
            configMyLocationMarker(currentLatLng);
            mSensorHelper.setCurrentMarker(mMyLocationMarker);

            // Looked up fresh on every fix, so a change of selection is checked against the new
            // station's polygon.
            final Polygon bikeStationPolygon = mBikeStationPolygons.get(mSelectedStationId);
            if (bikeStationPolygon.contains(currentLatLng)) { // 当前位置在车站范围内
                addLocationOffsetCircle(currentLatLng);
                if (debugTextView2 != null) {
                    debugTextView2.setText("距离上次有效坐标: 0米.");
                }
            } else if (validLocationOffsetCircle != null && validLocationOffsetCircle.contains(currentLatLng)) {
                // 当前位置在上次有效坐标的范围内
                if (debugTextView2 != null) {
                    debugTextView2.setText("距离上次有效坐标: " + AMapUtils.calculateLineDistance(validLocationOffsetCircle.getCenter(), currentLatLng) + "米");
                }
            } else {
                // 无效坐标
                removeLocationOffsetCircle();
                if (debugTextView2 != null) {
                    debugTextView2.setText("没有有效的位置记录");
                }
            }

            // Distance is refreshed on every fix. The camera move to zoom 18 and the walking route
            // happen only on the first successful one.
            BikeStation selectedBikeStation = mBikeStations.get(mSelectedStationId);
            calculateDistance(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            if (!mHasSuccessfulPosition) {
                mHasSuccessfulPosition = true;
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 18));
                calculateWalkRoute(selectedBikeStation.gLatitude, selectedBikeStation.gLongitude);
            }
        }
    }

    /**
     * Only the fully disabled and fully enabled states are handled; transitional states leave the
     * button and dialog unchanged.
     */
    public void onEvent(@NonNull WifiStateChangedEvent event) {
        switch (event.wifiState) {
            case WifiManager.WIFI_STATE_DISABLED:
                navigationBar.getRightView().setVisibility(View.VISIBLE);
                if (mHelpDialog != null) {
                    mHelpDialog.enableButton(false);
                }
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                navigationBar.getRightView().setVisibility(View.GONE);
                if (mHelpDialog != null) {
                    mHelpDialog.enableButton(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With a fix the camera recenters on it; without one, the location service is started so a fix
     * can arrive through AMapLocationChangedEvent.
     */
    @OnClick(R.id.map_navi_my_ll)
    public void onClickMapMyLocation() {
        if (mMyLocationMarker != null) {
            mMap.animateCamera(CameraUpdateFactory.changeLatLng(mMyLocationMarker.getPosition()));
        } else {
            AMapLocationService.startLocation(getContext());
        }
    }

    /**
     * Launches route navigation from the rider's position to the selected station's marker;
     * nothing happens without a fix or marker. Tapping the info window also calls this.
     */
    @OnClick(R.id.map_navi_img_ll)
    public void onClickMapNaviMode() {
        if (mMyLocationMarker != null) {
            Marker bikeStationMarker = mBikeStationMarkers.get(mSelectedStationId);
            if (bikeStationMarker != null) {
                RouteNaviActivity.launchFrom(getContext(), mMyLocationMarker.getPosition(), bikeStationMarker.getPosition());
            }
        }
    }

// ----------------------------------------------------------------------------------------
// Inner helper methods
// ----------------------------------------------------------------------------------------


    private void registerEventBus() {
        // The isRegistered check makes repeated calls harmless, since EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus() {
        // Guarded the same way so unregistering is a no-op when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Runs its body once, while mMap is still null. It turns off zoom controls, rotation,
        // tilt, compass and the built-in location button, wires the shared listener, and jumps
        // without animation to the app's last known location at zoom 18 when one exists.
        if (mMap == null) {
            mMap = mMapView.getMap();
            UiSettings uiSettings = mMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setCompassEnabled(false);
            uiSettings.setGestureScaleByMapCenter(true);

            mSensorHelper = new AMapSensorEventHelper(this);
            mSensorHelper.registerSensorListener();

            mMap.setOnMarkerClickListener(mAMapEventListener);
            mMap.setInfoWindowAdapter(mAMapEventListener);
            mMap.setOnInfoWindowClickListener(mAMapEventListener);

            LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
            if (locationInfo != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude(), false), 18));
            }
        }
    }

    /**
     * 配置用户当前位置定位的精确的圆圈
     *
     * @param center 圆圈的中心点
     * @param radius 圆圈的半径
     */
    private void configMyLocationCircle(LatLng center, double radius) {
        // Reuses one circle and updates its center and radius in place instead of adding a new
        // circle on every fix.
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(center);
            mMyLocationCircle.setRadius(radius);
        } else {
            CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.argb(10, 0, 0, 180))
                    .strokeColor(Color.argb(180, 3, 145, 255))
                    .center(center)
                    .radius(radius)
                    .zIndex(0);
            mMyLocationCircle = mMap.addCircle(circleOptions);
        }
    }

    /**
     * 配置用户当前位置的定位中心点
     *
     * @param center 定位中心点
     */
    private void configMyLocationMarker(LatLng center) {
        // Reuses one marker centered on the fix. It is made non-clickable, and its object is not a
        // BikeStation, so onMarkerClick ignores it.
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(center);
        } else {
            MarkerOptions myLocationMarkerOptions = new MarkerOptions()
                    .title("My location")
                    .snippet("My location")
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_my_location)))
                    .anchor(0.5f, 0.5f)
                    .zIndex(0)
                    .position(center);
            mMyLocationMarker = mMap.addMarker(myLocationMarkerOptions);
            mMyLocationMarker.setClickable(false);
        }
    }

    /**
     * 添加上次有效的定位
     */
    private void addLocationOffsetCircle(LatLng center) {
        // The circle stays invisible and serves only for contains checks and its center. Its
        // radius is set once at creation, from parkingFilteringParameters when positive, else 10
        // meters; later fixes inside the polygon move the center but keep that radius.
        if (validLocationOffsetCircle != null) {
            validLocationOffsetCircle.setCenter(center);
            validLocationOffsetCircle.setVisible(false);
        } else {
            CircleOptions circleOptions = new CircleOptions()
                    .strokeWidth(1)
                    .fillColor(Color.parseColor("#7fffff00"))
                    .strokeColor(Color.YELLOW)
                    .center(center)
                    .radius(AppSettings.getInstance().getAppSettings().parkingFilteringParameters > 0 ?
                            AppSettings.getInstance().getAppSettings().parkingFilteringParameters : 10.0).zIndex(0)
                    .visible(false);
            validLocationOffsetCircle = mMap.addCircle(circleOptions);
        }
    }

    /**
     * 移除上一次有效的定位圆圈
     */
    private void removeLocationOffsetCircle() {
        // Removing it and nulling the field together keep "null" meaning "not arrived" for
        // onSlideView and the info window.
        if (validLocationOffsetCircle != null) {
            validLocationOffsetCircle.remove();
            validLocationOffsetCircle = null;
        }
    }

    /**
     * 显示wifi提示
     */
    private void showWifiTips() {
        // Animates the tip in and starts one countdown, which hides the tip five seconds later. A
        // second call while the countdown runs does not restart it.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_enter);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.VISIBLE);
        if (mWifiTipsCountDown == null) {
            mWifiTipsCountDown = new WifiTipsCountDown();
            mWifiTipsCountDown.start();
        }
    }

    /**
     * 隐藏wifi提示
     */
    private void hideWifiTips() {
        // Cancelling and nulling the countdown lets a later showWifiTips start a fresh one.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_dialog_exit);
        mTVWifiTips.startAnimation(animation);
        mTVWifiTips.setVisibility(View.GONE);
        if (mWifiTipsCountDown != null) {
            mWifiTipsCountDown.cancel();
            mWifiTipsCountDown = null;
        }
    }

    /**
     * Handles marker clicks, info window contents and info window clicks for station markers;
     * other markers fall back to the map's defaults.
     */
    private final class AMapEventListener implements
            AMap.OnMarkerClickListener,
            AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

        /**
         * Bike station icon click result.
         */
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Only markers carrying a BikeStation are handled, returning true. Details are shown
            // before the selection is reset, so the text updates even if route calculation fails.
            boolean result = false;
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation bikeStation = (BikeStation) marker.getObject();
                displayBikeStationDetails(bikeStation);
                resetSelectedBikeStation(bikeStation.id);
                result = true;
            }
            return result;
        }

        /**
         * Returning null keeps the map's default window frame and asks getInfoContents for the
         * inner view.
         */
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Only the selected station gets custom contents; other stations return null.
            View infoContentView = null;
            if (BikeStation.class.isInstance(marker.getObject())) {
                BikeStation bikeStation = (BikeStation) marker.getObject();
                if (bikeStation.id == mSelectedStationId) {
                    infoContentView = getLayoutInflater().inflate(R.layout.info_window_bike_station_distance, null);
                    renderDistanceInfoWindow(bikeStation, infoContentView);
                }
            }
            return infoContentView;
        }

        /**
         * Shows the distance truncated to whole meters, so 37.8 displays as 37. When arrived, it
         * switches background, hides the children and the not-reached tip. Otherwise it shows them
         * and restarts the guide animation.
         */
        private void renderDistanceInfoWindow(BikeStation bikeStation, View infoWindowView) {
            TextView tvDistance = (TextView) infoWindowView.findViewById(R.id.tv_distance);
            tvDistance.setText(String.valueOf((int) distanceToSelectedBikeStation));
            if (debugTextView != null) {
                debugTextView.setText("真实距离: " + String.valueOf(distanceToSelectedBikeStation) + "米");
            }
            if (validLocationOffsetCircle != null) {
                infoWindowView.setBackgroundResource(R.drawable.bg_bike_station_arrived);
                ViewUtil.hideAllChildrenViews((ViewGroup) infoWindowView);
                mTVNotReachTip.setVisibility(View.GONE);
            } else {
                infoWindowView.setBackgroundResource(R.drawable.bg_bike_station_distance);
                ViewUtil.showAllChildrenViews((ViewGroup) infoWindowView);
                mTVNotReachTip.setVisibility(View.VISIBLE);
                ImageView guideImageView = (ImageView) infoWindowView.findViewById(R.id.ivGuide);
                AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.bike_station_guide_drawable);
                if (animationDrawable != null) {
                    guideImageView.setImageDrawable(animationDrawable);
                    // AnimationDrawable.start has no effect while the animation is already
                    // running, so it is stopped first to restart from the first frame.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    animationDrawable.start();
                }
            }
        }

        /**
         * Tapping the selected station's info window starts navigation, the same as the navigation
         * button.
         */
        @Override
        public void onInfoWindowClick(Marker marker) {
            onClickMapNaviMode();
        }
    }

    /**
     * Five-second countdown with 500 ms ticks; the ticks do nothing and only onFinish matters.
     */
    private final class WifiTipsCountDown extends CountDownTimer {
        public WifiTipsCountDown() {
            super(5 * 1000, 500);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Hiding also cancels and clears the timer field, so showWifiTips can start a new
            // countdown later.
            hideWifiTips();
        }
    }
}
