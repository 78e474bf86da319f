/*
 * Drives a Bluetooth unlock screen that starts the unlock either from a phone shake or from a
 * manual scan for nearby locks. The accelerometer listener is registered through preShakeAndGif
 * (from onResume, the help dialog's dismissal, and the scan dialog's dismissal) and removed
 * through noPreShakeAndGif (in onStop and before scanning). The stopped flag and isFinishing keep
 * dismissal callbacks from registering it again. An accepted shake vibrates and plays a split
 * top/bottom animation, and the end of that animation opens BluetoothUnlockActivity with an empty
 * device list. The manual path shows BluetoothDeviceDialog and subscribes to a scan filtered by
 * the configured RSSI range and the confirmed order's lock code, posting the sorted results to the
 * dialog or a none-found dialog.
 */
package com.renladex.bike.ui.bluetooth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.BluetoothLock;
import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.adapter.BluetoothAdapter;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.LLBluetoothDeviceFilter;
import com.renladex.bike.util.SharedPreferencesUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.polidea.rxandroidble.RxBleConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscription;

/**
 * Passed as the listener to BluetoothDeviceDialog.showDialog, so a device picked in the dialog
 * comes back through connect.
 */
public class BluetoothShakeActivity extends BaseUiActivity implements BluetoothAdapter.ConnetClickListener {
    @Deprecated
    final private static int REQUEST_CODE_INPUT_BIKE_CODE = GlobalStuff.getFreshInt();

    @BindView(R.id.iv_bottom)
    ImageView shakeBottom;
    @BindView(R.id.iv_top)
    ImageView shakeTop;
    @BindView(R.id.sd_gif)
    SimpleDraweeView sdGif;
    @BindView(R.id.iv_bluetooth_shake_full)
    ImageView ivShakeFull;
    @BindView(R.id.rl_shake_ani)
    View rlShakeAni;
    @BindView(R.id.ll_shake)
    LinearLayout llShake;

    /**
     * Length in milliseconds of each half of the shake animation; the second half starts after
     * opentime, so one shake animation runs 250 + 250 = 500 ms.
     */
    private final static long opentime = 250;
    private final static long closeime = 250;
    private Vibrator vibrator;
    private SensorManager sensorManager;
    /**
     * Fetched lazily on the first registration and reused when unregistering.
     */
    private Sensor sensor = null;
    /**
     * While this dialog is added, onSensorChanged ignores shakes; onStop dismisses it.
     */
    BluetoothDeviceDialog bluetoothDeviceDialog;
    /**
     * Hidden by startHelpGif and shown after each accepted shake.
     */
    @BindView(R.id.tv_shake_none_response)
    View shakeNoneResponse;
    private RxBleConnection rxBleConnection;
    /**
     * Cleared in onResume and set in onStop; preShakeAndGif refuses to register while it is true.
     */
    private boolean stopped;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.bluetooth_unlock_title);
        setContentView(R.layout.activity_bluetooth_shake);
        // Binding must follow setContentView and precede startHelpGif, which uses the bound views.
        ButterKnife.bind(this);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        navigationBar.addRightView(getString(R.string.how_to_unlock), this::howToUnlock);
        startHelpGif();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be cleared before preShakeAndGif below, or the registration would be skipped.
        stopped = false;
        // On first use the help dialog is shown and shake detection starts only when it is
        // dismissed; otherwise detection starts straight away.
        if (SharedPreferencesUtil.hasFirstUseBluetoothUnlock(this)) {
            HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_how_bluettooth_unlock, getString(R.string.P0_4_D2_3), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startHelpGif();
                    preShakeAndGif();
                }
            });
            SharedPreferencesUtil.setHasUsedBluetton(this);
        } else {
            preShakeAndGif();
        }
    }

    /**
     * Shows the same help dialog without a dismiss listener, so shake registration is left as it
     * is.
     */
    final void howToUnlock(View view) {
        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.dialog_help_how_bluettooth_unlock, getString(R.string.P0_4_D2_3), null);
    }

    @OnClick(R.id.bt_unlock_by_enter_bike)
    public void onClickInputBikeCode() {
        Intent intentEnterBikeCode = new Intent(getContext(), GetBikeCodeActivity.class);
        intentEnterBikeCode.putExtra("bike_code_purpose", 2);
        intentEnterBikeCode.putExtra("CREATEORDER", getIntent().getStringExtra("CREATEORDER"));
        startActivity(intentEnterBikeCode);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @OnClick(R.id.bt_unlock_find_self)
    public void onClickFindBluetoothSelf() {
        noPreShakeAndGif();

        bluetoothDeviceDialog = BluetoothDeviceDialog
                .showDialog(getSupportFragmentManager(), null, this, dialog -> {
                    preShakeAndGif();
                    if (findSubscription != null && !findSubscription.isUnsubscribed()) {
                        findSubscription.unsubscribe();
                    }
                });
        findSubscription = findDevice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_INPUT_BIKE_CODE) {
                String curBikeCode = data.getStringExtra("bike_code");
            }
        }
    }

    /**
     * Returns the current bike's lock code only when BikeManager holds an order in Confirmed
     * status, else null, which leaves the scan filter without a lock code.
     */
    private String getCurLockCode() {
        return (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Confirmed)
                ? BikeManager.getInstance().getCurBike().lockCode : null;
    }

    /**
     * Same Confirmed-order guard as getCurLockCode, returning the Bike instead of its code.
     */
    private Bike getCurBike() {
        return (BikeManager.getInstance().getCurOrder() != null && BikeManager.getInstance().getCurOrder().status == OrderStatus.Confirmed)
                ? BikeManager.getInstance().getCurBike() : null;
    }

    /**
     * Resets to the idle state: only the autoplaying asset gif is shown, and the split animation,
     * full image and no-response link are hidden.
     */
    private void startHelpGif() {
        sdGif.setVisibility(View.VISIBLE);
        ivShakeFull.setVisibility(View.GONE);
        rlShakeAni.setVisibility(View.GONE);
        sdGif.setVisibility(View.VISIBLE);
        Uri uri = Uri.parse("asset:///bluetooth_shake.gif");
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)//设置uri
                .setAutoPlayAnimations(true) //设置加载图片完成后是否直接进行播放
                .build();

        sdGif.setController(controller);
        shakeNoneResponse.setVisibility(View.GONE);
    }

    private void preShakeAndGif() {
        // Skips registration while finishing or stopped, so a dismiss callback during teardown
        // or in the background cannot re-register the listener.
        if (sensorManager != null && !isFinishing() && !stopped) {
            if (sensor == null)
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Registering with SENSOR_DELAY_NORMAL; noPreShakeAndGif undoes it with the same
            // listener and sensor.
            sensorManager.registerListener(sensorEventListener, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void noPreShakeAndGif() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener, sensor);
        }
    }

    @Override
    protected void onStop() {
        // Set before the dialog is dismissed below, so its dismiss callback calling preShakeAndGif
        // cannot register the listener again; an exception from dismiss is ignored.
        stopped = true;
        noPreShakeAndGif();
        try {
            if (bluetoothDeviceDialog != null)
                bluetoothDeviceDialog.dismiss();
        } catch (Exception e) {
        }
        super.onStop();
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        // Time of the last accepted shake; kept across unregister and register, so the one-second
        // gap also spans a return to this screen.
        private long lastTime = 0;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Shakes count only when no scan dialog is attached.
            if (bluetoothDeviceDialog == null || !bluetoothDeviceDialog.isAdded()) {
                float xValue = Math.abs(event.values[0]);
                float yValue = Math.abs(event.values[1]);
                float zValue = Math.abs(event.values[2]);
                // Any single axis over 17 in absolute value counts; the readings include gravity,
                // so (3, 18, 5) qualifies through y while (9.8, 0, 0) does not.
                float shake = 17;
                if (xValue > shake || yValue > shake || zValue > shake) {
                    long currentTime = System.currentTimeMillis();
                    long time = currentTime - lastTime;
                    // Debounce: with an accepted shake at 5000 ms, one at 5600 ms is dropped
                    // without moving lastTime, and one at 6000 ms (gap 1000, not under 1000) is
                    // accepted.
                    if (time < 1000) {
                        return;
                    } else {
                        lastTime = currentTime;
                    }
                    //摇到就震动300毫秒
                    vibrator.vibrate(300);
                    // The animation's end, not this call, opens the unlock screen.
                    shakeAnimStart();

                    shakeNoneResponse.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * On a scan error the base handling runs first, then the scan is cancelled and the dialog
     * dismissed; the dismissal restarts shake detection through the dialog's callback.
     */
    private ErrorCodeAction findDeviceErrorAction = new ErrorCodeAction(this) {
        @Override
        public void call(Throwable throwable) {
            super.call(throwable);
            if (!findSubscription.isUnsubscribed()) {
                findSubscription.unsubscribe();
            }
            bluetoothDeviceDialog.dismiss();
        }

        // A client-side failure shows a time-out dialog instead of the base handling.
        public void callClient(ClientThrowable throwable, boolean doAutoHandle) {
            CommonDialog.Params params = new CommonDialog.Params.Builder(BluetoothShakeActivity.this)
                    .setTitle(getString(R.string.unlock_time_out))
                    .setMessage(getString(R.string.dialog_message_time_out_no_network))
                    .setOkButton(getString(R.string.P0_4_D2_3), null).build();

            CommonDialog.show(BluetoothShakeActivity.this, params);
        }

        // After the base handling, an unknown error is reported as no device found.
        public void callUnKnow(Throwable throwable, boolean doAutoHandle) {
            super.callUnKnow(throwable, doAutoHandle);
            showNoneBluetoothDevice(BluetoothShakeActivity.this.getContext());
        }
    };

    /**
     * Its OK button restarts shake detection; its cancel button goes to bike-code entry through
     * onClickInputBikeCode.
     */
    private void showNoneBluetoothDevice(Context context) {
        CommonDialog.Params params = new CommonDialog.Params.Builder(context)
                .setTitle(R.string.bluetooth_shake_unfind_device)
                .setMessage(R.string.bluetooth_shake_please_close_bike_re_unlock)
                .setOkButton(R.string.i_konw, v -> preShakeAndGif())
                .setCancelButton(R.string.unfind_device_scan_unlock, v -> {
                    onClickInputBikeCode();
                }).build();
        CommonDialog.show(context, params);
    }


    @OnClick(R.id.tv_shake_none_response)
    public void shakeNoeResponse() {
        HelpDialogFragment.showDialog(getSupportFragmentManager(), R.drawable.shake_noe_response, getString(R.string.P0_4_D2_3), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Top half: moves up 80% of its own height over 250 ms, then a second translation of +80%
     * starting at 250 ms brings it back, so at 500 ms the net offset is -0.8 + 0.8 = 0. Only this
     * set carries startListener, so the unlock screen opens once per shake.
     */
    public AnimationSet getUpAnim() {
        AnimationSet animup = new AnimationSet(true);
        //此处表示往上走，再往下走
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.8f);
        mytranslateanimup0.setDuration(opentime);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        mytranslateanimup1.setDuration(closeime);
        mytranslateanimup1.setStartOffset(opentime);
        mytranslateanimup1.setInterpolator(new AccelerateInterpolator(1.0f));
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        animup.setAnimationListener(startListener);


        return animup;
    }


    /**
     * Mirror of getUpAnim for the bottom half (+80% then -80%) with no listener, so it cannot open
     * the unlock screen a second time.
     */
    public AnimationSet getDownAnim() {
        AnimationSet animdn = new AnimationSet(true);
        //往下走，再往上
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.8f);
        mytranslateanimdn0.setDuration(opentime);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.8f);
        mytranslateanimdn1.setDuration(closeime);
        mytranslateanimdn1.setStartOffset(opentime);
        mytranslateanimdn1.setInterpolator(new AccelerateInterpolator(1.0f));
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        return animdn;
    }

    /**
     * Swaps the idle gif and full image for the split view, then animates both halves at once.
     */
    private void shakeAnimStart() {

        sdGif.setVisibility(View.GONE);
        ivShakeFull.setVisibility(View.GONE);
        rlShakeAni.setVisibility(View.VISIBLE);


        shakeTop.startAnimation(getUpAnim());
        shakeBottom.startAnimation(getDownAnim());

    }


    /**
     * When the top half finishes, the full image returns, the split view hides and
     * BluetoothUnlockActivity opens with an empty device list.
     */
    private Animation.AnimationListener startListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {


            ivShakeFull.setVisibility(View.VISIBLE);
            rlShakeAni.setVisibility(View.GONE);
            animation.reset();
            //摇到了，跳转开门页
            BluetoothUnlockActivity.launchForm(getContext(), new ArrayList<>());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void startUnlockActivity(LLBluetoothDevice llBluetoothDevice) {
        BluetoothUnlockActivity.launchForm(this, llBluetoothDevice);
    }

    /**
     * Set by onClickFindBluetoothSelf and read by the dialog's dismiss callback, the error action
     * and the result handler to cancel the scan.
     */
    private Subscription findSubscription;

    /**
     * Each emitted list hides the loading view, is sorted with RssiComparator, and is then handled
     * on the UI thread through llShake.post: an empty list cancels the scan, dismisses the dialog
     * and shows the none-found dialog, and any other list is added to the dialog.
     */
    private Subscription findDevice() {
        noPreShakeAndGif();
        return findDevice(getCurLockCode(), getCurBike()).subscribe(llBluetoothDevices -> {
            llShake.post(new Runnable() {
                @Override
                public void run() {
                    dismisLoading();
                }
            });
            //按照信号的强度排序
            Collections.sort(llBluetoothDevices, new LLBluetoothDevice.RssiComparator());

            if (llBluetoothDevices.size() == 0) {
                if (!findSubscription.isUnsubscribed()) {
                    findSubscription.unsubscribe();
                }
                llShake.post(() -> {
                    bluetoothDeviceDialog.dismiss();
                    showNoneBluetoothDevice(BluetoothShakeActivity.this);
                });
            } else {
                llShake.post(() -> {
                    //更新dialog里的列表
                    bluetoothDeviceDialog.addDevices(llBluetoothDevices);
                });
            }
        }, findDeviceErrorAction);
    }

    @Override
    public void connect(LLBluetoothDevice llBluetoothDevice) {
        startUnlockActivity(llBluetoothDevice);
    }

    /**
     * The RSSI bounds come from AppSettings searchMax and searchMin; lockCode and lockCodeBike are
     * null unless the current order is Confirmed.
     */
    public Observable<List<LLBluetoothDevice>> findDevice(String lockCode, Bike lockCodeBike) {
        int maxRssi = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.searchMax;
        int minRssi = AppSettings.getInstance().getAppSettings().bluetoothReceptionRange.searchMin;

        return BluetoothLock.findBikeWithBluetooth(this, new LLBluetoothDeviceFilter(this)
                .maxRssi(maxRssi)
                .minRssi(minRssi)
                .pointLockCode(lockCode), lockCodeBike);
    }

}
