package com.renladex.bike;

import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.MainActivity;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.WalletApi;

/**
 * The wallet's jobs from the home screen of a member who signed in: the deposit paid (unpaid
 * through the Alipay stand-in, paid in a test), ...
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private MainApplication app;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void signedInAtHome() throws Exception {
        app = Device.setUp();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        Device.signIn();
        waitFor(() -> app.getUserInfo() != null);
    }

    @After
    public void closeHomeScreen() {
        controller.pause().stop().destroy();
    }

    /** The deposit screen: Alipay's stand-in answers unpaid, and the screen says so. */
    @Test
    public void depositUnpaidIsShown() {
        CashDepositRechargeActivity deposit = depositScreen();
        deposit.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> dialogShows(deposit.getString(R.string.recharge_failure)));
        assertEquals(0, account().foregift, 0);
    }

    /** Paid (in this test): the screen closes with its success message and /me shows the deposit. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void depositPaidReachesTheMember() {
        CashDepositRechargeActivity deposit = depositScreen();
        deposit.findViewById(R.id.btn_bottom).performClick();
        waitFor(deposit::isFinishing);
        assertEquals(deposit.getString(R.string.recharge_success), ShadowToast.getTextOfLatestToast());
        assertEquals(99, account().foregift, 0);
        waitFor(() -> "99".equals(app.getUserInfo().foregift));
        UserInfo member = app.getUserInfo();
        assertTrue(member.hasForegiftRecord);
        assertEquals("10", member.creditAmount);
    }

    private CashDepositRechargeActivity depositScreen() {
        Device.drainStarted(home);
        CashDepositRechargeActivity.launchFrom(home);
        CashDepositRechargeActivity deposit = open(home, CashDepositRechargeActivity.class);
        waitFor(() -> ((TextView) deposit.findViewById(R.id.tv_amount)).getText().toString().contains("99"));
        return deposit;
    }

    private WalletApi.Account account() {
        try {
            return StandInServer.shared().wallet.account(Long.parseLong(app.getUserInfo().id));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether a dialog on screen shows message. */
    private static boolean dialogShows(String message) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && text(d).contains(message));
    }

    private static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
