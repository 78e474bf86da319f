/*
 * Drives a Bluetooth bike unlock from device choice to result. It uses the device list passed in
 * the intent, or scans for locks filtered by signal range and the current order's lock code. It
 * then asks the server for an unlock command and sends the returned key to the lock over BLE. A
 * progress bar runs while it waits, paced by the server's countDown once the command arrives. On
 * success the view switches, the phone vibrates, a sound plays, the open lock is reported and the
 * main screen follows 1.2 s later. Every BLE and command subscription goes into one shared list,
 * so a lock reply, a failure or onDestroy can cancel them all.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.ReportBikeError;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.enums.LockStatus;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.AESUtils;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.renladex.bike.util.LocalFilePlayer;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.exceptions.BleDisconnectedException;
import com.polidea.rxandroidble.exceptions.BleGattException;
import com.polidea.rxandroidble.exceptions.BleGattOperationType;

import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class BluetoothUnlockActivity extends BaseUiActivity {
    @BindView(R.id.anim)
    ImageView ivAnim;
    @BindView(R.id.vs_state)
    ViewSwitcher vsState;
    @BindView(R.id.iv_success)
    ImageView ivSuccess;
    @BindView(R.id.tv_state)
    TextView tvState;
    @BindView(R.id.tv_bikecode)
    TextView tvBikeCode;

    @BindView(R.id.unlock_progress)
    ProgressBar progressBar;

    @BindView(R.id.llBikeCode)
    LinearLayout mLLBikeCode;

    @BindView(R.id.tvBikeCode)
    TextView mTVBikeCode;

    @BindView(R.id.sdvAd)
    SimpleDraweeView mSDVAd;

    private Vibrator vibrator;
    private boolean unlock = false;
    /**
     * Time since startAnimTime. unlock() stores it in seconds to shorten the lock timeout, and
     * aniRunnable overwrites it in milliseconds for its pacing.
     */
    private long waitTime;
    private Handler handler = new Handler();;
    private RxBleConnection rxBleConnection;
    /**
     * Holds the scan, command and lock subscriptions. A lock reply, unlockFailedAction and
     * onDestroy each cancel every entry, so no late callback touches the screen after the outcome
     * is known.
     */
    List<Subscription> subscriptions;
    private static final String LLBLUETOOTHDEVICE = "LLBLUETOOTHDEVICE";

    private LLBluetoothDevice curDevice;

    private List<LLBluetoothDevice> device;

    /**
     * Stays null until the server answers the unlock command. aniRunnable keeps fixed 200 ms steps
     * until it is set. unlockSuccess, reportBikeError, updateOrderStates and the timeout re-check
     * read its data.
     */
    BikeCommandResponse bikeCommandResponse;
    /**
     * Set on the first lock reply. After that unlockFailedAction cancels subscriptions but shows
     * no dialog and reports nothing.
     */
    boolean hasGetBluetoothNotify;

    /**
     * Filled by requestBottomAds and shown only by unlockSuccess. It is still null if the ad
     * request has not returned by then, and then no ad appears.
     */
    private Ads mBottomAd;

    /**
     * Wraps the single device in a list so both entry points share the intent path.
     */
    public static void launchForm(Context context, LLBluetoothDevice device) {
        List<LLBluetoothDevice> lls = new ArrayList<LLBluetoothDevice>();
        lls.add(device);
        launchForm(context, lls);
    }

    public static void launchForm(Context context, List<LLBluetoothDevice> device) {
        Intent intent = new Intent(context, BluetoothUnlockActivity.class);
        // The cast requires the caller's list to be an ArrayList; any other List implementation
        // throws ClassCastException here.
        intent.putParcelableArrayListExtra(LLBLUETOOTHDEVICE, (ArrayList<? extends Parcelable>) device);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptions = new ArrayList<>();

        navigationBar.setTitleText(R.string.bluetooth_unlock_title);
        // Together with the empty onBackPressed, this leaves the user no way back while the unlock
        // is in progress.
        navigationBar.hideBackView();
        setContentView(R.layout.activity_bluetooth_unlock);
        ButterKnife.bind(this);
        device = getIntent().getParcelableArrayListExtra(LLBLUETOOTHDEVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // The animation starts before any scan or request, so startAnimTime, and with it waitTime,
        // includes the time spent scanning and waiting for the server.
        startUnlockAnim();

        // No device in the intent means the lock must be found by scanning.
        if (device == null || device.size() == 0) {
            int shakeMax = 0;
            int shakeMin = 0;
            // Without a configured reception range both RSSI bounds stay 0 when passed to the
            // filter.
            if (AppSettings.getInstance().getAppSettings().bluetoothReceptionRange != null) {
                shakeMax = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.shakeMax;
                shakeMin = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.shakeMin;
            }
            // findDevice emits a map of found devices. flatMap turns it into a list sorted by
            // LLBluetoothDeviceFilter's RssiComparator, and the first entry of that list is the
            // one unlocked.
            subscriptions.add(BluetoothLock.findDevice(this, new LLBluetoothDeviceFilter(this).pointLockCode(getCurLockCode()).maxRssi(shakeMax).minRssi(shakeMin))
                    .flatMap(new Func1<Map<String, LLBluetoothDevice>, Observable<List<LLBluetoothDevice>>>() {
                        @Override
                        public Observable<List<LLBluetoothDevice>> call(Map<String, LLBluetoothDevice> stringLLBluetoothDeviceMap) {
                            List<LLBluetoothDevice> deviceList = new ArrayList<LLBluetoothDevice>();
                            deviceList.addAll(stringLLBluetoothDeviceMap.values());
                            Collections.sort(deviceList, new LLBluetoothDevice.RssiComparator());
                            return Observable.just(deviceList);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(llBluetoothDevices -> {
                        device = llBluetoothDevices;
                        if (device == null || device.size() <= 0) {
                            // Posting through ivAnim runs the dialog on the UI thread whatever
                            // thread the scan result arrived on.
                            ivAnim.post(() -> showNoneBluetoothDevice(getContext()));
                        } else {
                            unlock(device.get(0));
                        }
                    }, throwable -> ivAnim.post(() -> showNoneBluetoothDevice(getContext()))));
        } else {
            unlock(device.get(0));
        }

        // Ads load in parallel with the unlock. This subscription is not added to subscriptions,
        // so onDestroy does not cancel it.
        requestBottomAds();
    }

    /**
     * Empty on purpose, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Loads ad groups and keeps the first ad of the first group whose position is
     * "UnlockSuccessBottomSuspend". onErrorResumeNext turns a failed request into an empty
     * completion, so no ad is kept and the unlock flow is untouched. The loop stops at the first
     * matching group even if its ad list is empty.
     */
    private void requestBottomAds() {
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup"))
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends AdGroupsResponse>>() {
                    @Override
                    public Observable<? extends AdGroupsResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                })
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        if (adGroupsResponse.data != null && adGroupsResponse.data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup item : adGroupsResponse.data.items) {
                                if ("UnlockSuccessBottomSuspend".equals(item.adPosition)) {
                                    List<Ads> ads = item.ads;
                                    if (!ListUtil.isEmpty(ads)) {
                                        mBottomAd = ListUtil.getFirst(ads);
                                    }
                                    break;
                                }
                            }
                        }
                    }


                });
    }

    private void requestBikeCode() {

    }


    /**
     * Leaves the ad view as it is unless an image URL is present.
     */
    public void displayBottomAd(Ads ads) {
        if (ads != null && ads.data != null && !TextUtils.isEmpty(ads.data.imageUrl)) {
            mSDVAd.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(mSDVAd, ads.data.imageUrl, true);
        }
    }

    /**
     * Hides the bike code row for a null or empty code instead of showing a blank label.
     */
    public void displayBikeCode(String code) {
        if (TextUtils.isEmpty(code)) {
            mLLBikeCode.setVisibility(View.GONE);
        } else {
            mLLBikeCode.setVisibility(View.VISIBLE);
            mTVBikeCode.setText(code);
        }
    }

    /**
     * Runs the server half, then the lock half. It records the device, shows its bike code and
     * posts an Unlock command. From the response it builds a BluetoothLock with the returned
     * blueKey, registers it with BikeManager and waits for the lock's reply within the server's
     * countDown. Server failures go to the ErrorCodeAction below; lock failures go to
     * unlockFailedAction.
     */
    private void unlock(LLBluetoothDevice llBluetoothDevice) {
        this.curDevice = llBluetoothDevice;

        if (llBluetoothDevice != null && llBluetoothDevice.bike != null) {
            displayBikeCode(llBluetoothDevice.bike.code);
        }

        // The lock code comes from the device name with its first three characters dropped. A
        // single-bike setup always bills "Time30B"; otherwise the code is taken from BikeManager's
        // rental rules for this bike.
        BikeCommand bikeCommand = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock)
                .lockCode(LLBluetoothDevice.getLockCode(llBluetoothDevice.device.getName().substring(3)))
                .billingCode(BikeManager.getInstance().isSingleBike() ? "Time30B" : BikeManager.getInstance().getCurRentalBillingRules(llBluetoothDevice.bike).code)
                .build();
        subscriptions.add(ApiClient
                .requestPostBikeCommand(bikeCommand)
                .subscribe(bikeCommandResponse -> {
                    BluetoothUnlockActivity.this.bikeCommandResponse = bikeCommandResponse;
                    // The timeout below is countDown minus the seconds already spent. For example,
                    // countDown 30 after 4 s of scan and request leaves the lock 26 s to answer.
                    waitTime = (System.currentTimeMillis() - startAnimTime) / 1000;

                    BluetoothLock bluetoothLock = new BluetoothLock(getContext(), llBluetoothDevice, MainApplication.bleClient, bikeCommandResponse.data.blueKey);
                    BikeManager.getInstance().setCurBluetoothLock(bluetoothLock);

                    if (bikeCommandResponse.data != null && !TextUtils.isEmpty(bikeCommandResponse.data.bikeCode)) {
                        // A bike code from the server replaces the one taken from the scanned
                        // device.
                        displayBikeCode(bikeCommandResponse.data.bikeCode);
                    }

                    subscriptions.add(bluetoothLock.unlock()
                            .timeout(bikeCommandResponse.data.countDown - waitTime, TimeUnit.SECONDS)
                            .subscribe(bytes -> {
                                BluetoothUnlockActivity.this.hasGetBluetoothNotify = true;
                                // The reply is handled on the UI thread, and all subscriptions,
                                // this one included, are cancelled first so the timeout cannot
                                // fire into unlockFailedAction afterwards.
                                ivAnim.post(() -> {
                                    for (Subscription sb : BluetoothUnlockActivity.this.subscriptions) {
                                        if (!sb.isUnsubscribed()) {
                                            sb.unsubscribe();
                                        }
                                    }
                                    stopUnlockAnim();

                                    // The reply bytes become a hex string. "0200" leads to
                                    // success. "0100" is reported and shown in a dialog whose
                                    // button closes the screen. Any other code is reported and
                                    // sent to showUnlockError.
                                    String code = AESUtils.toHex(bytes);
                                    if ("0200".equals(code.trim())) {
                                        unlockSuccess();
                                    } else if (!"0100".equals(code.trim())) {
                                        reportBikeError(code);
                                        ivAnim.post(() -> showUnlockError());
                                    } else {
                                        reportBikeError(code);
                                        ivAnim.post(() -> DialogUtil.showDialogOk(getContext(), "Fuck!!!Why response the code:" + code, ",I can do nothing for you", "Try again", false, view -> BluetoothUnlockActivity.this.finish()));
                                    }
                                });

                            }, unlockFailedAction));
                }, new ErrorCodeAction(this) {
                    // Handles failure of the command request itself. Dismissing the error dialog
                    // either way closes the screen.
                    @Override
                    public void onClickCancel(Throwable throwable) {
                        super.onClickCancel(throwable);
                        BluetoothUnlockActivity.this.finish();
                    }

                    @Override
                    public void onClickOK(Throwable throwable) {
                        super.onClickOK(throwable);
                        BluetoothUnlockActivity.this.finish();
                    }

                    @Override
                    public void callService(ServiceThrowable throwable, boolean isDisposeError) {
                        super.callService(throwable, isDisposeError);
                        if (!isDisposeError) {
                            ToastUtil.showToast(throwable.getMessage());
                            BluetoothUnlockActivity.this.finish();
                        }
                    }

                    @Override
                    public void callClient(ClientThrowable throwable, boolean isDisposeError) {
                        super.callClient(throwable, isDisposeError);
                        CommonDialog.Params params = CommonDialog.paramsBuilder(BluetoothUnlockActivity.this.getContext())
                                .setCancelable(false)
                                .setTitle(getString(R.string.unlock_time_out))
                                .setMessage(getString(R.string.dialog_message_time_out_no_network))
                                .setOkButton(getString(R.string.P0_4_D2_3), view -> BluetoothUnlockActivity.this.finish())
                                .build();
                        CommonDialog.show(BluetoothUnlockActivity.this.getContext(), params);
                    }
                }));
    }


    /**
     * Order matters here. updateOrderStates already schedules the jump to the main screen 1.2 s
     * ahead, so the success view, vibration and sound must start at once to be seen and heard. The
     * vibration pattern alternates 100 ms off and 200 ms on three times; -1 means it does not
     * repeat.
     */
    final void unlockSuccess() {
        displayBottomAd(mBottomAd);

        BluetoothUnlockActivity.this.unlock = true;
        updateOrderStates();
        startUnlockSuccessAnim();
        vibrator.vibrate(new long[]{100, 200, 100, 200, 100, 200}, -1);

        tvState.setText(R.string.unlock_success);
        // The bike code is appended after two spaces with its own absolute size span, so it
        // renders larger than the leading message.
        SpannableStringBuilder ssb = new SpannableStringBuilder(getString(R.string.has_unlock_success));
        SpannableString size = new SpannableString(bikeCommandResponse.data.bikeCode);
        size.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.big_title_1), false), 0, size.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append("  ");
        ssb.append(size);
        tvBikeCode.setText(ssb);

        LocalFilePlayer.getIns().playAssets("unlock_success.mp3");

    }

    /**
     * Sends the lock's reply code, or "8000" from unlockFailedAction, to the server as an unlock
     * error for the bike. Both callbacks are empty, so a failed report is ignored.
     */
    final void reportBikeError(String error) {
        ReportBikeError reportBikeError = new ReportBikeError();
        reportBikeError.BikeCode = bikeCommandResponse.data.bikeCode;
        reportBikeError.Code = ReportBikeError.ErrorType.UnlockError;
        reportBikeError.Data = error;
        ApiClient.reportUnlockError(reportBikeError).subscribe(responseModel -> {
        }, throwable -> {
        });
    }

    /**
     * Reports the lock as open for the order, using the same lock code as the command. The main
     * screen opens 1200 ms later whether the update succeeds or fails.
     */
    private void updateOrderStates() {
        Order order = new Order();
        order.orderId = bikeCommandResponse.data.orderId;
        order.lockStatus = LockStatus.Open;
        order.lockCode = LLBluetoothDevice.getLockCode(curDevice.device.getName().substring(3));
        ApiClient.updateBike(order).subscribe(getBikesResponse -> {
            ivAnim.postDelayed(() -> {
                MainActivity.launchFrom(getContext());
            }, 1200);
        }, (throwable) -> {
            ivAnim.postDelayed(() -> {
                MainActivity.launchFrom(getContext());
            }, 1200);
        });
    }

    /**
     * Set when the activity is created, then reset by startUnlockAnim and by the timeout retry.
     */
    long startAnimTime = System.currentTimeMillis();

    private void startUnlockAnim() {
        startAnimTime = System.currentTimeMillis();

        // Child 0 is the in-progress view; startUnlockSuccessAnim switches to child 1.
        vsState.setDisplayedChild(0);
        Drawable unlockAnim = ivAnim.getDrawable();
        if (unlockAnim != null && AnimationDrawable.class.isInstance(unlockAnim)) {
            AnimationDrawable anim = (AnimationDrawable) unlockAnim;
            anim.start();
        }
        progressBar.setProgress(0);
        // Starts the self-rescheduling progress runnable; stopUnlockAnim removes it.
        handler.post(aniRunnable);

    }

    final void stopUnlockAnim() {
        Drawable unlockAnim = ivAnim.getDrawable();
        if (unlockAnim != null && AnimationDrawable.class.isInstance(unlockAnim)) {
            AnimationDrawable anim = (AnimationDrawable) unlockAnim;
            anim.stop();
        }
        // Removing the callbacks stops aniRunnable from rescheduling itself, since it posts its
        // next step only at the end of each run.
        handler.removeCallbacks(aniRunnable);
    }

    /**
     * Each run advances the bar by one step, then picks the delay before the next run. Before the
     * command response, steps come every 200 ms. After it, a fast phase aims to reach 80% of max
     * by 40% of countDown, and a slow phase fills the rest by the end of countDown. Each phase's
     * delay is computed once, when fastSpeed or slowSpeed is still 0. For example, with max 100,
     * countDown 30 s, progress 10 and 2000 ms elapsed: (12000 − 2000) / (80 − 10) = 142 ms per
     * step.
     */
    private Runnable aniRunnable = new Runnable() {
        private int speed = 0;
        private int fastSpeed = 0;
        private int slowSpeed = 0;

        @Override
        public void run() {
            progressBar.setProgress(progressBar.getProgress() + 1);
            if (bikeCommandResponse != null) {
                waitTime = (System.currentTimeMillis() - startAnimTime);
                int oldMots = (int) (progressBar.getMax() * 0.8);
                if (oldMots > progressBar.getProgress() && fastSpeed == 0) {
                    // If 40% of countDown has already passed, speedMS is not positive and the bar
                    // jumps straight to 80%.
                    int speedMS = (int) ((bikeCommandResponse.data.countDown * 1000 * 0.4) - waitTime);
                    if (speedMS > 0) {
                        fastSpeed = speedMS / (oldMots - progressBar.getProgress());
                    } else {
                        progressBar.setProgress(oldMots);
                    }
                    speed = fastSpeed;
                } else if (slowSpeed == 0 && oldMots <= progressBar.getProgress()) {
                    // The number of steps left in the slow phase. For example, 20 steps of max 100
                    // with 12000 ms elapsed of a 30 s countDown gives (30000 − 12000) / 20 = 900
                    // ms per step.
                    int speedMS = progressBar.getMax() - oldMots;

                    if (speedMS > 0) {
                        slowSpeed = (int) ((bikeCommandResponse.data.countDown * 1000 - waitTime) / speedMS);
                        speed = slowSpeed;
                    } else {
                        // With no room left above 80% the runnable stops rescheduling itself.
                        handler.removeCallbacks(this);
                        return;
                    }
                }
            } else {
                speed = 200;
            }
            handler.postDelayed(this, speed);
        }
    };


    /**
     * Fills the bar and shows the success child with its frame animation.
     */
    private void startUnlockSuccessAnim() {
        progressBar.setProgress(progressBar.getMax());
        vsState.setDisplayedChild(1);
        Drawable unlockSuccess = ivSuccess.getDrawable();
        if (unlockSuccess != null && AnimationDrawable.class.isInstance(unlockSuccess)) {
            AnimationDrawable anim = (AnimationDrawable) unlockSuccess;
            anim.start();
        }
    }

    /**
     * Lock-side failure handler. It cancels every subscription and reacts only if the lock never
     * replied. It then reports "8000" and chooses a dialog by exception type.
     */
    private Action1<Throwable> unlockFailedAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
            for (Subscription sb : subscriptions) {
                if (sb != null && !sb.isUnsubscribed()) {
                    sb.unsubscribe();
                }
            }
            if (!hasGetBluetoothNotify) {
                reportBikeError("8000");
                // On a timeout, the server's bike record decides the outcome. If the first bike
                // returned for this code is not locked, the unlock is treated as a success;
                // otherwise, or if the lookup fails, the timeout dialog offers a retry.
                if (throwable instanceof TimeoutException) {
                    com.renladex.bike.model.request.Bike bike = new com.renladex.bike.model.request.Bike();
                    bike.bikeCode = bikeCommandResponse.data.bikeCode;
                    ApiClient.requestGetBikes(this, bike).subscribe(getBikesResponse -> {
                                com.renladex.bike.model.response.Bike bike1 = ListUtil.getFirst(getBikesResponse.data.items);
                                if (bike1 != null && !bike1.isLocked) {
                                    stopUnlockAnim();
                                    ivAnim.post(() ->
                                            unlockSuccess());
                                } else {
                                    ivAnim.post(() ->
                                            showUnlockTimeoutDialog());
                                }
                            },
                            throwable1 -> {
                                ivAnim.post(() ->
                                        showUnlockTimeoutDialog());
                            });
                    throwable.printStackTrace();
                } else if (throwable instanceof BleDisconnectedException) {
                    ivAnim.post(() -> {
                        showNoneBluetoothDevice(getContext());
                    });
                    throwable.printStackTrace();
                } else {
                    if (throwable instanceof BleGattException) {
                        BleGattException gattException = (BleGattException) throwable;
                        // A GATT error during connection-state handling also counts as no device.
                        // Other GATT errors fall through to the generic error dialog.
                        if (gattException.getBleGattOperationType() == BleGattOperationType.CONNECTION_STATE) {
                            ivAnim.post(() -> {
                                showNoneBluetoothDevice(getContext());
                            });
                            return;
                        }
                    } else if (throwable instanceof InvalidKeyException) {
                        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                                .setCancelable(false)
                                .setTitle("秘钥长度不够")
                                .setMessage(throwable.getMessage())
                                .setOkButton("我知道了", view -> BluetoothUnlockActivity.this.finish())
                                .build();
                        CommonDialog.show(getContext(), params);
                        return;
                    }
                    ivAnim.post(() -> showUnlockError());
                }
            }
        }
    };


    /**
     * Gives a lock code only while the current order is Confirmed. Otherwise the scan filter
     * receives null.
     */
    private String getCurLockCode() {
        return getCurBike() != null ? BikeManager.getInstance().getCurBike().lockCode : null;
    }

    private Bike getCurBike() {
        Bike bike = null;
        if (BikeManager.getInstance().getCurOrder() != null &&
                OrderStatus.Confirmed == BikeManager.getInstance().getCurOrder().status) {
            bike = BikeManager.getInstance().getCurBike();
        }
        return bike;
    }

    /**
     * The OK button closes the screen. The cancel button switches to GetBikeCodeActivity with
     * purpose 2 and passes this intent's CREATEORDER extra along, so the user can enter the bike
     * code instead.
     */
    final void showNoneBluetoothDevice(Context context) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(context)
                .setTitle(R.string.unlock_un_find_device)
                .setMessage(R.string.bluetooth_shake_please_close_bike_re_unlock)
                .setOkButton(R.string.i_konw, view -> BluetoothUnlockActivity.this.finish())
                .setCancelButton(R.string.unfind_device_scan_unlock, view -> {
                    Intent intent = new Intent(getContext(), GetBikeCodeActivity.class);
                    intent.putExtra("bike_code_purpose", 2);
                    intent.putExtra("CREATEORDER", getIntent().getStringExtra("CREATEORDER"));
                    startActivity(intent);
                    finish();
                })
                .build();
        CommonDialog.show(context, params);
    }


    final void showUnlockError() {
        // No order, an order that is not Confirmed, or a single-bike order gets a plain failure
        // dialog that closes the screen. A confirmed order gets the lock-error dialog with the
        // configured service number and a choice of going home or calling customer service.
        if (BikeManager.getInstance().getCurOrder() == null ||
                BikeManager.getInstance().getCurOrder().status != OrderStatus.Confirmed
                || BikeManager.orderIsSingleBike(BikeManager.getInstance().getCurOrder())) {
            CommonDialog.show(getContext(),
                    CommonDialog.paramsBuilder(getContext())
                            .setTitle(R.string.dialog_unlock_failed)
                            .setMessage("单车可能出现了故障,请尝试开锁其他单车")
                            .setOkButton("我知道了", view -> BluetoothUnlockActivity.this.finish())
                            .build());
        } else {
            CommonDialog.show(getContext(), CommonDialog.paramsBuilder(getContext())
                    .setTitle(R.string.dialog_title_lock_error)
                    .setMessage(getString(R.string.dialog_message_lock_error_format,
                            AppSettings.getInstance().getAppSettings().tel))
                    .setCancelButton(R.string.return_home, view -> MainActivity.launchFrom(getContext()))
                    .setOkButton(R.string.call_customer_service, view -> {
                        BluetoothUnlockActivity.this.finish();
                        Util.callServiceTel(getContext());
                    }).build());
        }

    }

    /**
     * A non-cancelable dialog for a timed-out unlock that offers going home or trying again.
     */
    final void showUnlockTimeoutDialog() {
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext())
                .setCancelable(false)
                .setTitle("开锁超时了")
                .setMessage("请尝试重新开锁")
                .setCancelButton("返回首页", view -> MainActivity.launchFrom(BluetoothUnlockActivity.this))
                .setOkButton("重新开锁", view -> {
                    // The retry resets the clock and unlocks the first device of the list again,
                    // so the new lock timeout gets the full countDown.
                    startAnimTime = System.currentTimeMillis();
                    unlock(BluetoothUnlockActivity.this.device.get(0));
                })
                .build();
        CommonDialog.show(getContext(), params);
    }

    /**
     * Stops the progress runnable and cancels every tracked subscription, so no callback reaches
     * views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopUnlockAnim();
        for (Subscription sb : subscriptions) {
            if (!sb.isUnsubscribed()) {
                sb.unsubscribe();
            }
        }
    }
}
