package com.renladex.bike.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LatLngAddress;
import com.renladex.bike.map.MapViewController;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.home.HomMapMenuPopView;
import com.renladex.bike.ui.home.InterceptOnClickListener;
import com.renladex.bike.ui.home.LockButtonControllerImpl;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.NetworkUtil;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.bratarel.loginlib.util.ViewUtil;
import java.util.ArrayList;
import java.util.List;
import rx.functions.Action1;

/**
 * Main map screen. It keeps the map markers, the unlock/lock button state and the drawer in step
 * with the current order and bike held by BikeManager.
 */
public class MainActivity extends BaseActivity implements BaseRecyclerViewAdapter.RecyclerViewOnItemClickListener {
    @BindView(R.id.main_drawer_layout_drawer)
    ViewGroup leftDrawer;
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;

    private TextView myCredit;
    private TextView myLiandou;
    private TextView myRideTicket;
    private TextView tvSeasonTick; //季票
    private TextView tvSeasonCountDown;

    private ViewGroup userStatusContainer;

    @BindView(R.id.view_switcher_btn_map_top)
    ViewSwitcher viewSwitcherBtnMapTop;
    @BindView(R.id.btn_map_top_hang_tag)
    ImageView btnMapTopHangTag;
    @BindView(R.id.btn_map_top)
    TextView btnMapTop;
    private boolean btnMapTopVisibleWhenAtBike = false;
    @BindView(R.id.iv_map_refresh)
    ImageView ivMapRefresh;
    @BindView(R.id.map_refresh_container)
    ViewGroup mapRefreshContainer;

    private Marker mMyLocationMarker;
    private Marker mNearestBikeMarkerIntro;
    private Marker mWalkStartMarkerIntro;
    private Marker mWalkStartMarker;
    private Marker mWalkStartMarkerShadow;
    private Marker mOrderedBikeMarker;
    private Circle mMyLocationCircle;

    @Nullable
    public LatLngAddress mMyLocationPoint; // may be null
    @Nullable
    public LatLngAddress mWalkStartPoint;

    private AMap mMap;

    private LockButtonControllerImpl mLockButtonController;
    private AMapEventListener mAMapEventListener = new AMapEventListener();
    private HomMapMenuPopView mMenuPopView;

    private boolean mNearbyBikeVisible = true;
    private boolean mIsNearbyBikeDataDirty;
    private List<Marker> mBikeMarkers = new ArrayList<>();

    private EnmTopCheckType mTopCheckType = EnmTopCheckType.ENM_BIKE;

    private MapViewController mMapViewController;


    enum EnmTopCheckType {
        ENM_BIKE,
        ENM_STATION
    }

    /**
     * Puts the drawer and map buttons back to their signed-out look. The drawer is reset first,
     * then the map buttons.
     */
    private void resetUI() {
        resetDrawer();
        resetMapButtons();
    }

    private void resetDrawer() {
        leftDrawer.findViewById(R.id.login_or_register).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.not_login_intro).setVisibility(View.VISIBLE);
        leftDrawer.findViewById(R.id.tv_nickname).setVisibility(View.GONE);
        leftDrawer.findViewById(R.id.messagebadge).setVisibility(View.GONE);

        // Hides every user status view, so no state from a previous account stays on screen.
        ViewUtil.hideAllChildrenViews(userStatusContainer);

        ImageLoader.displayImage(avatar, null);
        myLiandou.setText("");
        myRideTicket.setText("");
        myCredit.setText("");
        tvSeasonTick.setText(R.string.P2_0_S1_6);
        tvSeasonCountDown.setText(R.string.P2_0_S1_8);
    }

    private void resetMapButtons() {
        viewSwitcherBtnMapTop.setDisplayedChild(0);
        btnMapTopHangTag.setImageResource(R.drawable.map_top_hang_tag_shiyongshuoming);
        btnMapTopHangTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES).show(getSupportFragmentManager(), null);
            }
        });
        btnMapTop.setVisibility(View.GONE);
        // Kept in step with the top button, which starts hidden after a reset.
        btnMapTopVisibleWhenAtBike = false;
        btnMapTop.setText(R.string.map_btn_top_unlogin);
        // State 3 is the same state used when there is no current bike.
        mLockButtonController.setState(3);

        // Unlock buttons send a signed-out user to sign in first.
        InterceptOnClickListener.Interceptor goSignIn = new InterceptOnClickListener.Interceptor() {
            @Override
            public boolean intercept(View v) {
                LoginLibrary.getInstance().goSignIn();
                return true;
            }
        };
        mLockButtonController.getOnUnlockBtClickListener().setInterceptor(goSignIn);
        mLockButtonController.getOnUnlockQrClickListener().setInterceptor(goSignIn);
    }

    /**
     * Derives every map overlay from the order status. With a Pending order, nearby bikes are
     * hidden, the ordered bike and the walk route show, and the start marker shows but is fixed.
     * With a Confirmed order, the start marker and refresh button are also hidden. With no order
     * but a bike, the route is drawn while the ordered marker stays hidden.
     */
    private void refreshOrderAndBikeDisplay(@Nullable Order.Item order, @Nullable Bike bike) {
        // 1.附近车辆显示
        mNearbyBikeVisible = order == null || OrderStatus.Cancelled.equals(order.status)
                || OrderStatus.Completed.equals(order.status);

        // 2.目标车显示
        boolean orderedBikeVisible = order != null && OrderStatus.Pending.equals(order.status);
        // With no order the route depends only on having a bike; with an order, only on the
        // Pending status.
        boolean walkRouteVisible = order == null ? bike != null : OrderStatus.Pending.equals(order.status);

        // 3.前往车点显示。
        boolean walkStartMarkerVisible = order == null || !OrderStatus.Confirmed.equals(order.status);
        // 4.出发点可拖动
        boolean walkStartMarkerDraggable = order == null
                || !(OrderStatus.Confirmed.equals(order.status)
                || OrderStatus.Pending.equals(order.status));
        // 5.刷新按钮显示
        boolean showRefreshButton = order == null
                || !(OrderStatus.Pending.equals(order.status)
                || OrderStatus.Confirmed.equals(order.status));
        // 6.金额异常按钮显示
        boolean showMoneyIncorrectMenuItem = (order != null
                && OrderStatus.Confirmed.equals(order.status)
                && BikeManager.orderIsSingleBike(order)
                && (bike != null && 1 == bike.kind));

        // 附近车辆是否显示。
        for (Marker marker : mBikeMarkers) {
            marker.setVisible(mNearbyBikeVisible);
        }
        if (mNearestBikeMarkerIntro != null) {
            mNearestBikeMarkerIntro.setVisible(mNearbyBikeVisible);
        }
        // Nearby bikes are requested again only when they become visible and the data was marked
        // dirty.
        if (mNearbyBikeVisible && mIsNearbyBikeDataDirty) {
            requestBikesAroundMapCenter();
            mMapViewController.requestBikesAroundMapCenter();
        }

        if (bike != null) {
            configOrderedBikeMarker(bike);
            // The marker is made or moved for any non-null bike, but shown only for a Pending
            // order.
            mOrderedBikeMarker.setVisible(orderedBikeVisible);

            if (!TextUtils.isEmpty(bike.photoUrl)) {
                mOrderedBikeMarker.showInfoWindow();
            } else {
                mOrderedBikeMarker.hideInfoWindow();
            }
        } else if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setVisible(false);
            mOrderedBikeMarker.hideInfoWindow();
        }

        // The old route is always cleared, so a route never outlives the state that drew it.
        clearWalkRouteOverlay();
        if (walkRouteVisible && mOrderedBikeMarker != null) {
            // The walk route is drawn by replaying a click on the ordered bike marker, even when
            // that marker is hidden.
            mAMapEventListener.onMarkerClick(mOrderedBikeMarker);
        }

        if (mWalkStartMarker != null) {
            mWalkStartMarker.setVisible(walkStartMarkerVisible);
            mWalkStartMarker.setDraggable(walkStartMarkerDraggable);
        }
        if (mWalkStartMarkerShadow != null) {
            mWalkStartMarkerShadow.setVisible(walkStartMarkerVisible);
        }
        if (mWalkStartMarkerIntro != null) {
            // The intro follows the draggable flag, not the visible flag, so it shows only while
            // the start point can be moved.
            mWalkStartMarkerIntro.setVisible(walkStartMarkerDraggable);
        }

        // INVISIBLE keeps the container's layout space, so nearby views do not shift.
        mapRefreshContainer.setVisibility(showRefreshButton ? View.VISIBLE : View.INVISIBLE);

        // 金额异常按钮
        if (showMoneyIncorrectMenuItem) {
            mMenuPopView.showMoneyIncorrectButton();
        } else {
            mMenuPopView.hideMoneyIncorrectButton();
        }
    }

    private void setUnlockButtonVisibilityByState() {
        setUnlockButtonVisibilityByState(BikeManager.getInstance().getCurOrder(), BikeManager.getInstance().getCurBike());
    }

    /**
     * Sets the lock button state from the order and bike. Every path except a Confirmed order also
     * refreshes the tab content. Track upload starts only for a Confirmed order and stops for
     * other statuses. When the order or the bike is null, the upload is left as it was.
     */
    private void setUnlockButtonVisibilityByState(final Order.Item order, final Bike bike) {
        if (order == null) {
            if (bike != null) {
                boolean bluetoothBike = (2 == bike.kind);
                // A kind 2 bike is treated as bluetooth and gets state 2; any other kind gets 1.
                mLockButtonController.setState(bluetoothBike ? 2 : 1);
            } else {
                mLockButtonController.setState(3);
            }
            processTabContentUI();
            return;
        }

        if (bike == null) {
            mLockButtonController.setState(3);
            processTabContentUI();
            return;
        }

        boolean isBluetoothBike = (2 == bike.kind);
        if (OrderStatus.Confirmed.equals(order.status)) {
            AMapLocationService.startUploadTrack(getContext(), Integer.valueOf(order.bikeId).longValue());

            if (mTopCheckType == EnmTopCheckType.ENM_STATION) {
                enableStationTipDrawerVisible(false);
            }

            if (BikeManager.orderIsSingleBike(order)) {
                if (isBluetoothBike) {
                    // 单车蓝牙车提醒还车
                    mLockButtonController.setState(4);
                    // The lock click finishes the ride through processFinishBike rather than
                    // sending a lock command here.
                    mLockButtonController.setOnLockBtClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            processFinishBike(order, bike, false);
                        }
                    });
                } else {
                    // 单车机械车，提醒摇车锁。
                    mLockButtonController.setState(0);
                }
            } else {
                if (isBluetoothBike) {
                    // 非单车蓝牙车，提醒开／关锁
                    switch (bike.lockStatus) {
                        case Open:
                        case Opening:
                            mLockButtonController.setState(5);
                            break;
                        case Locked:
                        case Locking:
                            mLockButtonController.setState(2);
                            break;
                    }
                } else {
                    // 非单车机械车
                    mLockButtonController.setState(bike.isLocked ? 1 : 0);
                    if (bike.isLocked()) {
                        enableNearbyStationsVisible(false);
                    }
                }
            }
        } else {
            mLockButtonController.setState(isBluetoothBike ? 2 : 1);
            AMapLocationService.stopUploadTrack(getContext());
            processTabContentUI();
        }
    }

    /**
     * Sends a Lock command for a bluetooth bike. The button shows an operating state (6
     * single-billing, 7 otherwise) until the reply. On failure it returns to 4 or 5, the same
     * states the Confirmed branch sets, so the lock button can be pressed again. Every retry goes
     * back through this method, so the loading dialog and the operating state are set again.
     */
    private void lockBluetoothBike(@NonNull final Order.Item order, @NonNull final Bike bike, boolean isForced) {

        final boolean isBillingSingle = BikeManager.orderIsSingleBike(order);
        final int failedLockState = isBillingSingle ? 4 : 5;
        int operatingState = isBillingSingle ? 6 : 7;
        showLoadingDialog(getContext());

        mLockButtonController.setState(operatingState);
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Lock)
                .bikeId(bike.id)
                .bikeCode(bike.code)
                .billingCode(order.billingCode)
                .isForced(isForced)
                .build();
        ApiClient.requestPostBikeCommand(bikeCommand).subscribe(new Action1<BikeCommandResponse>() {
            @Override
            public void call(BikeCommandResponse response) {
                dismisLoading();
                if (isBillingSingle) {
                    // A single-billing order goes straight to the finish screen; other orders stay
                    // here and refresh.
                    BikeFinishActivity.launchForm(getContext(), String.valueOf(order.id));
                } else {
                    ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
                    refresh();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismisLoading();
                mLockButtonController.setState(failedLockState);
                if (throwable instanceof ClientThrowable) {
                    // A client-side failure only shows a non-cancellable notice, with no retry.
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(false)
                            .setTitle(getString(R.string.unlock_time_out))
                            .setMessage(getString(R.string.dialog_message_time_out_no_network))
                            .setOkButton(getString(R.string.P0_4_D2_3), null)
                            .build();
                    CommonDialog.show(getContext(), params);
                } else if (throwable instanceof ServiceThrowable
                        && 4701 == ((ServiceThrowable) throwable).getCode()) {
                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                            .setCancelable(true)
                            .setShowClose(true)
                            .setTitle(getString(R.string.dialog_title_error_code_4701))
                            .setMessage(throwable.getMessage())
                            .setCancelButton(R.string.dialog_cancel_error_code_4701, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lockBluetoothBike(order, bike, true);
                                }
                            })
                            .setOkButton(getString(R.string.dialog_ok_error_code_4701), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The OK button retries without force: at once when Wi-Fi is
                                    // on, otherwise after the help dialog is confirmed.
                                    if (NetworkUtil.isWifiEnabled(getContext())) {
                                        ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                        lockBluetoothBike(order, bike, false);
                                    } else {
                                        HelpLockBtAfterOpenWifiDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_lock_bt_after_open_wifi, getString(R.string.wifi_already_enabled_lock_bt), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                lockBluetoothBike(order, bike, false);
                                            }
                                        });
                                    }
                                }


                            })
                            .build();
                    CommonDialog.show(getContext(), params);
                } else {
                    ToastUtil.showToast(throwable.getMessage());
                }
            }
        });
    }

    final void goReportFailureActivity() {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            // The bike code and the billing flag are sent only while the current order is
            // Confirmed. Otherwise the report opens with a null code and false.
            String bikeCode = null;
            boolean showCanBilling = false;
            if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
                bikeCode = BikeManager.getInstance().getCurBike().code;
                showCanBilling = true;
            }
            Intent intent = new Intent(getContext(), ReportFailureActivity.class);
            intent.putExtra("bike_code", bikeCode);
            intent.putExtra("show_can_billing", showCanBilling);
            startActivity(intent);
        }
    }

    /**
     * The spinner animator is built once and reused. Each turn is 0 to 360 degrees over the long
     * animation time, repeated until stopped.
     */
    private void setLoadingIconStatus(boolean isLoading) {
        if (isLoading) {
            if (rotate == null) {
                rotate = ObjectAnimator.ofFloat(ivMapRefresh, "rotation", 0, 360).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            rotate.setStartDelay(0);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.start();
        } else {
            if (rotate != null) {
                // end() jumps to 360 degrees, which looks the same as 0, so the icon stops
                // upright.
                rotate.end();
            }
        }
    }

    private ObjectAnimator rotate;

    /**
     * Reuses the existing marker when there is one: it moves it, swaps the icon by bike kind (2
     * uses the bluetooth icon) and attaches the bike as the marker object.
     */
    private void configOrderedBikeMarker(@NonNull Bike bike) {
        if (mOrderedBikeMarker != null) {
            mOrderedBikeMarker.setPosition(new LatLng(bike.latitude, bike.longitude));
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    2 == bike.kind
                            ? R.drawable.map_marker_bike_bluetooth : R.drawable.map_marker_bike_normal);
            mOrderedBikeMarker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            mOrderedBikeMarker.setObject(bike);
        } else {
            mOrderedBikeMarker = createBikeMarker(bike);
        }
    }

    /**
     * Needs both a located position and a start point; if either is null, nothing changes.
     */
    private void configWalkStartMarker(boolean visible) {
        if (mMyLocationPoint == null) {
            DebugLog.w("定位不成功.");
            return;
        }

        if (mWalkStartPoint == null) {
            DebugLog.w("出发点未初始化.");
            return;
        }

        LatLng latLng = mWalkStartPoint.getLatLng();
        if (mWalkStartMarker != null) {
            mWalkStartMarker.setPosition(latLng);
            mWalkStartMarker.setVisible(visible);
            // An existing start marker is always made non-draggable here. Dragging is turned on
            // only by the order display refresh.
            mWalkStartMarker.setDraggable(false);
        } else {
            mWalkStartMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_start_point)))
                    .position(latLng)
                    .visible(visible)
                    .zIndex(3.0f)
                    .draggable(false));
        }
    }

    /**
     * Moves and resizes the single accuracy circle instead of adding a new one each time.
     */
    private void configMyLocationCircle(LatLng latLng, double radius) {
        if (mMyLocationCircle != null) {
            mMyLocationCircle.setCenter(latLng);
            mMyLocationCircle.setRadius(radius);
        } else {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.strokeWidth(1.0f);
            // Fill alpha 10 of 255 keeps the area faint; the stroke uses alpha 180.
            circleOptions.fillColor(Color.argb(10, 0, 0, 180));
            circleOptions.strokeColor(Color.argb(180, 3, 145, 255));
            circleOptions.center(latLng);
            circleOptions.radius(radius);
            circleOptions.zIndex(0.0f);
            mMyLocationCircle = mMap.addCircle(circleOptions);
        }
    }

    /**
     * The info window offset is computed only when the marker is first made; later calls just move
     * it.
     */
    private void configMyLocationMarker(LatLng latLng) {
        if (mMyLocationMarker != null) {
            mMyLocationMarker.setPosition(latLng);
        } else {
            int infoWindowOffsetByPx = DimenUtil.dpToPx(getContext(), getResources().getDimension(R.dimen.out_of_ride_area_margin_my_location));
            MarkerOptions options = new MarkerOptions()
                    .title("me")
                    .snippet("me")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.amap_navi_map_gps_locked)))
                    .anchor(0.5f, 0.5f)
                    .setInfoWindowOffset(0, infoWindowOffsetByPx)
                    .zIndex(0.0f)
                    .position(latLng);
            mMyLocationMarker = mMap.addMarker(options);
        }
    }

}
