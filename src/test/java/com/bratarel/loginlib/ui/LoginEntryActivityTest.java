/*
 * Drives the sign-in screen through its views under Robolectric. Each test resets the library
 * singletons, registers an EventRecorder for SignedInEvent and asks LoginLibrary to open the
 * register or sign-in screen. It then builds the LoginEntryActivity from the intent that was
 * started, fills its fields and clicks submit. waitFor polls until the activity finishes or a
 * toast appears. Results are checked on LoginLibrary, on the StandInServer's membership and on the
 * recorded event.
 */
package com.bratarel.loginlib.ui;

import static com.bratarel.loginlib.LoginLibraryApiTest.waitFor;
import static com.bratarel.loginlib.LoginLibraryApiTest.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bratarel.loginlib.LoginEntryActivity;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.renladex.bike.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The sign-in screen, opened through LoginLibrary, against the stand-in membership server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginEntryActivityTest {

    /**
     * Set once per class; register reads the issued codes from it.
     */
    private static StandInServer server;

    /**
     * One per test instance: registered in initLibrary, unregistered in tearDown.
     */
    private final EventRecorder events = new EventRecorder();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void initLibrary() throws Exception {
        // Both singletons outlive a test; each test starts them afresh on its own Application.
        setStatic(LoginLibrary.class, "instance", null);
        setStatic(SDKApiClient.class, "mApiClient", null);
        LoginLibrary.getInstance().init(RuntimeEnvironment.getApplication(), MemberCredentialKind.Mobile);
        // Registered after init, so it sees only the events of this test.
        SDKEventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Unregistered here, because resetting the singletons does not reset the bus.
        SDKEventBus.getDefault().unregister(events);
        SDKApiClient.getInstance().getmRequestQueue().stop();
    }

    @Test
    public void registerWithVerificationCodeSignsTheNewMemberIn() {
        register("13900000001", "secret1");

        assertSignedInAs("13900000001");
    }

    @Test
    public void signInWithMobileAndPassword() {
        register("13900000002", "secret2");
        // Clears the session and the event that register left behind, so the checks below see only
        // this sign-in.
        LoginLibrary.getInstance().saveSignInResponseData(null);
        events.signedIn = null;

        // register already took its own started intent, so the next started activity is the one
        // this call opens.
        LoginLibrary.getInstance().goSignIn();
        LoginEntryActivity activity = startedLoginEntryActivity();
        type(activity, R.id.llloginsdk_login_mobile, "13900000002");
        type(activity, R.id.llloginsdk_login_password, "secret2");
        activity.findViewById(R.id.llloginsdk_login_submit).performClick();
        // The screen finishes only when sign-in succeeds.
        waitFor(activity::isFinishing);

        assertSignedInAs("13900000002");
    }

    @Test
    public void wrongPasswordKeepsTheScreenAndShowsTheServersMessage() {
        LoginLibrary.getInstance().goSignIn();
        LoginEntryActivity activity = startedLoginEntryActivity();
        type(activity, R.id.llloginsdk_login_mobile, "13900000003");
        type(activity, R.id.llloginsdk_login_password, "wrong");
        // This sign-in fails, so the screen should stay open.
        activity.findViewById(R.id.llloginsdk_login_submit).performClick();
        // A failure shows as a toast, so the test waits for that instead of for the screen to
        // finish.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        // No SignedInEvent may be posted for a failed sign-in.
        assertNull(events.signedIn);
    }

    /** Registers through the screen LoginLibrary.goRegister() opens: code, then code and password. */
    private void register(String mobile, String password) {
        LoginLibrary.getInstance().goRegister();
        LoginEntryActivity activity = startedLoginEntryActivity();
        type(activity, R.id.llloginsdk_login_mobile, mobile);
        // The code request is asynchronous; the next line waits until the server has issued the
        // code.
        activity.findViewById(R.id.llloginsdk_login_get_veri_code).performClick();
        waitFor(() -> server.membership.veriCode(mobile, "Register") != null);
        // Types the code read from the server, as the user would.
        type(activity, R.id.llloginsdk_login_veri_code, server.membership.veriCode(mobile, "Register"));
        type(activity, R.id.llloginsdk_login_password, password);
        activity.findViewById(R.id.llloginsdk_login_submit).performClick();
        waitFor(activity::isFinishing);
    }

    private void assertSignedInAs(String mobile) {
        assertTrue(LoginLibrary.getInstance().isUserSignedIn());
        assertEquals(mobile, LoginLibrary.getInstance().getUserLoginMobile());
        assertNotNull(server.membership.memberOf(LoginLibrary.getInstance().getSessionId()));
        // The posted event must carry the same session the library stored.
        assertEquals(LoginLibrary.getInstance().getSessionId(), events.signedIn.signInResponseData.getSessionId());
    }

    /** LoginLibrary starts the screen from the application context; build the activity it asked for. */
    private static LoginEntryActivity startedLoginEntryActivity() {
        // Takes the oldest activity intent started from the application context and removes it
        // from Robolectric's record, so each call returns a different intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginEntryActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist before the
        // test types into them.
        return Robolectric.buildActivity(LoginEntryActivity.class, intent).setup().get();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(LoginEntryActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Public for the bus; signedIn stays null until an event arrives.
     */
    public static class EventRecorder {
        SignedInEvent signedIn;

        public void onEvent(SignedInEvent event) {
            signedIn = event;
        }
    }
}
