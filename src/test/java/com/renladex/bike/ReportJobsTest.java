package com.renladex.bike;

import static com.renladex.bike.Device.drainStarted;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renladex.bike.ui.FeedbackRestrictionActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * The member's reports from the home screen's drawer: a tip-off of illegal parking, a bike failure
 * report and a feedback restriction request, each with a photo taken and uploaded, sent to the
 * stand-in server and stored there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    @Rule
    public final Device.Home device = new Device.Home();

    private StandInServer server;
    private MainActivity home;

    /** The home screen with a member signed in and the member's account loaded. */
    @Before
    public void signedInAtHome() throws Exception {
        server = StandInServer.shared();
        home = device.signedIn();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /**
     * The device's media provider, as far as starting the camera needs it: for an app targeting
     * SDK 28, Android has each file:// output scanned before the camera gets it. Here the scanner
     * indexes nothing and answers with the file's own uri.
     */
    public static final class MediaScanner extends Device.Provider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }
    }

    @Test
    public void tipOffSendsPhotoBikeCodeAndCategoryAndRefusesAMissingBikeCode() throws Exception {
        TipOffActivity tipOff = Device.fromDrawer(home, R.id.tipoff, TipOffActivity.class);
        ViewGroup classes = (ViewGroup) tipOff.findViewById(R.id.rg_tipoff);
        waitFor(() -> classes.getChildCount() == 2);
        assertEquals("违规停车", text(classes.getChildAt(0), R.id.rb));
        assertEquals("乱停乱放；停在禁停区", text(classes.getChildAt(0), R.id.tv));
        assertEquals("私占车辆", text(classes.getChildAt(1), R.id.rb));

        String photoUrl = takePhoto(tipOff);
        classes.getChildAt(1).findViewById(R.id.rb).performClick();

        // No bike code yet: the app's own message, and nothing is sent.
        int sent = server.records.on("/me/feedbacks").size();
        tipOff.findViewById(R.id.btn_report).performClick();
        assertTrue(dialogText().contains(device.app.getString(R.string.please_input_bikecode)));
        assertEquals(sent, server.records.on("/me/feedbacks").size());

        scanBikeCode(tipOff, R.id.tv_scan, "100001");
        assertEquals("100001", ((TextView) tipOff.findViewById(R.id.tv_code)).getText().toString());
        tipOff.findViewById(R.id.btn_report).performClick();
        waitFor(tipOff::isFinishing);
        JsonObject report = last(server.records.on("/me/feedbacks"));
        assertEquals("T21", report.get("categoryItemId").getAsString());
        assertEquals("TipOff", report.get("kind").getAsString());
        assertEquals("100001", report.get("bikeCode").getAsString());
        assertEquals(photoUrl, report.getAsJsonArray("photoUrls").get(0).getAsString());
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureReportSendsEachChosenFailureWithPhotoAndBikeCodeAndAsksForAFailureFirst() throws Exception {
        ReportFailureActivity report = Device.fromDrawer(home, R.id.report_failure, ReportFailureActivity.class);
        ViewGroup grid = (ViewGroup) report.findViewById(R.id.gvFailure);
        waitFor(() -> grid.getChildCount() > 0);
        // The first sixteen failures ring the bike picture; the rest are tags below it.
        assertEquals("车铃损坏", text(grid.getChildAt(0), R.id.tvFailureType));
        assertEquals("车把歪斜", text(grid.getChildAt(1), R.id.tvFailureType));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tclTags).getVisibility());

        String photoUrl = takePhoto(report);
        scanBikeCode(report, R.id.tv_scan, "100002");
        // No failure chosen: the app's own message, and nothing is sent.
        int sent = server.records.on("/me/feedbacks").size();
        report.findViewById(R.id.btn_bottom).performClick();
        idle();
        assertTrue(dialogText().contains(device.app.getString(R.string.report_failure_choose_type_title)));
        assertEquals(sent, server.records.on("/me/feedbacks").size());

        grid.getChildAt(0).findViewById(R.id.tvFailureType).performClick();
        grid.getChildAt(2).findViewById(R.id.tvFailureType).performClick();
        ((TextView) report.findViewById(R.id.et_label)).setText("铃和刹车都坏了");
        report.findViewById(R.id.btn_bottom).performClick();
        waitFor(report::isFinishing);

        List<JsonObject> reports = server.records.on("/me/feedbacks");
        JsonObject bell = reports.get(reports.size() - 2);
        JsonObject brake = reports.get(reports.size() - 1);
        assertEquals("F11", bell.get("categoryItemId").getAsString());
        assertEquals("F13", brake.get("categoryItemId").getAsString());
        for (JsonObject failure : new JsonObject[]{bell, brake}) {
            assertEquals("Failure", failure.get("kind").getAsString());
            assertEquals("100002", failure.get("bikeCode").getAsString());
            assertEquals("铃和刹车都坏了", failure.get("description").getAsString());
            assertEquals(photoUrl, failure.getAsJsonArray("photoUrls").get(0).getAsString());
        }
    }

    @Test
    public void feedbackRestrictionRequestSendsPhotoAndComment() throws Exception {
        SettingsActivity settings = Device.fromDrawer(home, R.id.settings, SettingsActivity.class);
        drainStarted(settings);
        settings.findViewById(R.id.report_limited_road).performClick();
        FeedbackRestrictionActivity request = Device.open(settings, FeedbackRestrictionActivity.class);
        View send = request.findViewById(R.id.btn_report);
        assertFalse(send.isEnabled());

        String photoUrl = takePhoto(request);
        waitFor(send::isEnabled);
        ((TextView) request.findViewById(R.id.character_editext).findViewById(R.id.et_lable)).setText("这条路不能骑车");
        send.performClick();
        waitFor(request::isFinishing);
        JsonObject stored = last(server.records.on("/me/feedbackRestrictions"));
        assertEquals("这条路不能骑车", stored.get("comments").getAsString());
        assertEquals(photoUrl, stored.getAsJsonArray("photoUrls").get(0).getAsString());
        assertEquals("申请已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The user taps the photo strip's add slot; the camera writes its picture where the app asked
     * and answers OK. Returns the url the upload got.
     */
    private String takePhoto(Activity screen) throws Exception {
        ViewGroup strip = (ViewGroup) screen.findViewById(R.id.layout_pick_pic);
        int uploaded = server.files.stored().size();
        strip.getChildAt(strip.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The app shows its loading dialog while the picture uploads and closes it on the answer.
        waitFor(() -> server.files.stored().size() > uploaded);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertEquals(2, strip.getChildCount());
        return server.url() + "/MemberFiles/" + (server.files.stored().size() - 1) + "/" + new File(output.getPath()).getName();
    }

    /** The user taps scan; the scan screen answers with the bike code. */
    private static void scanBikeCode(Activity screen, int scan, String bikeCode) {
        screen.findViewById(scan).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(GetBikeCodeActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("bike_code", bikeCode));
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts the dialog shown last holds. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return Device.text(dialog.getWindow().getDecorView());
    }

    private static JsonObject last(List<JsonObject> records) {
        return records.get(records.size() - 1);
    }
}
