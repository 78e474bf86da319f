package com.renladex.bike;

import static com.renladex.bike.Device.fromDrawer;
import static com.renladex.bike.Device.dialogShows;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.open;
import static com.renladex.bike.Device.text;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.LoginLibrary;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.linearlistview.LinearListView;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.request.BikeTrack;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.BuySeasonTickReultActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.MyRideTicketActivity;
import com.renladex.bike.ui.SeasonTicketActivity;
import com.renladex.bike.ui.bike.RouteDetailActivity;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.ui.order.MyOrderActivity;
import com.renladex.bike.ui.order.OrderDetailActivity;
import com.renladex.bike.ui.pay.PayPalActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.JourneyActivity;
import com.renladex.bike.ui.user.LiandouRechargeSuccessActivity;
import com.renladex.bike.ui.user.RechargeSuccessActivity;
import com.renladex.bike.ui.user.wallet.AccountDetailsActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRefundResultActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.user.wallet.MyWalletActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.BikeApi;
import standin.StandInServer;
import standin.WalletApi;

/**
 * The drawer's member jobs from the home screen of a member who signed in, on the stand-in
 * wallet: the deposit (unpaid through the Alipay stand-in or PayPal's page; paid with
 * PaidPayTask), the wallet and its account details, the deposit refund, liandou recharge, season
 * tickets, ride coupons, orders and journeys. The member verified the identity (and, where the
 * job needs it, paid the deposit) before.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Rule
    public final Device.Home device = new Device.Home();

    private static StandInServer server;

    private MainActivity home;

    @Before
    public void signedInAtHome() throws Exception {
        server = StandInServer.shared();
        home = device.signedIn();
    }

    /** The deposit the home screen's top button offers a verified member: Alipay's stand-in answers unpaid, and the screen says so. */
    @Test
    public void depositUnpaidIsShown() {
        Device.verifiedMember();
        View top = home.findViewById(R.id.btn_map_top);
        waitFor(top::isShown);
        Device.drainStarted(home);
        top.performClick();
        AuthenticationActivity auth = open(home, AuthenticationActivity.class);
        waitFor(() -> auth.findViewById(R.id.btn_recharge) != null && auth.findViewById(R.id.btn_recharge).isEnabled());
        auth.findViewById(R.id.btn_recharge).performClick();
        waitFor(() -> dialogShows(auth.getString(R.string.recharge_failure)));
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
        waitFor(() -> "99".equals(device.app.getUserInfo().foregift));
        UserInfo member = device.app.getUserInfo();
        assertTrue(member.hasForegiftRecord);
        assertEquals("10", member.creditAmount);
    }

    /**
     * PayPal chosen on the deposit screen: its page opens at the server's approval link; the user
     * closes it, the app finds the payment still pending and says so, and the deposit stays unpaid.
     */
    @Test
    public void depositByPayPalStaysUnpaid() throws Exception {
        CashDepositRechargeActivity deposit = depositScreen();
        clickText(deposit, deposit.getString(R.string.choose_paymethod, "PayPal"));
        deposit.findViewById(R.id.btn_bottom).performClick();
        PayPalActivity page = await(deposit, PayPalActivity.class);
        String approval = shadowOf(WebBridgeJobsTest.webView(page)).getLastLoadedUrl();
        assertTrue(approval, approval.startsWith(server.url() + "/paypal/approve?"));
        assertEquals("PayPal支付", text(page.findViewById(R.id.llloginsdk_nav_title)).trim());
        try (InputStream in = new URL(approval).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("押金 ¥99.00"));
        }
        WebBridgeJobsTest.subscribersCallableAsOnDevice();
        page.finish();
        waitFor(() -> dialogShows(deposit.getString(R.string.payresult_unknown)));
        assertFalse(deposit.isFinishing());
        assertEquals(0, account().foregift, 0);
    }

    /** The first deposit, the authentication's second step from the drawer: paid, then its result with the liandou it brings. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void firstDepositResult() {
        Device.verifiedMember();
        AuthenticationActivity auth = fromDrawer(home, R.id.drawer_need_authentication_click, AuthenticationActivity.class);
        waitFor(() -> auth.findViewById(R.id.btn_recharge) != null && auth.findViewById(R.id.btn_recharge).isEnabled());
        auth.findViewById(R.id.btn_recharge).performClick();
        RechargeSuccessActivity result = await(auth, RechargeSuccessActivity.class);
        assertTrue(text(result.findViewById(R.id.tv_recharge_cash_back)).contains("10"));
        waitFor(() -> "99".equals(device.app.getUserInfo().foregift));
    }

    /** The wallet from the drawer: balance and deposit; its details by account, each entry listed. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void walletAndAccountDetails() {
        Device.verifiedMemberWithDeposit(home);
        MyWalletActivity wallet = fromDrawer(home, R.id.my_liandou_container, MyWalletActivity.class);
        assertTrue(text(wallet.findViewById(R.id.cash_deposit)).contains("¥99"));
        assertTrue(text(wallet.findViewById(R.id.liandou_amount)).contains("10"));
        Device.drainStarted(wallet);
        clickText(wallet, wallet.getString(R.string.P2_1_S1_2));
        AccountDetailsActivity details = open(wallet, AccountDetailsActivity.class);
        waitFor(() -> text(details.findViewById(R.id.x_recycler_view)).contains("首次缴纳押金赠送"));
        assertTrue(text(details.findViewById(R.id.x_recycler_view)).contains("+10"));
        details.findViewById(R.id.rb_cash_deposit_details).performClick();
        waitFor(() -> text(details.findViewById(R.id.x_recycler_view)).contains("缴纳押金\n"));
        assertTrue(text(details.findViewById(R.id.x_recycler_view)).contains("¥ +99"));
    }

    /** Refund: no reason, no refund (the button stays off); with reasons, the result screen. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void depositRefund() {
        Device.verifiedMemberWithDeposit(home);
        MyWalletActivity wallet = fromDrawer(home, R.id.my_liandou_container, MyWalletActivity.class);
        Device.drainStarted(wallet);
        wallet.findViewById(R.id.btn_cash_deposit).performClick();
        CashDepositRefundActivity refund = open(wallet, CashDepositRefundActivity.class);
        assertEquals("¥99", text(refund.findViewById(R.id.tv_amount)).trim());
        assertFalse(refund.findViewById(R.id.btn_bottom).isEnabled());
        LinearListView reasons = (LinearListView) refund.findViewById(R.id.linear_list_view);
        reasons.getChildAt(0).performClick();
        reasons.getChildAt(1).performClick();
        assertTrue(refund.findViewById(R.id.btn_bottom).isEnabled());
        refund.findViewById(R.id.btn_bottom).performClick();
        CashDepositRefundResultActivity result = await(refund, CashDepositRefundResultActivity.class);
        assertEquals("99", text(result.findViewById(R.id.tv_amount)).trim());
        assertTrue(text(result.findViewById(R.id.tv_extra_info)).contains("工作日内退回"));
        waitFor(() -> device.app.getUserInfo().foregiftRefundStatus == UserInfo.ForegiftRefundStatus.Pending);
    }

    /** Points: from the season tickets' recharge button, a card paid and its result. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void liandouRecharge() {
        BuySeasonTicksActivity tickets = fromDrawer(home, R.id.my_seasonticks, BuySeasonTicksActivity.class);
        clickText(tickets, tickets.getString(R.string.P2_10_S1_2));
        LiandouRechargeActivity recharge = open(tickets, LiandouRechargeActivity.class);
        GridView cards = (GridView) recharge.findViewById(R.id.grid_view);
        waitFor(() -> cards.getAdapter().getCount() == 3);
        // The payment icons arrive from the server (into the image pipeline's disk cache) before
        // the user pays. The device's part: its window manager tells the window's views that the
        // window shows (Robolectric does not), or Fresco's views ask for no picture.
        recharge.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        Device.frames(recharge, 100);
        for (var payment : AppSettings.getInstance().getAppSettings().payments) {
            waitFor(() -> Fresco.getImagePipeline().isInDiskCacheSync(Uri.parse(payment.pictureUrl)));
        }
        cards.performItemClick(null, 1, 1);
        recharge.findViewById(R.id.btn_bottom).performClick();
        LiandouRechargeSuccessActivity success = await(recharge, LiandouRechargeSuccessActivity.class);
        assertEquals("55", text(success.findViewById(R.id.tvLiandou)).trim());
        assertTrue(text(success.findViewById(R.id.tvPay)).contains("¥50"));
        waitFor(() -> "55".equals(device.app.getUserInfo().creditAmount));
    }

    /**
     * Season tickets, under the member's balance: one the balance does not cover is refused with
     * the server's message; one it covers is bought, and the drawer then opens the member's ticket.
     */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void seasonTicketBought() throws Exception {
        Device.verifiedMemberWithDeposit(home);
        // With the network down the tickets do not load: the dialog offers a refresh, or to leave.
        ProxySelector network = ProxySelector.getDefault();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ProxySelector.setDefault(ProxySelector.of((InetSocketAddress) closed.getLocalSocketAddress()));
        }
        BuySeasonTicksActivity offline;
        try {
            offline = fromDrawer(home, R.id.my_seasonticks, BuySeasonTicksActivity.class);
            waitFor(() -> dialogShows("网络连接中断是否刷新"));
        } finally {
            ProxySelector.setDefault(network);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.llloginsdk_cancel).performClick();
        assertTrue(offline.isFinishing());

        BuySeasonTicksActivity buy = fromDrawer(home, R.id.my_seasonticks, BuySeasonTicksActivity.class);
        assertEquals("联豆余额：10\n", text((View) buy.findViewById(R.id.tv_balance).getParent()));
        GridView tickets = (GridView) buy.findViewById(R.id.gv_seasontick);
        waitFor(() -> tickets.getAdapter().getCount() == 3);
        tickets.performItemClick(null, 1, 1);
        buy.findViewById(R.id.btn_buy_seasontick).performClick();
        clickText(buy, buy.getString(R.string.P1_1_D1_3));
        waitFor(() -> dialogShows("链豆余额不足"));
        tickets.performItemClick(null, 0, 0);
        buy.findViewById(R.id.btn_buy_seasontick).performClick();
        clickText(buy, buy.getString(R.string.P1_1_D1_3));
        BuySeasonTickReultActivity result = await(buy, BuySeasonTickReultActivity.class);
        assertEquals("1", text(result.findViewById(R.id.tvPeriod)).trim());
        assertEquals("3", text(result.findViewById(R.id.tvLiandou)).trim());
        // The wallet refreshes the member's state from /me.
        MyWalletActivity wallet = fromDrawer(home, R.id.my_liandou_container, MyWalletActivity.class);
        waitFor(() -> device.app.getUserInfo().seasonTicketCountDown > 86000);
        assertTrue(text(wallet.findViewById(R.id.liandou_amount)).contains("7"));
        SeasonTicketActivity mine = fromDrawer(home, R.id.my_seasonticks, SeasonTicketActivity.class);
        assertTrue(text(mine.findViewById(R.id.tv_seasonTicketexpiry)).contains("24"));
    }

    /** My tickets: the first deposit's two coupons under "unused", none under "used"; once both are used, "unused" pulled down shows none. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void ticketsAndCouponsByTab() {
        Device.verifiedMemberWithDeposit(home);
        MyRideTicketActivity mine = fromDrawer(home, R.id.my_ride_ticket_container, MyRideTicketActivity.class);
        ViewPager pages = (ViewPager) mine.findViewById(R.id.vpContent);
        TabLayout tabs = (TabLayout) mine.findViewById(R.id.tlTitles);
        waitFor(() -> rows(list(pages, 0)).size() == 2);
        assertTrue(rows(list(pages, 0)).get(0).startsWith("1联豆"));
        assertTrue(rows(list(pages, 0)).get(1).startsWith("2联豆"));
        assertTrue(text(tabs).contains("未使用(2)"));
        tabs.getTabAt(1).select();
        ViewAnimator used = (ViewAnimator) descendant((ViewGroup) pages.getChildAt(1), ViewAnimator.class);
        waitFor(() -> used.getDisplayedChild() == 1);
        assertTrue(rows(list(pages, 1)).isEmpty());

        synchronized (server.wallet) {
            account().coupons.forEach(coupon -> coupon.put("status", "Used"));
        }
        tabs.getTabAt(0).select();
        pullDown(descendant((ViewGroup) pages.getChildAt(0), PullToRefreshListView.class));
        waitFor(() -> rows(list(pages, 0)).isEmpty());
    }

    /** My orders: eleven rides, ten to a page, the eleventh on scrolling; an order's details with its bill. */
    @Test
    public void ordersPagedAndOrderDetails() {
        for (int i = 1; i <= 11; i++) {
            ride(new LatLng(Device.HERE.latitude + 0.001 * i, Device.HERE.longitude));
        }
        // The newest ride took ten minutes: its row shows when it ended, as its details do.
        BikeApi.Order newest = newestOrder();
        newest.completedAt = newest.startedAt.plusMinutes(10);
        MyOrderActivity orders = fromDrawer(home, R.id.tv_my_order, MyOrderActivity.class);
        XRecyclerView list = (XRecyclerView) orders.findViewById(R.id.x_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        for (long end = System.currentTimeMillis() + 30000; list.getAdapter().getItemCount() < 11 && System.currentTimeMillis() < end; ) {
            list.fling(0, 8000);
            Device.frames(orders, 500);
        }
        assertEquals(11, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        Device.frames(orders, 100);
        Device.drainStarted(orders);
        String finished = ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_finish_time)).getText().toString();
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_order).performClick();
        OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
        String shown = text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("订单号：" + newestOrderId()) && shown.contains("1联豆/30分钟") && shown.contains("单次骑行，消费1联豆"));
        assertTrue(finished + " / " + shown, finished.startsWith("完成时间：") && shown.contains(" 至 " + finished.substring(5)));
    }

    /** My journeys: two rides with their tracks, newest first; a route's details, shared with WeChat friends. */
    @Test
    public void journeysRouteDetailsAndShare() throws Exception {
        ride(new LatLng(Device.HERE.latitude + 0.0027, Device.HERE.longitude));
        ride(new LatLng(Device.HERE.latitude + 0.0063, Device.HERE.longitude));
        JourneyActivity journeys = fromDrawer(home, R.id.tv_my_route, JourneyActivity.class);
        XRecyclerView list = (XRecyclerView) journeys.findViewById(R.id.x_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Device.frames(journeys, 100);
        assertTrue(text(list).contains("400米"));
        Device.drainStarted(journeys);
        list.getLayoutManager().findViewByPosition(1).performClick();
        RouteDetailActivity route = open(journeys, RouteDetailActivity.class);
        // The route's page, from the share host with the member's session, shows the ride's track.
        String page = shadowOf(Device.find(route.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(server.url() + "/bike/trip.html?id=")
                && page.endsWith("&sessionId=" + LoginLibrary.getInstance().getSessionId()));
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<li>"));
        }
        clickText(route, route.getString(R.string.share));
        for (Fragment fragment : route.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareDialog) {
                ((ShareDialog) fragment).getDialog().findViewById(R.id.wechat).performClick();
            }
        }
        waitFor(() -> account().sharedTrips.contains(newestOrderId()));
    }

    /**
     * A ride of the member's on the stand-in's first bike, to a point: unlocked and tracked through
     * the app's API as its ride screens do, the bike locked by hand there.
     */
    private void ride(LatLng to) {
        AtomicReference<Object> unlocked = new AtomicReference<>();
        ApiClient.requestPostBikeCommand(new BikeCommand.Builder(BikeCommand.CommandCode.Unlock)
                .bikeId("1001").billingCode("Time30").build()).subscribe(unlocked::set, unlocked::set);
        waitFor(() -> unlocked.get() != null);
        AtomicReference<Object> tracked = new AtomicReference<>();
        ApiClient.requestPostBikeTrack(this, BikeTrack.newInstance(1001, to)).subscribe(tracked::set, tracked::set);
        waitFor(() -> tracked.get() != null);
        assertNotNull(server.ride.lockByHand("100001"));
    }

    private BikeApi.Order newestOrder() {
        List<BikeApi.Order> orders = server.bike.ordersOf(Long.parseLong(device.app.getUserInfo().id));
        return orders.get(orders.size() - 1);
    }

    private String newestOrderId() {
        return String.valueOf(newestOrder().id);
    }

    /** The screen that activity starts once the answers are in. */
    private static <T extends Activity> T await(Activity activity, Class<T> screen) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return open(activity, screen);
    }

    /** Taps the view showing label, on the screen or in a dialog. */
    private static void clickText(Activity activity, String label) {
        idle();
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            view = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), label) : null;
        }
        view = view != null ? view : find(activity.getWindow().getDecorView(), label);
        assertNotNull(label, view);
        view.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The deposit screen, as the home screen (its top button) and the wallet open it for a
     * member whose deposit record holds nothing: a deposit refunded, which the stand-in never
     * reaches (refunds stay Pending), so it is opened as they do.
     */
    private CashDepositRechargeActivity depositScreen() {
        Device.drainStarted(home);
        CashDepositRechargeActivity.launchFrom(home);
        CashDepositRechargeActivity deposit = open(home, CashDepositRechargeActivity.class);
        waitFor(() -> ((TextView) deposit.findViewById(R.id.tv_amount)).getText().toString().contains("99"));
        return deposit;
    }

    private WalletApi.Account account() {
        return server.wallet.account(Long.parseLong(device.app.getUserInfo().id));
    }

    /** The user pulls view down from its top. */
    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int y = 200; y <= 1000; y += 400) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** The texts of a list's rows, headers and footers left out. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** The list on the ticket pager's page at position. */
    private static ListView list(ViewPager pages, int position) {
        return (ListView) descendant((ViewGroup) pages.getChildAt(position), ListView.class);
    }

    private static View descendant(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = type.isInstance(child) ? child : child instanceof ViewGroup ? descendant((ViewGroup) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
