/*
 * Drives the member screens reached from the home screen's drawer through Robolectric, against a
 * shared local server that the tests both seed and read back. Most tests sign in through the
 * Device.Home rule, walk to a screen, fill and tap its views, then check both what the server
 * recorded and what the UI shows. The app's network answers arrive on other threads, so waitFor
 * bridges every step that depends on one. Data is seeded through the server's member, ads, files
 * and records handles, and the version test puts the published version back in a finally block.
 * The nested classes are EventBus subscribers that record download progress, and a content
 * provider that answers MediaStore image queries so that picked pictures resolve to real JPEG
 * files.
 */
package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.frames;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.model.response.AccountTransaction;
import com.renladex.bike.model.response.Message;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.service.CheckUpdate;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.adapter.BaseRecyclerViewAdapter;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.FreeRideTimeActivity;
import com.renladex.bike.ui.user.FreeRideTimeDetailsActivity;
import com.renladex.bike.ui.user.MessageActivity;
import com.renladex.bike.ui.user.MessageDetailActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.renladex.bike.ui.user.MyCreditListActivity;
import com.renladex.bike.ui.user.PassportAuthActivity;
import com.renladex.bike.ui.user.RechargeFragment;
import com.renladex.bike.ui.user.settings.AboutActivity;
import com.renladex.bike.ui.user.settings.ChangeNicknameActivity;
import com.renladex.bike.ui.user.settings.PersonalInfoActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;
import com.renladex.bike.ui.user.settings.SettingsAppealActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.util.DiskCacheUtil;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * The member's own screens from the home screen's drawer (我的): identity, credit score, free ride
 * time, messages, personal info, settings and the version update, on the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * The rule supplies the home screen, its controller and the application that every test below
     * reaches through device.
     */
    @Rule
    public final Device.Home device = new Device.Home();

    private StandInServer server;

    @Before
    public void setUpDevice() throws Exception {
        // One server instance is shared by all tests, so counts read from it are always taken as a
        // before-value and compared by difference, never as absolutes.
        server = StandInServer.shared();
    }

    @Test
    public void idAuthenticationSendsNameAndNumberAndRefusesAnEmptyName() throws Exception {
        MainActivity home = device.signedIn();
        AuthenticationActivity auth = Device.fromDrawer(home, R.id.drawer_need_authentication_click, AuthenticationActivity.class);
        waitFor(() -> auth.findViewById(R.id.et_name) != null);
        TextView name = (TextView) auth.findViewById(R.id.et_name);
        TextView idCardNo = (TextView) auth.findViewById(R.id.et_identity);
        View confirm = auth.findViewById(R.id.btn_confirm);

        // With the name empty the number alone leaves confirm disabled, as the form has it.
        idCardNo.setText(Device.ID_CARD_NO);
        // With only the number filled in, confirm stays disabled.
        assertFalse(confirm.isEnabled());
        name.setText("张三");
        idCardNo.setText(Device.ID_CARD_NO);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // The latest toast is turned into a String before the comparison, because String.equals is
        // false for any other CharSequence type even when the characters match.
        waitFor(() -> "实名认证成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        idle();
        // A successful check replaces the form in the container with the deposit step.
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof RechargeFragment);

        // The server keeps the name and number.
        UserInfo info = userInfo();
        // These are read back through a fresh getUserInfo call, so they reflect what the server
        // stored and not the app's cached copy.
        assertTrue(info.isRealNameVerified);
        assertEquals("张三", info.realName);
        assertEquals(Device.ID_CARD_NO, info.idCardNo);
    }

    /** The ID check answered while its screen is in the background goes on to the deposit step; one answered after the screen is gone shows nothing. */
    @Test
    public void idAuthenticationAnsweredAfterTheScreenWentToTheBackgroundOrAway() throws Exception {
        MainActivity home = device.signedIn();
        drainStarted(home);
        home.findViewById(R.id.main_drawer_layout_drawer).findViewById(R.id.drawer_need_authentication_click).performClick();
        ActivityController<AuthenticationActivity> auth = Device.started(home, AuthenticationActivity.class);
        confirmIdentity(auth.get());
        // The screen reaches the stopped state with its state saved before the server's answer can
        // arrive, so the answer is handled while the screen is in the background.
        auth.pause().saveInstanceState(new Bundle()).stop();
        // The server flips the flag first; the sleep and idle then give the app's callback time to
        // reach the main looper and run there.
        waitFor(() -> userInfo().isRealNameVerified);
        Thread.sleep(300);
        idle();
        // Brought back to the foreground, the screen already shows the deposit step that the
        // background answer moved it to.
        auth.start().resume();
        assertTrue(auth.get().getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof RechargeFragment);

        Device.signIn();
        // A second screen is built from the same intent and taken through its full setup.
        ActivityController<AuthenticationActivity> left = Robolectric.buildActivity(AuthenticationActivity.class, auth.getIntent()).setup();
        // The toast current before the second confirm, kept so the end of the test can show that
        // no new one appeared.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        confirmIdentity(left.get());
        // The user leaves as soon as the request is on its way.
        new Handler(Looper.getMainLooper()).post(() -> left.pause().stop().destroy());
        waitFor(() -> userInfo().isRealNameVerified);
        Thread.sleep(300);
        idle();
        // An unchanged latest toast means the answer that arrived after destroy showed nothing.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the form's views to exist, then fills a valid name and number and taps confirm
     * without waiting for the answer.
     */
    private static void confirmIdentity(AuthenticationActivity auth) {
        waitFor(() -> auth.findViewById(R.id.et_name) != null);
        ((TextView) auth.findViewById(R.id.et_name)).setText("张三");
        ((TextView) auth.findViewById(R.id.et_identity)).setText(Device.ID_CARD_NO);
        auth.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void creditScoreAndItsLists() throws Exception {
        MainActivity home = device.signedIn();
        // The server keys members by a numeric id, while the app holds the id as a string.
        long memberId = Long.parseLong(device.app.getUserInfo().id);
        server.member.grant(memberId, "CreditPoint", 1, "完成骑行");
        server.member.grant(memberId, "CreditPoint", -5, "违规停车");
        // Leaving the home screen refreshes the member's info.
        device.controller.pause().resume();
        // The two grants, +1 and -5, are expected to leave the score at "96" once the refreshed
        // info has arrived.
        waitFor(() -> "96".equals(device.app.getUserInfo().creditPoint));

        MyCreditActivity credit = Device.fromDrawer(home, R.id.my_credit_container, MyCreditActivity.class);
        assertEquals("96", text(credit, R.id.tv_credit_point));
        waitFor(() -> text(credit, R.id.item_credit).contains("完成骑行"));

        drainStarted(credit);
        credit.findViewById(R.id.tv_view_more).performClick();
        MyCreditListActivity all = Device.open(credit, MyCreditListActivity.class);
        // The full list holds three entries; the -5 grant, made last, comes first, so the list is
        // newest first.
        waitFor(() -> items(all).getItemCount() == 3);
        assertEquals("违规停车", ((AccountTransaction) items(all).getItem(0)).summary);

        credit.findViewById(R.id.tv_credit_negative).performClick();
        MyCreditListActivity outgo = Device.open(credit, MyCreditListActivity.class);
        // The negative filter shows only the one deduction, and with it the service phone line.
        waitFor(() -> items(outgo).getItemCount() == 1);
        assertEquals(View.VISIBLE, outgo.findViewById(R.id.tv_service_tel).getVisibility());
    }

    /** Nothing in the app starts the free ride time screen: it is opened as its launchFrom does. */
    @Test
    public void freeRideTimeAndItsDetails() throws Exception {
        MainActivity home = device.signedIn();
        long memberId = Long.parseLong(device.app.getUserInfo().id);
        server.member.grant(memberId, "FreeDuration", 1800, "邀请好友奖励");
        server.member.grant(memberId, "FreeDuration", -600, "骑行抵扣");

        drainStarted(home);
        FreeRideTimeActivity.launchFrom(home);
        FreeRideTimeActivity freeTime = Device.open(home, FreeRideTimeActivity.class);
        // Free duration is granted in seconds: 1800 − 600 = 1200 seconds, shown as "20" whole
        // minutes both in the total and in today's figure.
        waitFor(() -> "20".equals(text(freeTime, R.id.tv_free_time)));
        assertEquals("20", text(freeTime, R.id.tv_free_time_today));

        // The navigation bar's right button opens the details.
        drainStarted(freeTime);
        ((ViewGroup) freeTime.findViewById(R.id.llloginsdk_nav_right)).getChildAt(0).performClick();
        FreeRideTimeDetailsActivity details = Device.open(freeTime, FreeRideTimeDetailsActivity.class);
        waitFor(() -> items(details).getItemCount() == 2);
        // Newest first again: the −600 deduction, made second, heads the two details.
        assertEquals("骑行抵扣", ((AccountTransaction) items(details).getItem(0)).summary);
    }

    @Test
    public void messagesListDetailsAndReadLowerTheUnreadCount() throws Exception {
        MainActivity home = device.signedIn();
        View badge = home.findViewById(R.id.messagebadge);
        Device.openDrawer(home);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);

        drainStarted(home);
        home.findViewById(R.id.rl_message).performClick();
        MessageActivity messages = Device.open(home, MessageActivity.class);
        waitFor(() -> items(messages).getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Message.Item item = (Message.Item) items(messages).getItem(i);
            // Both seeded messages start unread.
            assertFalse(item.isRead);
            frames(messages, 100);
            drainStarted(messages);
            row(messages, i).performClick();
            // Tapping the row flips isRead on the very item object the adapter holds.
            assertTrue(item.isRead);
            MessageDetailActivity details = Device.open(messages, MessageDetailActivity.class);
            assertEquals(item.title, text(details, R.id.tv_title));
            // The detail screen shows the same title, and some body text longer than ten
            // characters.
            assertTrue(text(details, R.id.tv_content).length() > 10);
        }

        // Both read, the badge goes once the drawer opens again.
        device.controller.pause().resume();
        Device.openDrawer(home);
        // The badge is hidden again only after a pause and resume and a fresh opening of the
        // drawer.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void passportAuthenticationUploadsItsPhotoAndRefusesABlankName() throws Exception {
        MainActivity home = device.signedIn();
        AuthenticationActivity auth = Device.fromDrawer(home, R.id.drawer_need_authentication_click, AuthenticationActivity.class);
        waitFor(() -> auth.findViewById(R.id.tvPassportAuth) != null);
        drainStarted(auth);
        auth.findViewById(R.id.tvPassportAuth).performClick();
        // The name is blanks only, so it is non-empty but should still be refused on commit.
        PassportAuthActivity passport = Device.open(auth, PassportAuthActivity.class);
        ((TextView) passport.findViewById(R.id.etName)).setText("  ");
        ((TextView) passport.findViewById(R.id.etId)).setText("E12345678");

        // The photo from the album: the gallery hands back a picture of its own.
        passport.findViewById(R.id.rlPhoto).performClick();
        idle();
        ((ViewGroup) latestDialog().findViewById(R.id.llRoot)).getChildAt(1).performClick();
        Intent pick = shadowOf(passport).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned Uri is resolved through the Gallery provider below to the JPEG just
        // written.
        shadowOf(passport).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.picture(passport)));
        View commit = passport.findViewById(R.id.btnCommit);
        // Commit becomes enabled only once the picked picture has been taken in.
        waitFor(commit::isEnabled);

        // A name of blanks only is refused with the app's message.
        commit.performClick();
        idle();
        // Blanks count as an empty name: commit is refused with the passport empty-name tip.
        assertEquals(passport.getString(R.string.auth_passport_empty_name_tip), ShadowToast.getTextOfLatestToast());

        // The button takes one tap in half a second of real time.
        ((TextView) passport.findViewById(R.id.etName)).setText("JOHN SMITH");
        // More than half a second since the last tap, so the next tap is accepted by the button's
        // tap throttle.
        Thread.sleep(600);
        int stored = server.files.stored().size();
        commit.performClick();
        waitFor(() -> latestDialog() instanceof CommonDialog && latestDialog().isShowing());
        assertEquals(passport.getString(R.string.auth_passport_commit_success_title), text(latestDialog(), R.id.title));
        // Exactly one new file on the server, the uploaded photo, and the new name stored for the
        // member.
        assertEquals(stored + 1, server.files.stored().size());
        assertEquals("JOHN SMITH", userInfo().realName);
    }

    @Test
    public void personalInfoChangesTheAvatar() throws Exception {
        MainActivity home = device.signedIn();
        PersonalInfoActivity info = Device.fromDrawer(home, R.id.avatar, PersonalInfoActivity.class);

        // The gallery's picture, then the crop screen's square written where the app asks.
        info.findViewById(R.id.avatar).performClick();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.picture(info)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        // After the pick, the app asks the system crop screen for a square written to the file at
        // EXTRA_OUTPUT.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Playing the crop screen's part: a 256×256 JPEG written at the path the app chose.
        Gallery.writeJpeg(new File(output.getPath()), 256);
        int stored = server.files.stored().size();
        // The crop result carries no data; the app reads the picture back from the output file.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> info.getString(R.string.upload_portrait_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals(stored + 1, server.files.stored().size());
        String portraitUrl = userInfo().portraitUrl;
        // File numbers on the server start at zero: with 4 files stored before, the new portrait
        // is file 4 and its URL holds "/MemberFiles/4/".
        assertTrue(portraitUrl, portraitUrl.contains("/MemberFiles/" + stored + "/"));
    }

    @Test
    public void changeNicknameRefusesAnEmptyOne() throws Exception {
        MainActivity home = device.signedIn();
        PersonalInfoActivity info = Device.fromDrawer(home, R.id.avatar, PersonalInfoActivity.class);
        drainStarted(info);
        info.findViewById(R.id.nick_name).performClick();
        ChangeNicknameActivity change = Device.open(info, ChangeNicknameActivity.class);
        TextView nickname = (TextView) change.findViewById(R.id.cet_changenickname);
        View confirm = change.findViewById(R.id.btn_bottom);
        // Confirm starts disabled while the nickname field is empty.
        assertFalse(confirm.isEnabled());

        nickname.setText("骑行达人");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(change::isFinishing);
        // The home screen's drawer shows the new name.
        waitFor(() -> "骑行达人".equals(text(home, R.id.tv_nickname)));
    }

    @Test
    public void aboutAndTheVersionCheckOfferAnUpdateOnlyForANewerVersion() throws Exception {
        // The app's own version is the latest: the home screen offers nothing.
        device.start();
        // Both the ads answer and the app settings answer are in before the dialog check, so the
        // missing version dialog is checked after the startup loads, not before them.
        waitFor(() -> device.controller.get().findViewById(R.id.ads_home_marquee).getVisibility() == View.VISIBLE
                && AppSettings.getInstance().getAppSettings().tel != null);
        assertNull(device.controller.get().getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion"));
        SettingsActivity settings = Device.fromDrawer(device.controller.get(), R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.about).performClick();
        AboutActivity about = Device.open(settings, AboutActivity.class);
        // The about screen reports the app's own version, V2.7.0.
        assertTrue(text(about, R.id.name_and_icon).endsWith(" V2.7.0"));
        device.controller.pause().stop().destroy();

        // A published version newer than the app's own makes the next home screen start offer the
        // update.
        server.ads.publishAndroidVersion("2.8.0");
        try {
            device.start();
            MainActivity home = device.controller.get();
            waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion") != null);
            Dialog dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DialogFragmentCheckVersion")).getDialog();
            assertEquals(home.getString(R.string.new_version_title), text(dialog, R.id.title));

            // Update: the download service fetches the file while the dialog shows its progress.
            dialog.findViewById(R.id.btn_update).performClick();
            Intent service;
            // The application may have started other services first; they are skipped until the
            // CheckUpdate intent comes up.
            do {
                service = shadowOf(device.app).getNextStartedService();
            } while (!CheckUpdate.class.getName().equals(service.getComponent().getClassName()));
            RoundCornerProgressBar progress = (RoundCornerProgressBar) dialog.findViewById(R.id.round_corner_progress_bar);
            ViewSwitcher switcher = (ViewSwitcher) dialog.findViewById(R.id.view_switcher);
            // The update tap has switched the dialog to its progress view, child 1.
            assertEquals(1, switcher.getDisplayedChild());
            ProgressShown shown = new ProgressShown(progress);
            EventBus.getDefault().register(shown);
            // Robolectric only records started services, so the captured intent is run here by
            // hand.
            Robolectric.buildService(CheckUpdate.class, service).create().startCommand(0, 1);
            // The switcher returns to child 0 when the download ends.
            waitFor(() -> switcher.getDisplayedChild() == 0);
            EventBus.getDefault().unregister(shown);
            assertEquals(100f, progress.getProgress(), 0f);
            // At least one notice found the bar strictly between 0 and 100, so progress was shown
            // along the way and not only at the end.
            assertTrue(shown.values.toString(), shown.values.stream().anyMatch(p -> p > 0 && p < 100));
            assertEquals(home.getString(R.string.new_version_update), text(dialog, R.id.btn_update));
        } finally {
            // Restores the unpublished state so that other tests sharing the server see the app's
            // own version as the latest.
            server.ads.publishAndroidVersion(null);
        }
    }

    /**
     * The update's download: from a server that gives no length the whole file is kept; one
     * cancelled with the update dialog's close button stops and reports no end.
     */
    @Test
    public void updateDownloadOfNoKnownLengthIsWholeAndACancelledOneStops() throws Exception {
        // 64 KB of zeros; only the length matters to the assertions.
        byte[] apk = new byte[64 * 1024];
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", exchange -> {
            // The slow file gives its length and waits after its first part; the other gives none.
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.apk");
            // With the JDK's HttpServer, a length of 0 sends the body chunked with no
            // Content-Length; the slow file instead declares all 65536 bytes.
            exchange.sendResponseHeaders(200, slow ? apk.length : 0);
            try (OutputStream out = exchange.getResponseBody()) {
                // The first 8192 bytes go out and are flushed, so the client sees progress before
                // the slow file stops.
                out.write(apk, 0, 8 * 1024);
                out.flush();
                if (slow) {
                    // The slow file holds the remaining 57344 bytes until the test has posted the
                    // cancel, or for at most ten seconds.
                    cancelled.await(10, TimeUnit.SECONDS);
                }
                out.write(apk, 8 * 1024, apk.length - 8 * 1024);
            } catch (InterruptedException e) {
                // The exchange handler can throw only IOException, so the interrupt is wrapped in
                // one.
                throw new IOException(e);
            }
        });
        files.start();
        // Downloads takes the length of this file when the 100 percent notice arrives.
        Downloads downloads = new Downloads(new File(DiskCacheUtil.getDownloadUpdateApk(device.app), "gonbike.apk"));
        EventBus.getDefault().register(downloads);
        try {
            downloadThread(files, "/whole.apk").join(10000);
            // Without a declared length the whole body is still written: 65536 bytes on disk at
            // the end.
            assertEquals(apk.length, downloads.lengthAtTheEnd);
            // With no length to divide by, the only notice is the final 100 percent.
            assertEquals("[100.0]", downloads.progress.toString());

            downloads.progress.clear();
            Thread slow = downloadThread(files, "/slow.apk");
            // The first 8 KB has produced a notice, so the download is under way and waiting.
            waitFor(() -> !downloads.progress.isEmpty());
            // The cancel is posted before the server is released, so the client reads it before
            // the rest of the body arrives.
            EventBus.getDefault().post(new OnCancelVersionUpdateEvent());
            cancelled.countDown();
            slow.join(10000);
            // No 100 percent notice: the cancelled download reported no end.
            assertFalse(downloads.progress.toString(), downloads.progress.contains(100f));
        } finally {
            EventBus.getDefault().unregister(downloads);
            files.stop(0);
        }
    }

    /** The update service started, as the update dialog starts it, on the file at path of files; its download's thread. */
    private Thread downloadThread(HttpServer files, String path) throws Exception {
        VersionResponse.Version version = new VersionResponse.Version();
        version.code = "2.8.0";
        // The URL points at the local server's actual address and chosen port plus the given path.
        version.url = "http://" + files.getAddress().getAddress().getHostAddress() + ":" + files.getAddress().getPort() + path;
        CheckUpdate.showLoadingDialog(device.app, version);
        // showLoadingDialog starts the service by intent; that intent is taken from the
        // application and run by hand, as in the version test.
        CheckUpdate update = Robolectric.buildService(CheckUpdate.class, shadowOf(device.app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service keeps its download thread in a private field, read here by reflection once
        // the service has set it.
        Field thread = CheckUpdate.class.getDeclaredField("downloadThread");
        thread.setAccessible(true);
        waitFor(() -> {
            try {
                return thread.get(update) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Returning the thread lets the caller join it, up to a time limit, until the download has
        // finished or stopped.
        return (Thread) thread.get(update);
    }

    @Test
    public void appealIsSentAndABlankOneRefused() throws Exception {
        MainActivity home = device.signedIn();
        SettingsActivity settings = Device.fromDrawer(home, R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.appeal).performClick();
        SettingsAppealActivity appeal = Device.open(settings, SettingsAppealActivity.class);
        TextView content = (TextView) appeal.findViewById(R.id.et_label);

        content.setText("   ");
        appeal.findViewById(R.id.btn_bottom).performClick();
        // A content of blanks is refused with the appeal hint and sends nothing.
        assertEquals(appeal.getString(R.string.hint_appeal), ShadowToast.getTextOfLatestToast());

        idle();
        // idle first lets any earlier work settle before the appeal count on the server is taken.
        int before = server.records.on("/me/appeals").size();
        content.setText("停车罚款有误，当时车已停在停车点内");
        appeal.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> server.records.on("/me/appeals").size() == before + 1);
        // The new record sits at index before, the old count, and carries the typed text in its
        // content field.
        assertEquals("停车罚款有误，当时车已停在停车点内", server.records.on("/me/appeals").get(before).get("content").getAsString());
        waitFor(() -> "提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void feedbackIsSentAndABlankOneRefused() throws Exception {
        MainActivity home = device.signedIn();
        SettingsActivity settings = Device.fromDrawer(home, R.id.settings, SettingsActivity.class);
        settings.findViewById(R.id.feedback).performClick();
        SettingsFeedbackActivity feedback = Device.open(settings, SettingsFeedbackActivity.class);
        TextView content = ((CharacterEditext) feedback.findViewById(R.id.ce_addlable)).getEditext();

        content.setText("   ");
        feedback.findViewById(R.id.btn_bottom).performClick();
        assertEquals(feedback.getString(R.string.hint_settings_feedback), ShadowToast.getTextOfLatestToast());

        idle();
        int before = server.records.on("/MemberFeedbacks").size();
        content.setText("希望增加夜间骑行优惠");
        feedback.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> server.records.on("/MemberFeedbacks").size() == before + 1);
        // The feedback record likewise lands at index before, holding the typed text.
        assertEquals("希望增加夜间骑行优惠", server.records.on("/MemberFeedbacks").get(before).get("content").getAsString());
        waitFor(() -> feedback.getString(R.string.toast_submit_success).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void signOutLeavesTheHomeScreenSignedOut() throws Exception {
        MainActivity home = device.signedIn();
        View drawer = home.findViewById(R.id.main_drawer_layout_drawer);
        waitFor(() -> drawer.findViewById(R.id.tv_nickname).getVisibility() == View.VISIBLE);
        SettingsActivity settings = Device.fromDrawer(home, R.id.settings, SettingsActivity.class);
        // No refresh of the member is on its way, whose answer would show the member again.
        Device.memberLoaded();
        settings.findViewById(R.id.btn_logout).performClick();
        latestDialog().findViewById(R.id.llloginsdk_ok).performClick();
        // The logout button disappears once sign-out has gone through.
        waitFor(() -> settings.findViewById(R.id.btn_logout).getVisibility() == View.GONE);

        // Signing out starts the home screen again.
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(LoginLibrary.getInstance().isUserSignedIn());
        waitFor(() -> drawer.findViewById(R.id.login_or_register).getVisibility() == View.VISIBLE);
        assertTrue(drawer.findViewById(R.id.tv_nickname).getVisibility() != View.VISIBLE);
    }

    /** The member's info as the server has it now. */
    private static UserInfo userInfo() {
        // The answer arrives on another thread; the AtomicReference hands it to the waiting test
        // thread.
        AtomicReference<UserInfo> info = new AtomicReference<>();
        // Only response.data is kept; while that is null the wait goes on.
        ApiClient.getUserInfo().subscribe(response -> info.set(response.data));
        waitFor(() -> info.get() != null);
        return info.get();
    }

    private static BaseRecyclerViewAdapter<?, ?> items(Activity screen) {
        return (BaseRecyclerViewAdapter<?, ?>) ((RecyclerView) screen.findViewById(R.id.x_recycler_view)).getAdapter();
    }

    /** The row of the index-th item (the list's refresh header comes first). */
    private static View row(Activity screen, int index) {
        // Position 0 is the refresh header, so item i sits at layout position i + 1.
        return ((RecyclerView) screen.findViewById(R.id.x_recycler_view)).getLayoutManager().findViewByPosition(index + 1);
    }

    private static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    private static String text(Dialog dialog, int id) {
        return text(dialog.findViewById(id));
    }

    /**
     * A TextView gives its own text; any other view is read as a group whose direct TextView
     * children are joined with a space after each, for example "A" and "B" give "A B ". Nested
     * groups and other children are skipped.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof TextView) {
                text.append(((TextView) child).getText()).append(' ');
            }
        }
        return text.toString();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
    /** The download's progress notices as they are posted, and the file's length at the notice of its end. */
    public static class Downloads {
        /**
         * The file whose length is read at the final notice.
         */
        final File file;
        /**
         * A copy-on-write list, because notices are appended on the posting thread while the test
         * thread reads the list.
         */
        final List<Float> progress = new CopyOnWriteArrayList<>();
        /**
         * Stays -1 until a 100 percent notice arrives; volatile so the test thread sees the
         * download thread's write.
         */
        volatile long lengthAtTheEnd = -1;

        Downloads(File file) {
            this.file = file;
        }

        public void onEvent(ProgressEvent event) {
            // The length is read before the notice is recorded, so anyone who sees 100 in the list
            // also sees the length.
            if (event.progress == 100) {
                lengthAtTheEnd = file.length();
            }
            progress.add(event.progress);
        }
    }

    /** What the progress bar shows as each download progress notice reaches the main thread. */
    public static class ProgressShown {
        final RoundCornerProgressBar bar;
        final List<Float> values = new ArrayList<>();

        ProgressShown(RoundCornerProgressBar bar) {
            this.bar = bar;
        }

        /**
         * Records whatever the bar shows as each notice is delivered on the main thread.
         */
        public void onEventMainThread(ProgressEvent event) {
            values.add(bar.getProgress());
        }
    }

    /**
     * The device's gallery (MediaStore's images): a picture taken on the device, and the file
     * path each picture's row holds.
     */
    public static class Gallery extends Device.Provider {

        /** A new picture in the gallery, as the content Uri the picker hands back. */
        static Uri picture(Context context) throws IOException {
            // The nanoTime in the name gives each call its own file.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.nanoTime() + ".jpg");
            writeJpeg(file, 1024);
            // Registers this provider under the "media" authority, the one MediaStore's content
            // Uris use, so the app's queries for picked images reach it.
            Robolectric.setupContentProvider(Gallery.class, "media");
            // appendPath encodes the absolute path as a single segment, slashes included, so
            // getLastPathSegment gives the path back decoded.
            return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(file.getAbsolutePath()).build();
        }

        static void writeJpeg(File file, int size) throws IOException {
            file.getParentFile().mkdirs();
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Red grows with x, green with y, and blue stays at 0x80; with size 256 and x
                    // = 128, red is 128 * 255 / 256 = 127 by integer division.
                    image.setRGB(x, y, (x * 255 / size) << 16 | (y * 255 / size) << 8 | 0x80);
                }
            }
            ImageIO.write(image, "jpg", file);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with one column, the DATA path, answers every query regardless of projection
            // or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The path that picture() packed into the Uri, so the app opens the real JPEG.
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }
    }
}
