/*
 * Shows the top panel of the home screen for reserving the current bike and takes the reservation
 * through its life. refresh reads the current order and bike from BikeManager and chooses the
 * unreserved state (showNormal) or the reserved state (a countdown plus preBike). Taps on the
 * subscribe button run an Rx chain of checks. The chain ends either in the confirm screen, whose
 * answer comes back as a DailtRentConfirmEvent, or in subscribe, which sends the order change and
 * switches the panel on the reply. When the countdown from startCountTime reaches zero, it
 * requests the cancellation itself.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.event.DailtRentConfirmEvent;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.BikeConfirmActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.ui.weight.HomeTopTimeView;
import com.renladex.bike.util.NumericUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.Timer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Main Activity 的顶部View--预定车
 */

public class HomeTopSubscribeView extends RelativeLayout {
    @BindView(R.id.timeView)
    HomeTopTimeView timeView;
    // Unused; its thread is released when the view leaves the window.
    private Timer timer = new Timer();
    private BikeWay bikeWay = BikeWay.ONCETIME;
    /**
     * Fifteen minutes in seconds: 60 * 15 = 900.
     */
    private final int MAXSEC = 60 * 15;

    @BindView(R.id.btn_subscribe)
    TextView cbSubscribe;
    @BindView(R.id.batteryview)
    BatteryView batteryView;
    @BindView(R.id.vs_battery)
    ViewFlipper viewSwitcher;
    @BindView(R.id.tv_keep_time)
    TextView tvKeepTime;

    /**
     * The last order seen, taken from BikeManager in refresh and replaced by each successful
     * modifyOrder reply. Its id goes into the next request.
     */
    private Order.Item order;
    /**
     * Holds the one live countdown. startCountTime and cancelCoutTime unsubscribe it before
     * replacing or stopping it, so two countdowns never update the labels at once.
     */
    private Subscription timeSubscription;
    /**
     * Captured once at construction from MainActivity.getInstance() and used to show dialogs and
     * reach mTopUseBikeView.
     */
    private MainActivity activity;

    /**
     * Set only in refresh and dereferenced in preBike, subscribe and the click chain, so refresh
     * must run before the button is used.
     */
    private Bike bike;

    public HomeTopSubscribeView(Context context) {
        super(context);
        initView();
    }

    public HomeTopSubscribeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopSubscribeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        activity = MainActivity.getInstance();
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_subscribe, this);
        // Must follow the inflate call, because the @BindView fields are looked up among the views
        // it just added under this layout.
        ButterKnife.bind(this, this);
        // Registers for onEvent(DailtRentConfirmEvent). That handler unregisters after each event,
        // which is why the click chain checks and registers again before opening the confirm
        // screen.
        SDKEventBus.getDefault().register(this);
        addOnAttachStateChangeListener(new EventBusWhileAttached());

        timeView.setDesText(getContext().getString(R.string.P1_0_1_S3_3));

        // Each tap passes through a chain of gates. The user must be signed in and must have a
        // deposit above zero. With a multi-bike rule and no pending order, the tap opens the
        // confirm screen. Otherwise it toggles the reservation: it reserves when no order is
        // pending and asks before cancelling one. Any exception in the chain resubscribes to the
        // clicks, so later taps are still observed.
        RxView.clicks(cbSubscribe)
                .map(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(Void v) {
                        // Sign-in is checked on every tap, not cached, so signing in elsewhere
                        // takes effect on the next tap.
                        return LoginLibrary.getInstance().isUserSignedIn();
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSignedIn) {
                        if (!isSignedIn) {
                            // Opens sign-in for a signed-out user. The filter below then drops the
                            // tap, so it goes no further.
                            LoginLibrary.getInstance().goSignIn();
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isSignedIn) {
                        return isSignedIn;
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isBiked) {
                        // foregift is a string parsed as a double. A value that is not numeric
                        // throws here and the click stream is resubscribed.
                        return Double.parseDouble(MainApplication.getApplication().getUserInfo().foregift) > 0;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // A deposit of zero or less clears BikeManager's order and bike and resets
                        // the top use-bike view. It then routes the user in order: to real-name
                        // authentication if not verified, else to the recharge variant of that
                        // screen if no deposit record exists, else to deposit recharge.
                        if (!aBoolean) {
                            BikeManager.getInstance().refresh(null, null);
                            MainActivity.getInstance().mTopUseBikeView.reset();
                            if (!MainApplication.getApplication().getUserInfo().isRealNameVerified) {
                                AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
                            } else if (!MainApplication.getApplication().getUserInfo().hasForegiftRecord) {
                                AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.RECHARGE);
                            } else {
                                CashDepositRechargeActivity.launchFrom(getContext());
                            }
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isBiked) {
                        return isBiked;
                    }
                })
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean aBoolean) {
                        return BikeManager.getInstance().getCurRentalBillingRules().code;
                    }
                })
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // True only when the billing rule is not a single-bike rule and no order
                        // is pending. For example, a multi-bike rule with a pending order gives
                        // false, so the tap goes on to the cancel path below.
                        return !BikeManager.getInstance().isSingleBike(s) && (BikeManager.getInstance().getCurOrder() == null || BikeManager.getInstance().getCurOrder().status != OrderStatus.Pending);
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean b) {
                        if (b) {
                            // Registration is restored here because the previous
                            // DailtRentConfirmEvent unregistered the view. Without it the confirm
                            // screen's answer would be lost.
                            if (!SDKEventBus.getDefault().isRegistered(HomeTopSubscribeView.this)) {
                                SDKEventBus.getDefault().register(HomeTopSubscribeView.this);
                            }
                            // Passes the current bike code and billing code with request code 123.
                            // The answer arrives through onEvent, not through this chain.
                            BikeConfirmActivity.launchFormForResult(MainActivity.getInstance(), bike.code, BikeManager.getInstance().getCurRentalBillingRules().code, 123);
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean b) {
                        return !b;
                    }
                })
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isConfirm) {
                        return true;
                    }
                })
                .doOnNext(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (!aBoolean) {
                            DialogUtil.showDialogOkCancel(activity, getContext().getString(R.string.wallet_is_empty_should_recharge), getResources().getString(R.string.P1_0_D2_2), getContext().getString(R.string.go_recharge), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    LiandouRechargeActivity.launchFrom(getContext());
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean b) {
                        return b;
                    }
                })
                .map(new Func1<Boolean, OrderStatus>() {
                    @Override
                    public OrderStatus call(Boolean b) {
                        Order.Item order = BikeManager.getInstance().getCurOrder();
                        // Toggles the reservation. A pending order yields Cancelled, and no order
                        // or any other status yields Pending. These are the only two values that
                        // go on.
                        return order != null && OrderStatus.Pending == order.status ? OrderStatus.Cancelled : OrderStatus.Pending;
                    }
                })
                .filter(new Func1<OrderStatus, Boolean>() {
                    @Override
                    public Boolean call(final OrderStatus status) {
                        boolean b = true;

                        // A cancellation never passes this filter. It shows a confirm dialog whose
                        // count is hasCancelledOrder with trailing zeros removed, and the listener
                        // handed to the dialog sends subscribe(Cancelled, true) itself.
                        if (status == OrderStatus.Cancelled) {
                            final String canCancelOrderCount = NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance().getAppSettings().hasCancelledOrder);
                            DialogUtil.showDialogOkCancel(activity, getContext().getString(R.string.P1_0_D7_1), getContext().getString(R.string.P1_0_D7_2, canCancelOrderCount), getContext().getString(R.string.P1_0_D7_3), getContext().getString(R.string.P1_0_D7_4),
                                    true, null, new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            subscribe(status, true);
                                        }
                                    });
                        }
                        return status == OrderStatus.Cancelled ? false : b;
                    }
                })
                .retry()
                .subscribe(new Action1<OrderStatus>() {
                               @Override
                               public void call(OrderStatus status) {
                                   // Only Pending reaches here, so this is always the user's
                                   // reservation request.
                                   subscribe(status, true);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {

                               }
                           }
                );

    }


    public void onEvent(DailtRentConfirmEvent confirmEvent) {
        // On confirmation the button is made unclickable until the request settles, which blocks a
        // second reservation. Both the success path (preBike, noPreBike) and the error handler
        // make it clickable again.
        if (confirmEvent.confirm) {
            cbSubscribe.setClickable(false);
            subscribe(OrderStatus.Pending, true);
        }
        // Unregisters whether or not the user confirmed, so each registration serves exactly one
        // answer.
        SDKEventBus.getDefault().unregister(this);
    }

    /**
     * Builds the unreserved state. A bike of kind 2 shows the battery panel, and any other kind
     * shows the keep-time panel. The button label follows the same gates as the click chain:
     * signed out, then deposit not positive, then single-bike rule or not.
     */
    private void showNormal() {

        if (bike != null) {
            if (bike.kind == 2) {
                showBattery();
            } else {
                showKeepTime();
            }
        }
        cbSubscribe.setSelected(false);
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            cbSubscribe.setText(R.string.P1_0_4_S2_7);
        } else if (Double.parseDouble(MainApplication.getApplication().getUserInfo().foregift) <= 0) {
            cbSubscribe.setText(R.string.P1_0_5_S1_1);
        } else if (BikeManager.getInstance().isSingleBike()) {
            cbSubscribe.setText(R.string.P1_0_1_S2_1);
        } else {
            cbSubscribe.setText(R.string.P1_0_2_S5_1);
        }
    }


    private void showKeepTime() {
        // Child indices 1, 2 and 3 select the battery, keep-time and countdown panels, so the
        // layout's child order must match these numbers.
        viewSwitcher.setDisplayedChild(2);
        // The number shown is orderAutoCancelTimes divided by 60.
        tvKeepTime.setText(String.format("预约保留%s分钟", (AppSettings.getInstance().getAppSettings().orderAutoCancelTimes / 60)));
    }

    private void showBattery() {
        viewSwitcher.setDisplayedChild(1);
        if (bike != null) {
            batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);
        }
    }

    private void showTimeView() {
        viewSwitcher.setDisplayedChild(3);
    }

    public void onEvent(SignedInEvent signedInEventt) {

    }


    /**
     * Puts the button into the reserved state, marked by setSelected(true). Kind 2 keeps the
     * battery panel with a two-line button, and other kinds show the countdown with a one-line
     * button. Ellipsizing is cleared so the label is not cut.
     */
    private void preBike() {
        cbSubscribe.setSelected(true);
        if (bike.kind == 2) {
            showBattery();
            cbSubscribe.setMaxLines(2);
        } else {
            showTimeView();
            cbSubscribe.setMaxLines(1);
        }
        cbSubscribe.setEllipsize(null);
        cbSubscribe.setClickable(true);
    }

    /**
     * Returns to the unreserved state. Unlike showNormal, it always shows the battery panel
     * whatever the bike kind, and it stops any countdown.
     */
    private void noPreBike() {
        cbSubscribe.setSelected(false);
        cbSubscribe.setText(BikeManager.getInstance().isSingleBike() ? R.string.P1_0_1_S2_1 : R.string.P1_0_2_S5_1);
        showBattery();
        cancelCoutTime();
        cbSubscribe.setClickable(true);
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * Any non-null order whose status is not Completed takes the reserved path, and the countdown
     * restarts from the order's own countdown value.
     */
    public void refresh() {
        order = BikeManager.getInstance().getCurOrder();
        bike = BikeManager.getInstance().getCurBike();
        if (order != null && order.status != OrderStatus.Completed) {
            showPeddingView(order.countdown);
            preBike();
        } else {
            showNormal();
        }
    }

    /**
     * Stops the countdown before redrawing, so a running timer cannot overwrite the unreserved
     * labels.
     */
    public void reset() {
        this.cancelCoutTime();
        showNormal();
    }

    /**
     * Sends the order change and switches the panel on the reply. fromUser is false only for the
     * automatic cancellation at zero, which changes the message shown on success and the cleanup
     * done on failure.
     */
    private void subscribe(final OrderStatus status, final boolean fromUser) {
        // The request Order is a different type from the response Order.Item kept in the field,
        // hence the full name.
        final com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
        if (this.order != null) {
            // With no stored order the id is left unset, which is the case for a new reservation.
            order.id = this.order.id + "";
        }
        order.bikeId = bike.id;
        order.billingCode = BikeManager.getInstance().getCurRentalBillingRules().code;
        order.status = status;
        // Every path out of the reply handlers dismisses this loading dialog first.
        activity.showLoadingDialog(activity);
        BikeManager.getInstance().modifyOrder(order).subscribe(new Action1<PutAndPostOrderResponse>() {
                    @Override
                    public void call(PutAndPostOrderResponse getOrderResponse) {
                        MainActivity.getInstance().dismisLoading();
                        HomeTopSubscribeView.this.order = getOrderResponse.data;
                        // On Pending the reply becomes BikeManager's current order, and the
                        // countdown starts from the server's countdown value rather than a local
                        // default.
                        if (getOrderResponse.data.status == OrderStatus.Pending) {
                            BikeManager.getInstance().refresh(HomeTopSubscribeView.this.order, BikeManager.getInstance().getCurBike());
                            preBike();
                            startCountTime(getOrderResponse.data.countdown);
                            ToastUtil.showToast(R.string.P1_0_D4_1);
                        } else if (getOrderResponse.data.status == OrderStatus.Cancelled) {
                            BikeManager.getInstance().refresh(null, null);
                            noPreBike();
                            cancelCoutTime();
                            // An automatic cancellation shows a dialog with the hasCancelledOrder
                            // count. A user cancellation only shows a toast.
                            if (!fromUser) {
                                final int canCancelOrderCount = AppSettings.getInstance().getAppSettings().hasCancelledOrder;
                                DialogUtil.showDialogOk(activity, getResources().getString(R.string.P1_0_D8_1), getContext().getString(R.string.P1_0_D7_2, canCancelOrderCount), getResources().getString(R.string.P0_4_D2_3), true, null);
                            } else {
                                ToastUtil.showToast(R.string.cancel_subscribe_success);
                            }

                            activity.mTopUseBikeView.reset();
                        }
                    }
                }, new ErrorCodeAction(activity) {
                    @Override
                    public void call(Throwable throwable, boolean netError) {
                        super.call(throwable, netError);
                        // Shows the error text for a service error that is not a network error, or
                        // for any client error.
                        if ((!netError && throwable instanceof ServiceThrowable) || throwable instanceof ClientThrowable) {
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    }

                    @Override
                    public void call(final Throwable throwable) {
                        MainActivity.getInstance().dismisLoading();
                        cbSubscribe.setClickable(true);
                        // A failure stops the countdown, except a failed cancellation by the user,
                        // since the reservation remains. If the automatic cancellation at expiry
                        // failed, the view still drops to the unreserved state locally.
                        if (order.status != OrderStatus.Cancelled || !fromUser) {
                            cancelCoutTime();
                        }
                        // After a failed automatic cancellation the reservation is still dropped
                        // locally: BikeManager is cleared and the panel goes to the unreserved
                        // state.
                        if (order.status == OrderStatus.Cancelled && !fromUser) {
                            BikeManager.getInstance().refresh(null, null);
                            noPreBike();
                            HomeTopSubscribeView.this.activity.mTopUseBikeView.reset();
                        }

                        if (throwable instanceof ServiceThrowable) {
                            ServiceThrowable bikeThrowable = (ServiceThrowable) throwable;

                            // Code 466 shows the message and puts the panel back into the reserved
                            // state. The return skips both the default handling and the Pending
                            // reset at the end.
                            if (bikeThrowable.getCode() == 466) {
                                DialogUtil.showDialogOk(HomeTopSubscribeView.this.activity, getResources().getString(R.string.P1_0_D8_1), throwable.getMessage(), getResources().getString(R.string.P0_4_D2_3), true, null);
                                preBike();
                                return;
                            } else if (bikeThrowable.getCode() == 467) {
                                DialogUtil.showDialogOk(HomeTopSubscribeView.this.activity, throwable.getMessage(), getResources().getString(R.string.P0_4_D2_3), true, new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BikeManager.getInstance().refresh(null, null);
                                        HomeTopSubscribeView.this.activity.mTopUseBikeView.reset();
                                    }
                                });
                                return;
                            }
                            super.call(throwable);
                        } else {
                            super.call(throwable);
                        }


                        // A failed reservation request resets the use-bike view, since no
                        // reservation was made.
                        if (order.status == OrderStatus.Pending) {
                            HomeTopSubscribeView.this.activity.mTopUseBikeView.reset();
                        }
                    }
                }
        );
    }

    private void showPeddingView(double startTime) {
        showTimeView();
        startCountTime(startTime);
    }


    public enum BikeWay {
        DAYILY,
        ONCETIME
    }

    /**
     * startTime is passed straight to TimerObservable, and each emitted value is treated as the
     * seconds left. The old subscription is dropped first so only one countdown drives the labels.
     */
    private void startCountTime(double startTime) {
        if (timeSubscription != null && !timeSubscription.isUnsubscribed()) {
            timeSubscription.unsubscribe();
        }
        timeSubscription = TimerObservable.createReverseSecObservable(startTime)
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        return integer;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer sec) {
                        // At zero or below, the view sends the cancellation as not from the user
                        // and stops its own timer. The labels below are still updated for that
                        // final value.
                        if (sec <= 0) {
                            subscribe(OrderStatus.Cancelled, false);
                            cancelCoutTime();
                        }

                        // Keeps the stored order's countdown falling by one per tick, in step with
                        // the timer.
                        order.countdown -= 1;

                        // For example, sec = 3725 gives hour 3725 / 3600 = 1, minute (3725 % 3600)
                        // / 60 = 125 / 60 = 2 and second 125 % 60 = 5, shown as 01:02:05.
                        String hour = String.format("%02d", getHour(sec));
                        String min = String.format("%02d", getMin(sec));
                        String s = String.format("%02d", getSec(sec));
                        cbSubscribe.setText(BikeManager.getInstance().isSingleBike() ? R.string.P1_0_D7_4 : R.string.home_top_order_cancel_packet);
                        timeView.setTime(hour, min, s);
                        // The same time is mirrored to the top bike info view of mTopUseBikeView.
                        activity.mTopUseBikeView.getTopBikeInfoView().setLeftTime(hour, min, s);
                    }
                });
    }

    public void cancelCoutTime() {
        // Safe to call at any time: it does nothing when no countdown exists or it has already
        // ended.
        if (timeSubscription != null && !timeSubscription.isUnsubscribed()) {
            timeSubscription.unsubscribe();
        }
    }


    private int getHour(int sec) {
        return sec / 3600;
    }

    private int getMin(int ss) {
        return ss % 3600 / 60;
    }

    private int getSec(int ss) {
        // The % 3600 step is redundant for seconds but harmless, since 3600 is a multiple of 60.
        return ss % 3600 % 60;
    }

}
