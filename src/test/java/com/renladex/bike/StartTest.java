package com.renladex.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bratarel.loginlib.LoginLibrary;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.WelcomeActivity;
import com.renladex.bike.util.WelcomeAdsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start: MainApplication.onCreate runs whole, the launcher WelcomeActivity shows its default
 * picture, then the stand-in ads API's flash ad, and goes on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.shared();
    }

    @Test
    public void appStartsThroughTheWelcomeAdToTheHomeScreen() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getApplication());
        // onCreate ran to its end: sign-in library, Fresco, BLE client, screen receiver.
        assertEquals("Bike", LoginLibrary.getInstance().sApplication);
        // The sign-in library is initialised once per process; tests before this one in the same
        // JVM had their own application (see Device.setUp).
        Device.initSignInLibrary(app);
        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(MainApplication.bleClient);
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());

        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ivDefaultAd).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.flFlash).getVisibility());

        // The ad groups arrive on other threads and the picture is saved in the background, all
        // before the welcome screen's 1.5 s choice.
        for (int i = 0; i < 600 && WelcomeAdsUtil.getIns().whatToShow() != WelcomeAdsUtil.EnmFlashBanner.FLASH; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.flFlash).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.ivDefaultAd).getVisibility());
        assertEquals(1, app.getSharedPreferences("ad_shown_count", 0).getInt("id_ad-flash-1", 0));

        // The flash counts down 3 s and opens the home screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertSame(home.get(), MainActivity.getInstance());
        // Closed again so that it leaves EventBus before the next test.
        home.pause().stop().destroy();
    }
}
