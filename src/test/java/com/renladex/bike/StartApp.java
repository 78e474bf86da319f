/*
 * Runs the app in one Robolectric test the way a device would, stepping the main looper by the
 * wall-clock time that has passed so that StandInServer replies arriving on other threads land
 * about when they would on a phone. Each pass of the loop hands queued service starts to services
 * kept in a map, then, if an activity start is queued, prints and saves the current screen, pauses
 * it, launches the new one and stops the old one. The loop ends once the current screen is
 * MainActivity with at least one bike marker, or at the deadline, and one more idle second passes
 * before the last screen is shown.
 */
package com.renladex.bike;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (README), not a test: the host's part only. Starts the stand-in server, gives
 * the device a location fix and a network, launches the manifest's launcher activity, runs the main
 * looper, follows the activities and services the app starts, and prints each screen's shown text
 * with a PNG of it in -Dscreens.dir (default target/screens). Stops once MainActivity shows bikes
 * on its map, or after -Dstart.seconds (default 60).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * One controller per service class name, so a later start of the same service gets another
     * start command instead of a second instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Screens shown so far; it numbers both the printed heading and the PNG file name, so the
     * files sort in the order the screens appeared.
     */
    private int screens;
    /**
     * Start ids rise across all services together, the first command getting 1.
     */
    private int startIds;

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server: " + standin.StandInServer.shared().url());
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before launch, so the app's location requests go
        // through without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // The GPS provider is switched on before the position is simulated, so listeners on that
        // provider get it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.271640);
        fix.setLongitude(120.163395);
        shadowOf(locationManager).simulateLocation(fix);
        // Sticky, so a receiver the app registers later still gets this broadcast as it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The intent the package manager gives for the manifest's launcher activity, so the run
        // starts where a tap on the app icon would.
        ActivityController<? extends Activity> current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Deadline in milliseconds: 1000 × start.seconds, e.g. the default 60 gives now + 60000.
        // bikes is a long because stream count() returns one.
        long now = System.currentTimeMillis(), deadline = now + 1000L * Long.getLong("start.seconds", 60), bikes = 0;
        while (bikes == 0 && now < deadline) {
            // the looper's clock keeps pace with the wall clock, as the network answers do
            Thread.sleep(50);
            // The looper moves by the real time since the last pass, e.g. a pass that took 73 ms
            // runs every task due within 73 ms, so timers fire close to real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - now));
            now = System.currentTimeMillis();
            // All queued service starts are drained each pass; intents without a component are
            // skipped since startService needs a class name.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (service.getComponent() != null) {
                    startService(service);
                }
            }
            // At most one activity start is taken per pass; any others wait for later passes.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The screen is printed and saved while still resumed, before the pause below.
                show(current.get());
                // Pause old, launch and resume new, then stop old: the same order Android follows
                // when one activity replaces another.
                ActivityController<? extends Activity> previous = current.pause();
                current = launch(next);
                previous.stop();
                // Only a finishing activity is destroyed; others stay stopped, as they would on
                // the back stack.
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            if (current.get() instanceof MainActivity) {
                // Counts only markers carrying a Bike object, so markers tagged with anything else
                // or nothing do not end the loop.
                bikes = ((MapView) current.get().findViewById(R.id.map)).getMap().getMarkers().stream()
                        .filter(marker -> marker.getObject() instanceof Bike).count();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(current.get());
        System.out.println("bike markers on " + current.get().getClass().getSimpleName() + "'s map: " + bikes);
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start activity " + intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the screen is laid out by
        // the time the loop shows it.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    @SuppressWarnings("unchecked") // created once, as the system does, then given each start command
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        System.out.println("start service " + name + " " + intent.getAction());
        if (!services.containsKey(name)) {
            // create() runs once per class; later intents for the same class only reach
            // startCommand.
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
        }
        // Flags 0 and the next shared start id, e.g. the third start of any service gets id 3.
        services.get(name).withIntent(intent).startCommand(0, ++startIds);
    }

    /** Prints the screen's shown texts (then those of its shown dialogs) and saves its PNG. */
    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        // Incremented before use, so the first screen is number 1.
        System.out.println("== screen " + (++screens) + ": " + name);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // Dialogs sit in their own windows, outside the activity's decor, so their texts are
        // printed separately; only the activity's decor goes into the PNG.
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).forEach(dialog -> printTexts(dialog.getWindow().getDecorView()));
        // Sized from the decor's laid-out size, which setup() and the qualifiers' screen size
        // give.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Named by screen number and class, e.g. 3-MainActivity.png under target/screens.
        File file = new File(System.getProperty("screens.dir", "target/screens"), screens + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file.getPath());
    }

    private static void printTexts(View view) {
        // Any shown TextView with text is printed, buttons and edit fields included; newlines
        // become spaces so each text takes one output line.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        // Depth first in child order, so texts print in the order the views are drawn.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
