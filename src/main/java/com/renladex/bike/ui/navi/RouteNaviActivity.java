/*
 * Runs walking turn-by-turn navigation between two points passed in the intent, using the AMap
 * navigation SDK, and turns a compass image from the orientation sensor. launchFrom packs the
 * start and end points; onCreate builds the layout, reads the points and sets up the navigation
 * view and listeners. When the SDK reports that it is ready, a walking route is calculated,
 * navigation starts once that succeeds, and a dialog on arrival closes the screen. The lifecycle
 * callbacks pass events on to the navigation view and add or remove the sensor listener. Back
 * presses need confirmation before the screen closes.
 */
package com.renladex.bike.ui.navi;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.ui.dialog.HelpDialogFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.NavigationBar;
import com.bratarel.loginlib.util.DebugLog;

public class RouteNaviActivity extends FragmentActivity implements SensorEventListener {
    private static final String INTENT_KEY_START_POSITION = "start_position";
    private static final String INTENT_KEY_END_POSITION = "end_position";

    /**
     * Both points are stored as parcelable extras under the keys that getIntentData reads back, so
     * neither may be null.
     */
    public static void launchFrom(Context fromContext, LatLng start, LatLng end) {
        Intent intent = new Intent(fromContext, RouteNaviActivity.class);
        intent.putExtra(INTENT_KEY_START_POSITION, start);
        intent.putExtra(INTENT_KEY_END_POSITION, end);
        fromContext.startActivity(intent);
    }

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call.
     */
    @BindView(R.id.navi_view) AMapNaviView mAMapNaviView;
    @BindView(R.id.navi_compass) ImageView ivNaviCompass;
    @BindView(R.id.navigationBar) NavigationBar navigationBar;

    private SensorManager mSensorManager;
    /**
     * Angle the compass image was last rotated to, in degrees; the next animation starts from it
     * so the image turns on from where it stopped.
     */
    private float currentDegree = 0f;

    AMapNavi mAMapNavi;
    private TTSController mTtsManager;

    NaviLatLng mStart;
    NaviLatLng mEnd;

    /**
     * Being false, onCalculateRouteSuccess always picks NaviType.GPS; true would run simulated
     * navigation at the speed set in setupNavi.
     */
    private static final boolean IS_EMULATOR_NAVI_TYPE = false;//模拟导航

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.llloginsdk_ui_base);
        // The route layout goes inside the base layout's content container, so ButterKnife.bind
        // must run after this inflate to find navi_view, navi_compass and navigationBar.
        LayoutInflater.from(this).inflate(R.layout.activity_route_navi, (ViewGroup) findViewById(R.id.llloginsdk_content));
        ButterKnife.bind(this);
        navigationBar.setTitleText("辅助导航");
        // mStart and mEnd are filled here, before setupNavi registers the listener whose
        // init-success callback calculates the route from them.
        getIntentData();
        setupNavi(savedInstanceState);
        // Only the manager is fetched here; the activity registers as a sensor listener in
        // onResume.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /**
     * Converts the map LatLng extras to the SDK's NaviLatLng; both extras must be present, since
     * getParcelableExtra returns null for a missing key and reading latitude from null throws
     * NullPointerException.
     */
    private void getIntentData() {
        LatLng startPoint = getIntent().getParcelableExtra(INTENT_KEY_START_POSITION);
        LatLng endPoint = getIntent().getParcelableExtra(INTENT_KEY_END_POSITION);
        mStart = new NaviLatLng(startPoint.latitude, startPoint.longitude);
        mEnd = new NaviLatLng(endPoint.latitude, endPoint.longitude);
    }

    private void setupNavi(Bundle savedInstanceState) {
        // Shared TTS controller: set up here, silenced in onPause and destroyed in onDestroy.
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();

        // The navigation view follows the map view lifecycle, with onCreate here and onResume,
        // onPause and onDestroy called from the matching activity callbacks.
        mAMapNaviView.onCreate(savedInstanceState);

        mAMapNaviView.setNaviMode(0);

        mAMapNaviView.setAMapNaviViewListener(mAMapNaviViewListener);

        // Reads the current options, sets the marker icons, turns off the compass and all traffic
        // display and rerouting, then writes them back with setViewOptions.
        AMapNaviViewOptions aMapNaviViewOptions = mAMapNaviView.getViewOptions();
        aMapNaviViewOptions.setEndPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_normal));
        aMapNaviViewOptions.setStartPointBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_marker_bike_station_route_start));
        aMapNaviViewOptions.setCarBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_start_point));
        aMapNaviViewOptions.setFourCornersBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.navi_four_corners));

        // The SDK compass is off because the activity shows its own navi_compass image, rotated in
        // onSensorChanged.
        aMapNaviViewOptions.setCompassEnabled(false);
        aMapNaviViewOptions.setTrafficLayerEnabled(false);
        aMapNaviViewOptions.setTrafficLine(false);
        aMapNaviViewOptions.setReCalculateRouteForTrafficJam(false);

        mAMapNaviView.setViewOptions(aMapNaviViewOptions);

        // Two listeners get navigation events: this activity's callbacks, which drive route
        // calculation and start, and the TTS controller.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(mAMapNaviListener);
        mAMapNavi.addAMapNaviListener(mTtsManager);
        // Only matters for emulator navigation, which IS_EMULATOR_NAVI_TYPE keeps off.
        mAMapNavi.setEmulatorNaviSpeed(20);
    }

    /**
     * 导航状态回调
     */
    private final AMapNaviListener mAMapNaviListener = new AMapNaviListener() {
        @Override
        public void onGpsOpenStatus(boolean b) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
            DebugLog.d("...");
        }

        @Override
        public void onInitNaviFailure() {
            // Only logged; no route is requested after this.
            DebugLog.w("导航初始化失败");
        }

        @Override
        public void onInitNaviSuccess() {
            // The route is requested only once the SDK reports that init succeeded; the result
            // comes back through onCalculateRouteSuccess or onCalculateRouteFailure.
            DebugLog.d("...");
            // 步行 算路
            mAMapNavi.calculateWalkRoute(mStart, mEnd);
        }

        @Override
        public void onStartNavi(int i) {
            DebugLog.d("...");
        }

        @Override
        public void onTrafficStatusUpdate() {
            DebugLog.d("...");
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            DebugLog.d("...");
        }

        @Override
        public void onGetNavigationText(int i, String s) {
            DebugLog.d("...");
        }

        @Override
        public void onEndEmulatorNavi() {
            DebugLog.d("...");
        }

        @Override
        public void onArriveDestination() {
            DebugLog.d("...");
            // The dialog cannot be cancelled, so the user has to press confirm; that finishes the
            // activity, and onDestroy then releases navigation and TTS.
            CommonDialog.Params params = new CommonDialog.Params.Builder(RouteNaviActivity.this)
                    .setCancelable(false)
                    .setMessage(R.string.dialog_title_navi_arrive_destination)
                    .setOkButton(R.string.confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RouteNaviActivity.this.finish();
                        }
                    })
                    .build();
            CommonDialog.show(RouteNaviActivity.this, params);
        }

        @Override
        public void onCalculateRouteSuccess() {
            DebugLog.d("...");
            // Navigation starts as soon as a route exists, always in GPS mode while the constant
            // stays false.
            mAMapNavi.startNavi(IS_EMULATOR_NAVI_TYPE ? NaviType.EMULATOR : NaviType.GPS);
        }

        @Override
        public void onCalculateRouteFailure(int i) {
            // Only logged; navigation does not start, and no retry is made.
            DebugLog.w("路线规划失败");
        }

        @Override
        public void onReCalculateRouteForYaw() {
            DebugLog.d("...");
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
            DebugLog.d("...");
        }

        @Override
        public void onArrivedWayPoint(int i) {
            DebugLog.d("...");
        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
            DebugLog.d("...");
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] amapServiceAreaInfo) {
            DebugLog.d("...");
        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
            DebugLog.d("...");
        }

        @Override
        public void hideCross() {
            DebugLog.d("...");
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes2) {
            DebugLog.d("...");
        }

        @Override
        public void hideLaneInfo() {
            DebugLog.d("...");
        }

        @Override
        public void onCalculateMultipleRoutesSuccess(int[] ints) {
            DebugLog.d("...");
        }

        @Override
        public void notifyParallelRoad(int i) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            DebugLog.d("...");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            DebugLog.d("...");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
            DebugLog.d("...");
        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
            DebugLog.d("...");
        }

        @Override
        public void onPlayRing(int i) {
            DebugLog.d("...");
        }
    };

    private final AMapNaviViewListener mAMapNaviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {
            DebugLog.d("...");
        }

        @Override
        public void onNaviCancel() {
            DebugLog.d("...");
        }

        @Override
        public boolean onNaviBackClick() {
            DebugLog.d("...");
            // The navigation view's back button shows the same exit dialog as the hardware back
            // key instead of leaving at once.
            onBackPressed();
            return true;
        }

        @Override
        public void onNaviMapMode(int i) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviTurnClick() {
            DebugLog.d("...");
        }

        @Override
        public void onNextRoadClick() {
            DebugLog.d("...");
        }

        @Override
        public void onScanViewButtonClick() {
            DebugLog.d("...");
        }

        @Override
        public void onLockMap(boolean b) {
            DebugLog.d("...");
        }

        @Override
        public void onNaviViewLoaded() {
            DebugLog.d("...");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mAMapNaviView.onResume();
        // Registered here and removed in onPause, so compass updates run only while the screen is
        // in the foreground, at the SENSOR_DELAY_GAME rate.
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from every sensor, and stopSpeaking cuts off any prompt still
        // playing while the screen is hidden.
        mSensorManager.unregisterListener(this);
        mTtsManager.stopSpeaking();
        mAMapNaviView.onPause();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a cancelable dialog; only the OK button has a
        // listener, and that listener finishes the activity.
        CommonDialog.Params params = CommonDialog.paramsBuilder(this)
                .setCancelable(true)
                .setMessage("确定退出导航？")
                .setCancelButton("取消", null)
                .setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        CommonDialog.show(this, params);
    }

    @Override
    protected void onDestroy() {
        // Releases in order: the navigation view, then the navigation run, the navigation
        // instance, and finally the TTS controller.
        super.onDestroy();
        mAMapNaviView.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
        mTtsManager.destroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] from the orientation sensor is the heading in degrees; it is rounded and
        // negated so the image turns against the heading. For example, a heading of 90.4 becomes
        // 90, so the image rotates to -90; a later 95 then animates from -90 to -95.
        float degree = Math.round(event.values[0]);
        // Pivots at 0.5 relative to the view's own size, which rotates the image about its centre.
        RotateAnimation ra = new RotateAnimation(
                currentDegree, -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(210);
        // Keeps the end angle after the 210 ms animation; without it the image would snap back to
        // 0 degrees between events.
        ra.setFillAfter(true);
        ivNaviCompass.startAnimation(ra);
        currentDegree = -degree;
    }

    /**
     * Accuracy changes are ignored; every reading is used as it arrives.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Tapping the compass opens a help dialog showing an image and one button labelled from
     * R.string.i_konw.
     */
    @OnClick(R.id.navi_compass)
    public void onClickNaviCompassIntroLayout() {
        HelpDialogFragment.showDialog(getSupportFragmentManager(),
                R.drawable.dialog_help_navi_compass,
                getString(R.string.i_konw),
                null);
    }

}
