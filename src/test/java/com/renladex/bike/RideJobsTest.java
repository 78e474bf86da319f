package com.renladex.bike;

import static com.renladex.bike.Device.dialogShows;
import static com.renladex.bike.Device.idle;
import static com.renladex.bike.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.pay.PaidPayTask;
import com.renladex.bike.ui.BikeConfirmActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.PortagePayActivity;
import com.renladex.bike.ui.bike.ApplyDrawbackActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.bike.UpLoadBikeActivity;
import com.renladex.bike.ui.dialog.BikeMthodDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.CharacterEditext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import me.philio.pinentry.PinEntryView;
import standin.BikeApi;
import standin.RideApi;
import standin.StandInServer;

/**
 * Renting a bike from the home screen's 租车 on the stand-in server: the rule chosen, the bike
 * unlocked by a scanned or typed code, the ride on the home screen's top panel, the lock shut and
 * the bill, the parking photo, a drawback of the parking fine, and the portage fee. The member
 * verified the identity and paid the deposit before (paid in these tests).
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    @Rule
    public final Device.Home device = new Device.Home();

    private StandInServer server;
    private MainActivity home;
    /** The screens opened from the home screen, closed when the test ends. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signedInAtHome() throws Exception {
        server = StandInServer.shared();
        home = device.start();
        Device.signIn();
        Device.giveLocationFix(device.app, Device.HERE);
        waitFor(() -> BikeManager.getInstance().isCurRentalBillingRulesCodeLegal() && device.app.getUserInfo() != null && device.app.getAppLocation() != null);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** The next screen of type that the app starts ({@link Device#started}), closed when the test ends. */
    private <T extends Activity> T opened(Class<T> type) {
        ActivityController<T> screen = Device.started(home, type);
        screens.add(screen);
        return screen.get();
    }

    /** The single ride is the rule offered; a QR code of another form is refused; the bike's code unlocks it. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void rentTheSingleRideThenUnlockByScannedCode() throws Exception {
        GetBikeCodeActivity scan = scanner();
        assertTrue(scan.findViewById(R.id.btn_once_time).isSelected());
        assertEquals("10", device.app.getUserInfo().creditAmount);
        Device.scanned(scan, "https://bike.example/download");
        waitFor(() -> dialogShows(scan.getString(R.string.dialog_title_invalid_bike_code)));
        Device.passes(2000);
        Device.scanned(scan, "https://bike.example/qr?bikeCode=100001");
        Device.unlocked(device.controller);
        BikeApi.Order order = order();
        assertEquals("Time30", order.billingCode);
        assertEquals("Confirmed", order.status);
        assertFalse(order.bike.isLocked);
    }

    /** A code of no bike, or of a bike out of reach, is refused with the app's message; the bike's code, typed, unlocks it. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void unlockByTypedCode() throws Exception {
        GetBikeCodeActivity scan = scanner();
        scan.findViewById(R.id.btn_input_code).performClick();
        idle();
        PinEntryView pin = scan.findViewById(R.id.pin_entry_view);
        TextView error = scan.findViewById(R.id.tv_code_error);
        pin.setText("999999");
        Device.passUntil(() -> error.isShown());
        assertEquals(scan.getString(R.string.P1_2_1_S2_3), error.getText().toString());
        // A bike beyond the settings' distance from the rider (about 160 m) is refused too.
        pin.setText("100009");
        Device.passUntil(() -> error.getText().toString().equals(scan.getString(R.string.P1_2_1_S2_4)));
        assertFalse(scan.findViewById(R.id.btn_bottom).isEnabled());
        pin.setText("100007");
        Device.passUntil(() -> scan.findViewById(R.id.btn_bottom).isEnabled());
        scan.findViewById(R.id.btn_bottom).performClick();
        Device.unlocked(device.controller);
        assertEquals("Confirmed", order().status);
    }

    /** The home screen's top panel shows the ride; shut by hand, the lock ends it and the bill is shown and paid. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void rideThenLockAndFinish() throws Exception {
        BikeFinishActivity finish = rideAndLock("100002", ride -> {
            assertTrue(ride.contains("1联豆/30分钟"));
            assertTrue(ride.contains("1分钟"));
        });
        String shown = texts(finish.getWindow().getDecorView());
        assertTrue(shown.contains("单次骑行已结束"));
        assertTrue(shown.contains("1联豆 | 1分钟"));
        assertEquals(1.0, (double) order().bills.get(0).get("amount"), 0);
        assertEquals(9, server.wallet.account(memberId()).credit, 0);
    }

    /**
     * A day rent: the package chosen on the scanner's list stays the home screen's rule when the
     * user goes back; 租车 then opens the rental's confirmation, whose code is ordered when the bike
     * is scanned, and the home panel counts its time down from the server's start.
     */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void packageRideCountsDown() throws Exception {
        GetBikeCodeActivity chooser = scanner();
        chooser.findViewById(R.id.btn_package).performClick();
        idle();
        BikeMthodDialog rules = (BikeMthodDialog) chooser.getSupportFragmentManager().getFragments().stream()
                .filter(BikeMthodDialog.class::isInstance).findFirst().get();
        ListView list = rules.getView().findViewById(R.id.lv_bike_method);
        list.setItemChecked(0, true);
        assertEquals("日租", list.getAdapter().getItem(0));
        rules.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals("日租", ((TextView) chooser.findViewById(R.id.btn_package)).getText().toString());
        chooser.onBackPressed();
        home.findViewById(R.id.unlock_qr).performClick();
        BikeConfirmActivity confirm = opened(BikeConfirmActivity.class);
        assertEquals("日租 | 开锁后24小时内有效 | ", texts(confirm.findViewById(R.id.tv_package_time_type)) + texts(confirm.findViewById(R.id.tv_unloked_time)));
        confirm.findViewById(R.id.btn_confirm).performClick();
        GetBikeCodeActivity scan = opened(GetBikeCodeActivity.class);
        Device.scanned(scan, "https://bike.example/qr?bikeCode=100010");
        Device.unlocked(device.controller);
        View panel = home.findViewById(R.id.dailyusing);
        waitFor(panel::isShown);
        BikeApi.Order order = order();
        assertEquals("DayRent", order.billingCode);
        // 24 hours less the seconds since the server started the ride, counting down.
        String first = texts(panel);
        assertTrue(first.startsWith("23 | : | 59 | : | 5"));
        Device.passUntil(() -> !texts(panel).equals(first));
        assertTrue(texts(panel).startsWith("23 | : | 59 | : | 5"));
    }

    /**
     * The finish screen's photo, as the camera gives it, is uploaded and kept on the bike; the
     * bike's parking photo screen then shows it with its comment, and takes a like.
     */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void parkingPhoto() throws Exception {
        BikeFinishActivity finish = rideAndLock("100008", ride -> { });
        Robolectric.setupContentProvider(MediaStoreFiles.class, MediaStore.AUTHORITY);
        finish.findViewById(R.id.take_photo).performClick();
        UpLoadBikeActivity upload = opened(UpLoadBikeActivity.class);
        upload.findViewById(R.id.iv_take_photo).performClick();
        takePhoto(upload);
        Device.passUntil(() -> upload.findViewById(R.id.btn_submit).isEnabled());
        // A second shot, cancelled in the camera, leaves the first photo to upload.
        upload.findViewById(R.id.tv_takephoto).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        ((CharacterEditext) upload.findViewById(R.id.cet_add_lable)).getEditext().setText("停在树下");
        upload.findViewById(R.id.btn_submit).performClick();
        waitFor(upload::isFinishing);
        BikeApi.Bike parked = order().bike;
        assertEquals("停在树下", parked.comments);
        assertTrue(server.files.stored().stream().anyMatch(f -> parked.photoUrl.endsWith("/" + f.name) && f.bytes.length > 0));

        // Back on the home map, the bike is free again with its photo, which opens as the map's
        // photo window of a bike does.
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        home.findViewById(R.id.map_refresh_container).performClick();
        Marker[] marker = new Marker[1];
        Device.passUntil(() -> (marker[0] = map.getMarkers().stream().filter(m -> m.getObject() instanceof Bike
                && "100008".equals(((Bike) m.getObject()).code) && ((Bike) m.getObject()).photoUrl != null).findFirst().orElse(null)) != null);
        BikeParkingPhotoActivity.launchFrom(home, (Bike) marker[0].getObject());
        BikeParkingPhotoActivity photo = opened(BikeParkingPhotoActivity.class);
        assertTrue(texts(photo.getWindow().getDecorView()).contains("停在树下"));
        TextView like = photo.findViewById(R.id.btn_like_parking_photo);
        like.performClick();
        waitFor(like::isSelected);
        assertEquals(photo.getString(R.string.P1_7_S2_1), like.getText().toString());
    }

    /**
     * Left outside a station, the ride is fined; the drawback of the fine, its remark counted
     * down from 60, is sent from the finish screen and kept.
     */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void applyForADrawback() throws Exception {
        BikeFinishActivity finish = rideAndLock("100005", ride -> { });
        finish.findViewById(R.id.mistake_park).performClick();
        ApplyDrawbackActivity drawback = opened(ApplyDrawbackActivity.class);
        CharacterEditext remark = (CharacterEditext) drawback.findViewById(R.id.etRemark);
        remark.getEditext().setText("停车点满了");
        assertEquals("55/60", ((TextView) remark.findViewById(R.id.tv_character)).getText().toString());
        drawback.findViewById(R.id.btn_commit).performClick();
        waitFor(drawback::isFinishing);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
        RideApi.Bill fine = server.ride.billsOf(memberId()).get(0);
        assertEquals(order().fineId, fine.id);
        assertEquals("Refunding", fine.status);
        assertEquals("停车点满了", fine.refund.get("reason").getAsString());
    }

    /** The portage fee: the Alipay stand-in answers unpaid, and the screen says so. */
    @Test
    public void portagePayUnpaid() throws Exception {
        PortagePayActivity portage = portage();
        portage.findViewById(R.id.btn_bottom).performClick();
        waitFor(() -> dialogShows(portage.getString(R.string.recharge_failure)));
        assertEquals("UnPaid", server.ride.billsOf(memberId()).get(0).status);
    }

    /** Paid (in this test): the bill is settled at the survey's price and the home screen comes back. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void portagePaid() throws Exception {
        PortagePayActivity portage = portage();
        portage.findViewById(R.id.btn_bottom).performClick();
        opened(MainActivity.class);
        RideApi.Bill bill = server.ride.billsOf(memberId()).get(0);
        assertEquals("Paid", bill.status);
        assertEquals(0.5, bill.amount, 0);
    }

    /** The portage screen as the home screen's no-station dialog opens it, with a survey answer chosen. */
    private PortagePayActivity portage() throws Exception {
        PortagePayActivity.launchFrom(home);
        PortagePayActivity portage = opened(PortagePayActivity.class);
        waitFor(() -> portage.findViewById(R.id.cbResearch1).isShown());
        portage.findViewById(R.id.cbResearch1).performClick();
        assertTrue(portage.findViewById(R.id.btn_bottom).isEnabled());
        return portage;
    }

    /**
     * The member verified the identity and paid the deposit (which gave the first liandou) before;
     * the home screen's 租车 opens the scanner with the single ride, the rule it offers first.
     */
    private GetBikeCodeActivity scanner() throws Exception {
        Device.verifiedMemberWithDeposit(home);
        Device.drainStarted(home);
        home.findViewById(R.id.unlock_qr).performClick();
        return opened(GetBikeCodeActivity.class);
    }

    /**
     * Rents bikeCode by scanning, checks the ride on the home screen's top panel by its text,
     * then shuts the lock by hand: the lock reports it, the back end pushes the order to the
     * phone, and the home screen opens the finish screen, shown once its order is in.
     */
    private BikeFinishActivity rideAndLock(String bikeCode, java.util.function.Consumer<String> ride) throws Exception {
        GetBikeCodeActivity scan = scanner();
        Device.scanned(scan, "https://bike.example/qr?bikeCode=" + bikeCode);
        Device.unlocked(device.controller);
        View panel = home.findViewById(R.id.singleusing);
        waitFor(panel::isShown);
        ride.accept(texts(panel));
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
        push.setPackage(device.app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, server.ride.lockByHand(bikeCode));
        device.app.sendBroadcast(push);
        BikeFinishActivity finish = opened(BikeFinishActivity.class);
        waitFor(() -> ((TextView) finish.findViewById(R.id.tv_bike_distance)).getText().length() > 0);
        return finish;
    }

    /**
     * The device's media store, as far as a camera request needs it: Android hands the file the
     * app names for the photo to the media store and gives the camera its content address.
     */
    public static class MediaStoreFiles extends Device.Provider {
        static final Map<Uri, File> FILES = new HashMap<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(String.valueOf(FILES.size() + 1)).build();
            FILES.put(uri, new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }
    }

    /** The camera writes its photo to the address it was given and answers OK. */
    private static void takePhoto(Activity screen) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            camera = shadowOf(screen).getNextStartedActivity();
        }
        File photo = MediaStoreFiles.FILES.get((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    private long memberId() {
        return Long.parseLong(device.app.getUserInfo().id);
    }

    /** The member's latest order on the server. */
    private BikeApi.Order order() {
        List<BikeApi.Order> orders = server.bike.ordersOf(memberId());
        return orders.get(orders.size() - 1);
    }

    /** The visible texts under root, each followed by " | ". */
    private static String texts(View root) {
        StringBuilder all = new StringBuilder(root instanceof TextView && root.isShown() ? ((TextView) root).getText() + " | " : "");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            all.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return all.toString();
    }
}
