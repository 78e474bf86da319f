/*
 * Exercises the sign-in library's API calls against the shared StandInServer under Robolectric.
 * Before each test, the LoginLibrary and SDKApiClient singletons are cleared by reflection and the
 * library is initialised again on that test's Application. Requests are then sent through await,
 * or conditions are polled with waitFor; both run the main looper until a callback or check
 * succeeds. Verification codes and session state are read straight from server.membership. Each
 * test uses its own mobile number, because the server object comes from StandInServer.shared() and
 * is not reset between tests.
 */
package com.bratarel.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedOutEvent;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.JSONParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The sign-in library's API jobs, through LoginLibrary and SDKApiClient against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginLibraryApiTest {

    /**
     * Set once per class in startServer; tests read codes and sessions from its membership.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void initLibrary() throws Exception {
        // Both singletons outlive a test; each test starts them afresh on its own Application.
        setStatic(LoginLibrary.class, "instance", null);
        // setStatic sets the private static fields to null, so the next getInstance builds a new
        // object. If the field names stop matching those in LoginLibrary and SDKApiClient,
        // getDeclaredField throws NoSuchFieldException and every test fails here.
        setStatic(SDKApiClient.class, "mApiClient", null);
        // Must come after the reset, so the new instance is the one initialised, with Mobile as
        // the credential kind.
        LoginLibrary.getInstance().init(RuntimeEnvironment.getApplication(), MemberCredentialKind.Mobile);
    }

    @After
    public void stopQueue() {
        // Stops the Volley queue this test's client created, so its dispatcher threads do not run
        // on into the next test.
        SDKApiClient.getInstance().getmRequestQueue().stop();
    }

    @Test
    public void signInWithMobileAndPassword() {
        // The member must exist on the server before the sign-in request.
        register("13800000001", "secret1");

        // await returns only after onSuccess or onError; on an error, response stays null.
        Result<SignInResponse> result = await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestSignIn("13800000001", "secret1", cb));

        assertTrue(result.response.getData().isUserSignedIn());
        // The session id that comes back must map to a member on the server.
        assertNotNull(server.membership.memberOf(result.response.getData().getSessionId()));
        assertEquals("13800000001", result.response.getData().getUserLoginMobile());
    }

    @Test
    public void registerWithVerificationCode() {
        sendVeriCode("13800000003", MemberVeriCodeBusinessKind.Register);
        // Reads the code the server issued for this number and business kind, instead of receiving
        // it.
        String code = server.membership.veriCode("13800000003", "Register");

        // Checks the code with the server before it is used to register.
        assertNotNull(await((ApiCallback<ValidateVeriCodesResponse> cb) -> SDKApiClient.getInstance().requestGetVeriCodes("13800000003", false, MemberVeriCodeBusinessKind.Register, code, cb)).response);
        Result<SignInResponse> result = await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestPostMembers("13800000003", "secret3", code, cb));

        assertTrue(result.response.getData().isUserSignedIn());
        assertEquals("13800000003", result.response.getData().getUserLoginMobile());
        // The code is used up.
        assertEquals("验证码错误", await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestPostMembers("13800000004", "secret", code, cb)).errorMessage);
    }

    @Test
    public void changePassword() {
        // Saving the sign-in data makes the following requests carry this member's session.
        LoginLibrary.getInstance().saveSignInResponseData(register("13800000005", "old5"));

        assertNotNull(await((ApiCallback<PasswordResponse> cb) -> SDKApiClient.getInstance().requestChangePassword("13800000005", "old5", "new5", cb)).response);

        assertNotNull(await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestSignIn("13800000005", "new5", cb)).response);
        // The old password must now fail with the server's wrong-credentials text.
        assertEquals("手机号或密码错误", await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestSignIn("13800000005", "old5", cb)).errorMessage);
    }

    @Test
    public void recoverPassword() {
        register("13800000006", "forgotten");
        // Password recovery asks for a code of its own business kind, separate from the one that
        // registration used up.
        sendVeriCode("13800000006", MemberVeriCodeBusinessKind.PasswordRecovery);
        String code = server.membership.veriCode("13800000006", "PasswordRecovery");

        assertNotNull(await((ApiCallback<PasswordRecoveriesResponse> cb) -> SDKApiClient.getInstance().requestPostPasswordRecoveries("13800000006", "recovered", code, cb)).response);

        assertNotNull(await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestSignIn("13800000006", "recovered", cb)).response);
    }

    @Test
    public void signOutClearsTheSessionAndPostsSignedOutEvent() {
        LoginLibrary.getInstance().saveSignInResponseData(register("13800000007", "secret7"));
        // Read before signing out, because afterwards the library no longer holds this id.
        String sessionId = LoginLibrary.getInstance().getSessionId();
        // Once registered on the bus, its onEvent receives the SignedOutEvent.
        EventRecorder events = new EventRecorder();
        SDKEventBus.getDefault().register(events);
        AtomicReference<SignOutResponse> answer = new AtomicReference<>();
        // The finally block unregisters the recorder even if an assertion fails, because
        // initLibrary does not reset SDKEventBus.
        try {
            LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {
                @Override
                public void onSignOutSuccess(SignOutResponse signOutResponse) {
                    answer.set(signOutResponse);
                }
            });
            // Checked before the looper runs: the stored session is cleared at the call itself,
            // not when the server answers.
            assertFalse(LoginLibrary.getInstance().hasSessionId());
            waitFor(() -> events.signedOut.get() != null);
        } finally {
            SDKEventBus.getDefault().unregister(events);
        }

        assertNotNull(answer.get());
        // This sign-out was asked for, so bPassive is false; the unknown-session test below
        // expects true.
        assertFalse(events.signedOut.get().bPassive);
        // The server no longer knows the old session.
        assertNull(server.membership.memberOf(sessionId));
        // After sign-out the session id reads as an empty string, not null.
        assertEquals("", LoginLibrary.getInstance().getSessionId());
    }

    @Test
    public void anonymousSignInAndRenew() {
        // Drops any saved session, so the anonymous sign-in starts from none.
        LoginLibrary.getInstance().saveSignInResponseData(null);

        LoginLibrary.getInstance().requestAnonymousSignIn();
        waitFor(() -> LoginLibrary.getInstance().hasSessionId());
        // This reference is kept so the wait below can spot the new data object.
        SignInResponse.Data anonymous = LoginLibrary.getInstance().getSignInResponseData();
        assertFalse(anonymous.isUserSignedIn());

        LoginLibrary.getInstance().requestRenew();
        // Compares by reference, because renew is expected to keep the same session id, which the
        // next line checks.
        waitFor(() -> LoginLibrary.getInstance().getSignInResponseData() != anonymous);

        assertEquals(anonymous.getSessionId(), LoginLibrary.getInstance().getSessionId());
    }

    @Test
    public void profileUpdateThroughRequestPutProfile() {
        LoginLibrary.getInstance().saveSignInResponseData(register("13800000008", "secret8"));
        Profile profile = new Profile();
        profile.nickname = "骑手八号";
        AtomicReference<ResponseModel> answer = new AtomicReference<>();

        // The method reference answer::set serves as the callback and stores whatever
        // ResponseModel arrives.
        LoginLibrary.getInstance().requestPutProfile(profile, answer::set);
        waitFor(() -> answer.get() != null);

        assertTrue(answer.get() instanceof PutProfileResponse);
        assertEquals("修改成功", answer.get().message);
        // Reads the profile back from the server to show the nickname was stored, not just
        // acknowledged.
        Result<GetProfileResponse> stored = await((ApiCallback<GetProfileResponse> cb) -> SDKApiClient.getInstance().requestGetProfile(this, cb));
        assertEquals("骑手八号", stored.response.data.nickname);
    }

    @Test
    public void unknownAnonymousSessionIsReplacedAndTheRequestSentAgain() {
        // A session id the server never issued, carrying no member data, so it counts as
        // anonymous.
        LoginLibrary.getInstance().saveSignInResponseData(JSONParser.fromJson("{\"sessionId\":\"forgotten\"}", SignInResponse.Data.class));

        // Sent again with a new anonymous session, the request reaches the member-only check.
        Result<GetProfileResponse> result = await((ApiCallback<GetProfileResponse> cb) -> SDKApiClient.getInstance().requestGetProfile(this, cb));

        // The member-only error can only come from the resent request, so it shows the library
        // replaced the unknown session and retried.
        assertEquals("请先登录", result.errorMessage);
        assertNotEquals("forgotten", LoginLibrary.getInstance().getSessionId());
        assertTrue(LoginLibrary.getInstance().hasSessionId());
    }

    @Test
    public void unknownSessionOfASignedInMemberSignsOutPassively() {
        // The same unknown session, but this data marks a verified member with a mobile number.
        LoginLibrary.getInstance().saveSignInResponseData(JSONParser.fromJson(
                "{\"sessionId\":\"forgotten\",\"member\":{\"isVerified\":true,\"profile\":{\"mobile\":\"13800000009\"}}}", SignInResponse.Data.class));
        EventRecorder events = new EventRecorder();
        SDKEventBus.getDefault().register(events);
        // Counts onApiStatusCode calls; the test expects none.
        AtomicInteger answers = new AtomicInteger();
        try {
            SDKApiClient.getInstance().requestGetProfile(this, new ApiCallback<GetProfileResponse>() {
                @Override
                public void onApiStatusCode(int statusCode, java.util.Map<String, String> headers, String errorMsg) {
                    answers.incrementAndGet();
                }
            });
            // Waits for both the event and a replaced session id, because the two need not happen
            // in the same looper turn.
            waitFor(() -> events.signedOut.get() != null && !"forgotten".equals(LoginLibrary.getInstance().getSessionId()));
        } finally {
            SDKEventBus.getDefault().unregister(events);
        }

        assertTrue(events.signedOut.get().bPassive);
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        // The status-code callback never runs; the library handles the unknown session by signing
        // out passively.
        assertEquals(0, answers.get());
    }

    /** Registers a member with a verification code; returns the new member's sign-in data. */
    private static SignInResponse.Data register(String mobile, String password) {
        // Registration needs a code for the Register business kind first.
        sendVeriCode(mobile, MemberVeriCodeBusinessKind.Register);
        String code = server.membership.veriCode(mobile, "Register");
        return await((ApiCallback<SignInResponse> cb) -> SDKApiClient.getInstance().requestPostMembers(mobile, password, code, cb)).response.getData();
    }

    private static void sendVeriCode(String mobile, MemberVeriCodeBusinessKind businessKind) {
        VeriCodes body = new VeriCodes();
        body.kind = MemberCredentialKind.Mobile;
        body.businessKind = businessKind;
        // The send must succeed before the code can be read from the server.
        assertNotNull(await((ApiCallback<VeriCodesResponse> cb) -> SDKApiClient.getInstance().requestPostVeriCodes(mobile, body, cb)).response);
    }

    /**
     * Public, as is onEvent, so the event bus can call it.
     */
    public static class EventRecorder {
        /**
         * Holds the last SignedOutEvent; null until one arrives.
         */
        final AtomicReference<SignedOutEvent> signedOut = new AtomicReference<>();

        public void onEvent(SignedOutEvent event) {
            signedOut.set(event);
        }
    }

    /**
     * Holds what the callback delivered. done is set by both onSuccess and onError, so a finished
     * call with no response can be told apart from one still pending.
     */
    private static class Result<T extends ResponseModel> {
        T response;
        String errorMessage;
        boolean done;
    }

    /**
     * The lambda picks the request and await supplies the callback, so one helper serves every
     * response type.
     */
    private interface Call<T extends ResponseModel> {
        void send(ApiCallback<T> callback);
    }

    /** Sends a request and runs the main looper until its callback has run. */
    private static <T extends ResponseModel> Result<T> await(Call<T> call) {
        Result<T> result = new Result<>();
        // Either callback ends the wait; a request that calls neither makes waitFor time out.
        call.send(new ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                result.response = response;
                result.done = true;
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                result.errorMessage = errorMessage;
                result.done = true;
            }
        });
        waitFor(() -> result.done);
        return result;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Caps the wait at 10 000 ms, so a request that never answers fails with an AssertionError
        // instead of hanging the run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no answer within 10 s");
            }
            // Each turn runs the main-looper work where Volley delivers responses, then sleeps 5
            // ms so the network threads can make progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Writes a static field of any visibility; the other loginlib test classes import this and
     * waitFor.
     */
    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }
}
