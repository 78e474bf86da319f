/*
 * Drives the app's invite, activity-centre, help and ad screens under Robolectric and checks what
 * each screen lists, opens, shows or logs. Each test starts from a home screen built by the
 * Device.Home rule in atHome, and tests that need a member call signIn first. Screens are reached
 * by clicking views, then idle or waitFor lets posted work and server replies finish before
 * started intents, dialogs, toasts, preferences and log lines are read back. Small helpers read
 * list rows past header views, tap rows, take the URL out of a web-screen intent and find the last
 * log message for a tag.
 */
package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.loginlib.LoginLibrary;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.ui.ActCenterActivity;
import com.renladex.bike.ui.BatteryChargingForMobileActivity;
import com.renladex.bike.ui.BuySeasonTicksActivity;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.InviteActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.ad.AdsHomePopDialog;
import com.renladex.bike.ui.adapter.AdImagePagerAdapter;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.faq.UserGuideDetailsActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import standin.StandInServer;

/**
 * From the home screen and its drawer: invite and share, the activity centre and the ad slots,
 * and the help pages (FAQ, how to park, the user guide), on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    /**
     * The rule owns the app, the activity controller and the home screen that start() builds; the
     * pop-ad test reuses its controller to tear the home screen down and start a second one.
     */
    @Rule
    public final Device.Home device = new Device.Home();

    private StandInServer server;
    private MainActivity home;

    @Before
    public void atHome() throws Exception {
        // The server is read only for its base URL, from which the activity-centre page address is
        // built.
        server = StandInServer.shared();
        home = device.start();
        // Lets the home screen's startup work run before any test clicks a view.
        idle();
    }

    @Test
    public void inviteSharesTheMembersLinkAndWeChatSaysItIsNotInstalled() throws Exception {
        String mobile = signIn();
        InviteActivity invite = Device.fromDrawer(home, R.id.invite_friend, InviteActivity.class);
        invite.findViewById(R.id.wechat).performClick();
        idle();
        // The expected link is rebuilt with the same ApiClient call from the signed-in member's id
        // and the mobile that signIn returned, so the check ties the clicked share to this member
        // rather than to a fixed string.
        String link = ApiClient.getInviteUrl(String.valueOf(LoginLibrary.getInstance().getSignInResponseData().getMemberId()), mobile);
        assertTrue(link.contains("inviterId=") && link.endsWith("nickName=" + mobile));
        // The share client logs under the WXAPI tag instead of sending, and lastLog takes the
        // newest message, so this checks the link that the click above produced.
        assertEquals("WeChat is not installed; not sent: " + link, lastLog("WXAPI"));
    }

    @Test
    public void activityCentreListsActivitiesOpensAPageThatSharesAndTheChargingGuide() throws Exception {
        signIn();
        ActCenterActivity centre = Device.fromDrawer(home, R.id.tv_activities_center, ActCenterActivity.class);
        ListView list = ((PullToRefreshListView) centre.findViewById(R.id.ptrActCenter)).getRefreshableView();
        // Polls until the list holds three rows besides its headers, which happens only once the
        // server's reply has filled the adapter; reading rows earlier would find an empty or
        // missing adapter.
        waitFor(() -> itemCount(list) == 3);
        assertEquals("绿色骑行周", rowText(list, 0, R.id.tvTitle));
        assertEquals("手机充电指南", rowText(list, 1, R.id.tvTitle));
        // The phone number asks before it calls.
        centre.findViewById(R.id.tvTel).performClick();
        idle();
        assertTrue(Device.dialogShows("确定拨打活动咨询电话"));

        // A link opens its page in the app's web screen; an internal target opens its screen.
        tapRow(list, 0);
        // Reads the intent that the row tap started, before the web screen is built from it.
        Intent page = shadowOf(centre).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The whole address is compared, so the order of the query parameters and the fragment
        // must match exactly.
        String pageUrl = server.url() + "/bike/main.html?channel=Lianlian&app=bike&header=false&adcode=RideWeek#/hot/ad";
        assertEquals(pageUrl, pageUrl(page));

        // The page asks to share itself: the share sheet, then WeChat, which is not installed.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The bridge is taken from the shadow web view under the interface's script object name,
        // so doShare is called as page script would call it, without running any JavaScript.
        LLYJavascriptInterface bridge = (LLYJavascriptInterface) shadowOf(((PullToRefreshWebView) web.findViewById(R.id.pull_to_refresh_web_view)).getRefreshableView())
                .getJavascriptInterface(LLYJavascriptInterface.JS_OBJECT_NAME);
        bridge.doShare("{\"url\":\"" + pageUrl + "\",\"title\":\"绿色骑行周\",\"desp\":\"一起骑车\",\"callback\":\"shared\"}");
        idle();
        // The share sheet is a fragment on the web screen; get() throws when none was added, so
        // the test fails at this step.
        ShareDialog share = (ShareDialog) web.getSupportFragmentManager().getFragments().stream()
                .filter(ShareDialog.class::isInstance).findFirst().get();
        share.getView().findViewById(R.id.wechat).performClick();
        idle();
        // The toast is what the user sees; the log line carries the URL that would have been sent.
        assertEquals("分享失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
        assertEquals("WeChat is not installed; not sent: " + pageUrl, lastLog("WXAPI"));
        // The second row has an internal target, so Device.open expects a screen of that class to
        // have been started, not the web screen.
        tapRow(list, 1);
        BatteryChargingForMobileActivity guide = Device.open(centre, BatteryChargingForMobileActivity.class);
        assertEquals(device.app.getString(R.string.battercharging_for_mobile_tip4), ((TextView) guide.findViewById(R.id.tv_tip4)).getText().toString());
    }

    @Test
    public void faqAndHowToParkFromTheHomeScreensServiceSheet() throws Exception {
        // No sign-in here: the service sheet, the FAQ and the parking page are used without a
        // member.
        home.findViewById(R.id.btn_more_service).performClick();
        idle();
        // The sheet is found by its fragment tag, and its view is kept so its parking item can be
        // clicked after the FAQ checks.
        View sheet = home.getSupportFragmentManager().findFragmentByTag("BottomDialogFragment").getView();
        sheet.findViewById(R.id.tvCommonQuestion).performClick();
        FAQActivity faq = Device.open(home, FAQActivity.class);
        ListView questions = (ListView) faq.findViewById(R.id.lvContent);
        waitFor(() -> itemCount(questions) == 3);
        assertEquals("怎样租车？", rowText(questions, 0, R.id.tvTitle));
        assertEquals("怎样还车？", rowText(questions, 1, R.id.tvTitle));
        // A question's title opens its answer.
        View row = questions.getAdapter().getView(0, null, questions);
        row.findViewById(R.id.rlTitle).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.flContent).getVisibility());
        assertEquals("扫描车身上的二维码，或输入车辆编号，即可开锁用车。", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());

        idle();
        sheet.findViewById(R.id.tvHowToPark).performClick();
        idle();
        // The parking page's address is ApiClient's constant and is not built from the server's
        // base URL.
        Intent howToPark = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), howToPark.getComponent().getClassName());
        assertEquals(ApiClient.HOW_TO_PARK_URL, pageUrl(howToPark));
    }

    @Test
    public void userGuideListsCategoriesAndACategorysArticles() {
        UserGuideActivity guide = Device.fromDrawer(home, R.id.user_guide, UserGuideActivity.class);
        ListView categories = ((PullToRefreshListView) guide.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> itemCount(categories) == 3);
        assertEquals("租车指南", rowText(categories, 0, R.id.text_top));
        assertEquals("费用说明", rowText(categories, 1, R.id.text_top));

        // Tapping the first category starts the details screen, which loads that category's two
        // articles.
        tapRow(categories, 0);
        UserGuideDetailsActivity details = Device.open(guide, UserGuideDetailsActivity.class);
        ListView articles = ((PullToRefreshListView) details.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        waitFor(() -> itemCount(articles) == 2);
        assertEquals("怎样找到附近的车？", rowText(articles, 0, R.id.text_top));
        assertEquals("怎样开锁？", rowText(articles, 1, R.id.text_top));
    }

    @Test
    public void drawerAdSlotOpensItsTarget() throws Exception {
        signIn();
        ViewGroup slot = (ViewGroup) home.findViewById(R.id.ads_personal_top);
        // The slot stays hidden until ad data for the signed-in member has arrived.
        waitFor(() -> slot.getVisibility() == View.VISIBLE);
        Device.frames(home, 100);
        drainStarted(home);
        ((ViewGroup) slot.findViewById(R.id.pager)).getChildAt(0).performClick();
        idle();
        // The recharge screen is the wallet's job; only its start is checked here.
        assertEquals(LiandouRechargeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homePopAdShowsOnceAndOpensItsTarget() throws Exception {
        // No member is needed: the ad is not for members only, and its target is the ticket shop.
        pictureArrives(home);
        AdsHomePopDialog pop = (AdsHomePopDialog) ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        ViewPager pager = (ViewPager) pop.findViewById(R.id.pager);
        assertEquals("季票限时优惠", ((AdImagePagerAdapter) pager.getAdapter()).getData().get(0).data.title);
        // The pop ad's shown counter lives in the ad_shown_count preferences, keyed by "id_" plus
        // the ad id, and reads 1 after the first showing.
        assertEquals(1, home.getSharedPreferences("ad_shown_count", Context.MODE_PRIVATE).getInt("id_ad-pop-1", 0));
        Device.frames(home, 100);
        drainStarted(home);
        pager.getChildAt(0).performClick();
        Device.open(home, BuySeasonTicksActivity.class);
        // Opening the target also dismisses the pop dialog.
        assertFalse(pop.isShowing());

        // Its quota of one is used: a second home screen loads the top ad's picture, not the pop ad's.
        device.controller.pause().stop().destroy();
        MainActivity again = device.start();
        waitFor(() -> ((SimpleDraweeView) again.findViewById(R.id.invisible_drawee_view_1)).getController() != null);
        // The hidden drawee 1 gets the top ad's picture, while drawee 0, which the pop ad's
        // picture is loaded into, never gets a controller because its quota of one is spent.
        assertNull(((SimpleDraweeView) again.findViewById(R.id.invisible_drawee_view_0)).getController());
    }

    /** A member signed in, with the member's account loaded on the home screen; the mobile. */
    private String signIn() throws Exception {
        // Sign-in comes first, then the member's account is loaded on the home screen.
        String mobile = Device.signIn();
        Device.memberLoaded();
        return mobile;
    }

    /**
     * The image pipeline's part, which cannot decode here (Robolectric's bitmap decoder ignores the
     * bitmap Fresco hands it to reuse): once the home screen asked for the pop ad's picture, the
     * picture arrives (a 320x160 image) at the controller's listener.
     */
    @SuppressWarnings("unchecked")
    private static void pictureArrives(MainActivity home) throws Exception {
        SimpleDraweeView drawee = (SimpleDraweeView) home.findViewById(R.id.invisible_drawee_view_0);
        // A controller appears on this hidden drawee once the home screen has asked for the pop
        // ad's picture, so the listener below exists.
        waitFor(() -> drawee.getController() != null);
        AbstractDraweeController<?, ImageInfo> controller = (AbstractDraweeController<?, ImageInfo>) drawee.getController();
        // getControllerListener is not public, so it is called by reflection after setAccessible.
        Method listener = AbstractDraweeController.class.getDeclaredMethod("getControllerListener");
        listener.setAccessible(true);
        ((ControllerListener<ImageInfo>) listener.invoke(controller)).onFinalImageSet(controller.getId(), new ImageInfo() {
            @Override public int getWidth() { return 320; }
            @Override public int getHeight() { return 160; }
            @Override public QualityInfo getQualityInfo() { return ImmutableQualityInfo.FULL_QUALITY; }
        }, null);
        idle();
    }

    /** Rows of a list, its headers and footers not counted. */
    private static int itemCount(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Example: 5 adapter items with one header and one footer give 3; no adapter yet gives 0,
        // so waitFor keeps polling instead of throwing.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int item, int id) {
        // Item counts from after the headers: with one header, item 0 is adapter position 1;
        // passing no recycled view makes the adapter bind that position afresh.
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + item, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int item) {
        int position = list.getHeaderViewsCount() + item;
        // Runs the list's item-click listener with no row view and the adapter's id for that
        // position; idle then lets the started screen or request proceed.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    private static String pageUrl(Intent intent) {
        WebViewIntentExtras extras = intent.getParcelableExtra(WebViewIntentExtras.INTENT_KEY);
        // Fails as an assertion, not a NullPointerException, when the intent carries no web-screen
        // extras.
        assertNotNull(extras);
        return extras.url;
    }

    private static String lastLog(String tag) {
        String message = null;
        // Each message overwrites the one before, so the last one logged under the tag is
        // returned, or null when none was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            message = item.msg;
        }
        return message;
    }
}
