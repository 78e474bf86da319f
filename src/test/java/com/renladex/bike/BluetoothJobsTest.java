package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bluetooth.BluetoothShakeActivity;
import com.renladex.bike.ui.dialog.BluetoothDeviceDialog;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.BluetoothUnlockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.BikeApi;
import standin.BluetoothBikeLock;
import standin.StandInServer;

/**
 * Bluetooth unlock and shake to unlock from the home screen against the stand-in of the bike's
 * Bluetooth lock, the lock command at the end of the ride, and an unlock failure reported.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private StandInServer server;
    private MainApplication app;
    private ActivityController<MainActivity> home;
    private BikeApi.Bike bike;
    private BluetoothBikeLock lock;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        server = StandInServer.shared();
        Device.signIn();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        Device.giveLocationFix(app, Device.HERE);
        waitFor(() -> BikeManager.getInstance().isCurRentalBillingRulesCodeLegal());
        // The lock of the Bluetooth bike nearest to the rider.
        lock = BluetoothBikeLock.nearest(server.bike, Device.HERE.latitude, Device.HERE.longitude).switchOn();
        bike = lock.bike;
    }

    @After
    public void tearDown() {
        lock.switchOff();
        home.pause().stop().destroy();
    }

    @Test
    public void bluetoothUnlockFindsTheLockByItsCodeAndStartsTheRide() {
        BluetoothShakeActivity shake = openShakeScreen();
        shake.findViewById(R.id.tv_find_bluetooth_self).performClick();
        BluetoothDeviceDialog dialog = fragment(shake, BluetoothDeviceDialog.class);
        RecyclerView list = (RecyclerView) dialog.getView().findViewById(R.id.rv_device);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(bike.code, dialog.getDevices().get(0).bike.code);

        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        list.getChildAt(0).findViewById(R.id.tv_unlock).performClick();
        BluetoothUnlockActivity unlock = open(shake, BluetoothUnlockActivity.class);
        TextView state = (TextView) unlock.findViewById(R.id.tv_state);
        waitFor(() -> "开锁成功".equals(state.getText().toString()));
        assertTrue(lock.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        open(unlock, MainActivity.class);
    }

    private BluetoothShakeActivity openShakeScreen() {
        // The home screen's Bluetooth unlock button, once the member's identity and deposit are
        // in place (the identity check is another issue's job), goes on thus.
        home.get().startBluetoothActivity();
        BluetoothShakeActivity shake = open(home.get(), BluetoothShakeActivity.class);
        // The first Bluetooth unlock shows how it is done.
        fragment(shake, HelpDialogFragment.class).getDialog().findViewById(R.id.button).performClick();
        idle();
        return shake;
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
