package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import cheekiat.slideview.SlideView;

import standin.BikeApi;
import standin.BluetoothBikeLock;
import standin.StandInServer;

/**
 * Bluetooth unlock and shake to unlock from the home screen against the stand-in of the bike's
 * Bluetooth lock, the lock command at the end of the ride, and an unlock failure reported. The
 * member verified the identity and paid the deposit before (paid in these tests).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPayTask.class)
public class BluetoothJobsTest {

    /** Inside the station by 武林广场 (Device.HERE). */
    private static final LatLng STATION = new LatLng(Device.HERE.latitude - 0.0004, Device.HERE.longitude - 0.0005);

    private StandInServer server;
    private MainApplication app;
    private ActivityController<MainActivity> home;
    private BikeApi.Bike bike;
    private BluetoothBikeLock lock;
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        // The phone's accelerometer.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        server = StandInServer.shared();
        home = Device.signedInHome();
        Device.giveLocationFix(app, Device.HERE);
        Device.verifiedMemberWithDeposit(home.get());
        // The lock of the Bluetooth bike nearest to the rider.
        lock = BluetoothBikeLock.nearest(server.bike, Device.HERE.latitude, Device.HERE.longitude).switchOn();
        bike = lock.bike;
    }

    /** The screens the test opened close as the user leaves them, leaving no listener behind. */
    @After
    public void tearDown() {
        lock.switchOff();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : opened) {
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
            instrumentation.callActivityOnDestroy(screen);
        }
        home.pause().stop().destroy();
    }

    /**
     * The rider looks for Bluetooth bikes: the locks heard are looked up by their lock codes, the
     * one picked gets the unlock command over Bluetooth, opens, and the ride starts.
     */
    @Test
    public void bluetoothUnlockFindsTheLockByItsCodeAndStartsTheRide() {
        BluetoothShakeActivity shake = openShakeScreen();
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        BluetoothDeviceDialog dialog = fragment(shake, BluetoothDeviceDialog.class);
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.rv_device);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(bike.code, dialog.getDevices().get(0).bike.code);

        // The list as the dialog's window lays it out.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        list.getChildAt(0).findViewById(R.id.tv_unlock).performClick();
        BluetoothUnlockActivity unlock = tracked(open(shake, BluetoothUnlockActivity.class));
        TextView state = (TextView) unlock.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        assertTrue(lock.isOpen());
        assertFalse(bike.isLocked);
        assertTrue(((TextView) unlock.findViewById(R.id.tv_bikecode)).getText().toString().contains(bike.code));
        // The ride goes on on the home screen, once the server has the lock's report.
        Device.startedIntent(unlock, MainActivity.class);
    }

    /**
     * With Bluetooth off (the phone keeps it off when the app asks to switch it on), a shake brings
     * the app's prompt that no bike was found; with Bluetooth on, a shake opens the nearest lock.
     */
    @Test
    @Config(shadows = BluetoothKeptOff.class)
    public void shakeUnlocksTheNearestLockOnceBluetoothIsOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        BluetoothShakeActivity shake = openShakeScreen();
        BluetoothUnlockActivity unlock = shake(shake);
        waitFor(() -> dialogTitled(unlock.getString(R.string.unlock_un_find_device)) != null);
        dialogTitled(unlock.getString(R.string.unlock_un_find_device)).findViewById(R.id.llloginsdk_ok).performClick();
        assertTrue(unlock.isFinishing());
        assertFalse(lock.isOpen());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        BluetoothUnlockActivity again = shake(shake);
        TextView state = (TextView) again.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        assertTrue(lock.isOpen());
    }

    /**
     * At the end of a ride on the Bluetooth bike the rider parks at a station and slides to lock:
     * the lock command is answered and the order ends.
     */
    @Test
    public void lockAtTheEndOfTheRideFinishesTheOrder() {
        BluetoothUnlockActivity unlock = shake(openShakeScreen());
        TextView state = (TextView) unlock.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        // Back on the home screen, which refreshes as it comes to the front.
        home.pause().resume();
        View lockButton = home.get().findViewById(R.id.lock_bt);
        waitFor(lockButton::isShown);

        Device.drainStarted(home.get());
        lockButton.performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        BikeStationActivity station = tracked(open(home.get(), BikeStationActivity.class));
        // The rider walks into the station (the next fix two seconds on).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Device.moveTo(app, STATION);
        idle();
        Device.drainStarted(station);
        slide((SlideView) station.findViewById(R.id.slide_view));
        waitFor(() -> shadowOf(station).peekNextStartedActivity() != null);
        Intent finished = shadowOf(station).getNextStartedActivity();
        assertEquals(BikeFinishActivity.class.getName(), finished.getComponent().getClassName());
        assertTrue(bike.isLocked);
        assertEquals("Locked", bike.lockStatus);
        // The finish screen shows the order; once closed it can open for the next ride.
        Robolectric.buildActivity(BikeFinishActivity.class, finished).setup().pause().stop().destroy();
    }

    /** A jammed lock answers that it could not open: the app reports the failure to the server and says so. */
    @Test
    public void unlockFailureIsReported() {
        lock.jam();
        BluetoothUnlockActivity unlock = shake(openShakeScreen());
        waitFor(() -> dialogTitled(unlock.getString(R.string.dialog_unlock_failed)) != null);
        Predicate<JsonObject> ofThisBike = r -> r.has("BikeCode") && bike.code.equals(r.get("BikeCode").getAsString());
        waitFor(() -> server.records.on("/me/abnormities").stream().anyMatch(ofThisBike));
        JsonObject report = server.records.on("/me/abnormities").stream().filter(ofThisBike).findFirst().get();
        assertEquals("UnlockError", report.get("Code").getAsString());
        assertEquals("0201", report.get("Data").getAsString());
        assertFalse(lock.isOpen());
    }

    private BluetoothShakeActivity openShakeScreen() {
        Device.drainStarted(home.get());
        home.get().findViewById(R.id.unlock_bt).performClick();
        BluetoothShakeActivity shake = tracked(open(home.get(), BluetoothShakeActivity.class));
        // The first Bluetooth unlock shows how it is done.
        fragment(shake, HelpDialogFragment.class).getDialog().findViewById(R.id.button).performClick();
        idle();
        return shake;
    }

    private <T extends Activity> T tracked(T screen) {
        opened.add(screen);
        return screen;
    }

    /** The rider shakes the phone; the shake screen's animation then opens the unlock screen. */
    private BluetoothUnlockActivity shake(BluetoothShakeActivity shake) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20f, 0f, 9.8f}).build());
        Device.frames(shake, 1200);
        return tracked(open(shake, BluetoothUnlockActivity.class));
    }

    /** The rider drags the slider's thumb to the far end and lets go. */
    private static void slide(SlideView slider) {
        SeekBar bar = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i) instanceof SeekBar) {
                bar = (SeekBar) slider.getChildAt(i);
            }
        }
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
    }

    private static Dialog dialogTitled(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(R.id.title);
            if (dialog.isShowing() && view != null && title.equals(view.getText().toString())) {
                return dialog;
            }
        }
        return null;
    }

    /** A phone that keeps Bluetooth off when an app asks to switch it on (the user said no). */
    @Implements(BluetoothAdapter.class)
    public static class BluetoothKeptOff extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean enable() {
            return false;
        }
    }

    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
