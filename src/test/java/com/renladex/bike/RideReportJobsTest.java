package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BikeMthodDialog;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BluetoothBikeLock;
import standin.StandInServer;

/**
 * Reports made from the home screen's ride panel while a ride is under way, by a member who
 * verified the identity and paid the deposit (paid in these tests): a billing error on a scanned
 * bike's single ride and a lock that will not shut on a day-rent ride (the feedback form), and the
 * free bike change the panel offers in the first minutes of a ride on a Bluetooth bike (the report
 * items the home screen posts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPayTask.class)
public class RideReportJobsTest {

    @Rule
    public final Device.Home device = new Device.Home();

    private StandInServer server;
    private MainActivity home;

    @Before
    public void verifiedMemberAtHome() throws Exception {
        server = StandInServer.shared();
        home = device.signedIn();
        Device.giveLocationFix(device.app, Device.HERE);
        Device.verifiedMemberWithDeposit(home);
    }

    /** On a scanned bike's single ride the panel's appeal link opens the feedback form; the billing error is sent and stored. */
    @Test
    public void billingErrorFeedbackFromTheRidePanel() throws Exception {
        Device.scanned(scanner(), "https://bike.example/qr?bikeCode=100013");
        Device.unlocked(device.controller);
        waitFor(home.findViewById(R.id.singleusing)::isShown);
        home.findViewById(R.id.tv_appeal).performClick();
        FeedbackActivity feedback = Device.started(home, FeedbackActivity.class).get();
        RadioGroup reasons = feedback.findViewById(R.id.rg_report_reason);
        waitFor(() -> reasons.getChildCount() == 1);
        assertEquals("计费异常", ((RadioButton) reasons.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) reasons.getChildAt(0)).isChecked());
        assertEquals("100013", ((TextView) feedback.findViewById(R.id.tv_bikecode)).getText().toString());
        ((TextView) feedback.findViewById(R.id.et_lable)).setText("还车后仍在计费");
        JsonObject sent = send(feedback);
        assertEquals("F31", sent.get("categoryItemId").getAsString());
        assertEquals("100013", sent.get("bikeCode").getAsString());
        assertEquals("还车后仍在计费", sent.get("description").getAsString());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    /** On a day-rent ride the panel's link for a lock that will not shut opens the form without a list: its failure is sent. */
    @Test
    public void canNotLockFeedbackFromTheDayRentPanel() throws Exception {
        GetBikeCodeActivity scan = scanner();
        scan.findViewById(R.id.btn_package).performClick();
        idle();
        BikeMthodDialog rules = (BikeMthodDialog) scan.getSupportFragmentManager().getFragments().stream()
                .filter(BikeMthodDialog.class::isInstance).findFirst().get();
        ((ListView) rules.getView().findViewById(R.id.lv_bike_method)).setItemChecked(0, true);
        rules.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        Device.scanned(scan, "https://bike.example/qr?bikeCode=100014");
        Device.unlocked(device.controller);
        View panel = home.findViewById(R.id.dailyusing);
        waitFor(panel::isShown);
        TextView tip = panel.findViewById(R.id.tv_tip);
        Spanned link = (Spanned) tip.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(tip);
        FeedbackActivity feedback = Device.started(home, FeedbackActivity.class).get();
        // The form loads its failure while its loading dialog shows.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(View.GONE, feedback.findViewById(R.id.rg_report_reason).getVisibility());
        JsonObject sent = send(feedback);
        assertEquals("F22", sent.get("categoryItemId").getAsString());
        assertEquals("100014", sent.get("bikeCode").getAsString());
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
            int sent = server.records.on("/me/feedbacks").size();
            dialog.findViewById(R.id.tvReport).performClick();
            waitFor(() -> server.records.on("/me/feedbacks").size() > sent);
            JsonObject report = last(server.records.on("/me/feedbacks"));
            assertEquals("R11", report.get("categoryItemId").getAsString());
            assertEquals("FailureFree", report.get("kind").getAsString());
            assertEquals(lock.bike.code, report.get("bikeCode").getAsString());
        } finally {
            lock.switchOff();
        }
    }

    /** The home screen's scan button opens the scanner. */
    private GetBikeCodeActivity scanner() {
        Device.drainStarted(home);
        home.findViewById(R.id.unlock_qr).performClick();
        return Device.started(home, GetBikeCodeActivity.class).get();
    }

    /** The user sends the form and confirms; returns what the server stored once the form closes. */
    private JsonObject send(FeedbackActivity feedback) {
        feedback.findViewById(R.id.btn_report).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        waitFor(feedback::isFinishing);
        return last(server.records.on("/me/feedbacks"));
    }

    /** The Bluetooth bike nearest to the rider opened by a shake after the home screen's Bluetooth button; back at the home screen. */
    private void bluetoothRide() {
        SensorManager sensors = (SensorManager) device.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Device.drainStarted(home);
        home.findViewById(R.id.unlock_bt).performClick();
        BluetoothShakeActivity shake = Device.open(home, BluetoothShakeActivity.class);
        idle();
        // The first Bluetooth unlock shows how it is done.
        shake.getSupportFragmentManager().getFragments().stream().filter(HelpDialogFragment.class::isInstance)
                .forEach(help -> ((HelpDialogFragment) help).getDialog().findViewById(R.id.button).performClick());
        idle();
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 0f, 9.8f}).build());
        Device.frames(shake, 1200);
        BluetoothUnlockActivity unlock = Device.open(shake, BluetoothUnlockActivity.class);
        TextView state = unlock.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        device.controller.pause().resume();
    }

    private static JsonObject last(List<JsonObject> records) {
        return records.get(records.size() - 1);
    }
}
