package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.BikeConfirmActivity;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.unlock.UnlockBikeActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import standin.BluetoothBikeLock;
import standin.StandInServer;

/**
 * Reports made from the home screen's ride panel while a ride is under way: a billing error on a
 * scanned bike's single ride (the feedback form), and the free bike change the panel offers in
 * the first minutes of a ride on a Bluetooth bike (the report items the home screen posts).
 */
@RunWith(RobolectricTestRunner.class)
public class RideReportJobsTest {

    private StandInServer server;
    private MainApplication app;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void signedInAtHome() throws Exception {
        server = StandInServer.shared();
        app = Device.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        Device.signIn();
        Device.giveLocationFix(app, Device.HERE);
        waitFor(() -> BikeManager.getInstance().isCurRentalBillingRulesCodeLegal() && app.getUserInfo() != null && app.getAppLocation() != null);
    }

    @After
    public void closeHomeScreen() {
        controller.pause().stop().destroy();
    }

    /** On a scanned bike's single ride the panel's appeal link opens the feedback form; the billing error is sent and stored. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void billingErrorFeedbackFromTheRidePanel() throws Exception {
        String bikeCode = scannedRide("Time30", "100004");
        home.findViewById(R.id.tv_appeal).performClick();
        FeedbackActivity feedback = opened(FeedbackActivity.class);
        RadioGroup reasons = feedback.findViewById(R.id.rg_report_reason);
        waitFor(() -> reasons.getChildCount() == 1);
        assertEquals("计费异常", ((RadioButton) reasons.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) reasons.getChildAt(0)).isChecked());
        assertEquals(bikeCode, ((TextView) feedback.findViewById(R.id.tv_bikecode)).getText().toString());
        ((TextView) feedback.findViewById(R.id.et_lable)).setText("还车后仍在计费");
        feedback.findViewById(R.id.btn_report).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        waitFor(feedback::isFinishing);
        JsonObject sent = last(server.reports.on("/me/feedbacks"));
        assertEquals("F31", sent.get("categoryItemId").getAsString());
        assertEquals(bikeCode, sent.get("bikeCode").getAsString());
        assertEquals("还车后仍在计费", sent.get("description").getAsString());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** On a day-rent ride the panel's link for a lock that will not shut opens the form without a list: its failure is sent. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void canNotLockFeedbackFromTheDayRentPanel() throws Exception {
        String bikeCode = scannedRide("DayRent", "100011");
        TextView tip = home.findViewById(R.id.dailyusing).findViewById(R.id.tv_tip);
        Spanned link = (Spanned) tip.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(tip);
        FeedbackActivity feedback = opened(FeedbackActivity.class);
        // The form loads its failure while its loading dialog shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(View.GONE, feedback.findViewById(R.id.rg_report_reason).getVisibility());
        assertTrue(feedback.findViewById(R.id.btn_report).isEnabled());
        feedback.findViewById(R.id.btn_report).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        waitFor(feedback::isFinishing);
        JsonObject sent = last(server.reports.on("/me/feedbacks"));
        assertEquals("F22", sent.get("categoryItemId").getAsString());
        assertEquals(bikeCode, sent.get("bikeCode").getAsString());
    }

    /** In the first minutes of a Bluetooth bike's ride the panel offers a free change: the failures chosen are posted by the home screen. */
    @Test
    public void freeChangeReportFromTheRidePanel() throws Exception {
        BluetoothBikeLock lock = BluetoothBikeLock.nearest(server.bike, Device.HERE.latitude, Device.HERE.longitude).switchOn();
        try {
            bluetoothRide();
            View lockRightNow = home.findViewById(R.id.tvLockRightNow);
            waitFor(lockRightNow::isShown);
            lockRightNow.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof FreeLimitDialog);
            ViewGroup failures = dialog.findViewById(R.id.gvFailure);
            waitFor(() -> failures.getChildCount() == 3);
            TextView flatTyre = failures.getChildAt(0).findViewById(R.id.tvFreeFailureType);
            assertEquals("车胎没气", flatTyre.getText().toString());
            flatTyre.performClick();
            int sent = server.reports.on("/me/feedbacks").size();
            dialog.findViewById(R.id.tvReport).performClick();
            waitFor(() -> server.reports.on("/me/feedbacks").size() > sent);
            JsonObject report = last(server.reports.on("/me/feedbacks"));
            assertEquals("R11", report.get("categoryItemId").getAsString());
            assertEquals("FailureFree", report.get("kind").getAsString());
            assertEquals(lock.bike.code, report.get("bikeCode").getAsString());
        } finally {
            lock.switchOff();
        }
    }

    /**
     * The deposit paid (in this test), the ride of billingCode confirmed as the home screen's scan button
     * does once its checks pass, the bike's QR code scanned and unlocked; back on the home screen
     * the ride's panel shows. Returns the bike's code.
     */
    private String scannedRide(String billingCode, String bikeCode) throws Exception {
        CashDepositRechargeActivity.launchFrom(home);
        CashDepositRechargeActivity deposit = opened(CashDepositRechargeActivity.class);
        waitFor(() -> ((TextView) deposit.findViewById(R.id.tv_amount)).getText().toString().contains("99"));
        deposit.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> "10".equals(app.getUserInfo().creditAmount));
        BikeConfirmActivity.launchFormForResult(home, null, billingCode, true, BikeConfirmActivity.REQUESTCODE_SCAN);
        opened(BikeConfirmActivity.class).findViewById(R.id.btn_confirm).performClick();
        GetBikeCodeActivity scan = opened(GetBikeCodeActivity.class);
        Result code = new Result();
        code.setContents("https://bike.example/qr?bikeCode=" + bikeCode);
        code.setBarcodeFormat(BarcodeFormat.QRCODE);
        find(scan.getWindow().getDecorView(), ZBarScannerView.class).deliverResult(code);
        UnlockBikeActivity unlock = opened(UnlockBikeActivity.class);
        backHome(unlock);
        waitFor(home.findViewById("Time30".equals(billingCode) ? R.id.singleusing : R.id.dailyusing)::isShown);
        return bikeCode;
    }

    /** The Bluetooth bike nearest to the rider opened by a shake, as the home screen's Bluetooth button leads to. */
    private void bluetoothRide() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        home.startBluetoothActivity();
        BluetoothShakeActivity shake = opened(BluetoothShakeActivity.class);
        idle();
        // The first Bluetooth unlock shows how it is done.
        for (android.support.v4.app.Fragment help : shake.getSupportFragmentManager().getFragments()) {
            if (help instanceof HelpDialogFragment) {
                ((HelpDialogFragment) help).getDialog().findViewById(R.id.button).performClick();
            }
        }
        idle();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 0f, 9.8f}).build());
        Device.frames(shake, 1200);
        BluetoothUnlockActivity unlock = Device.open(shake, BluetoothUnlockActivity.class);
        TextView state = unlock.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        controller.pause().resume();
    }

    /** The unlock screen, once it leads back to the home screen. */
    private void backHome(Activity unlock) throws Exception {
        Intent[] back = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            back[0] = shadowOf(unlock).getNextStartedActivity();
            return back[0] != null && MainActivity.class.getName().equals(back[0].getComponent().getClassName());
        });
        controller.pause().stop();
        controller.newIntent(back[0]).restart().resume();
        idle();
    }

    /** The next screen of type the home screen starts (others started meanwhile passed over), created and shown. */
    private <T extends Activity> T opened(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            for (Intent next = shadowOf(home).getNextStartedActivity(); next != null && started[0] == null; next = shadowOf(home).getNextStartedActivity()) {
                started[0] = type.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return started[0] != null;
        });
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The first view of type under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject last(List<JsonObject> records) {
        return records.get(records.size() - 1);
    }
}
