/*
 * Turns the navigator's spoken-guidance callbacks into Android text-to-speech output. getInstance
 * creates a single shared instance built on the application context. init starts the engine, whose
 * asynchronous onInit sets the Chinese locale and marks it ready. Of the navigation callbacks,
 * only onGetNavigationText does anything: it hands the text to playText, which speaks only once
 * the engine is ready. destroy stops and shuts down the engine and clears the shared instance, so
 * the next getInstance builds a fresh controller.
 */
package com.renladex.bike.ui.navi;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.amap.api.navi.AMapNaviListener;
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
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * Speaks the navigator's guidance text with Android's text-to-speech. One instance per process:
 * init before navigation starts, destroy when the navigation screen closes.
 */
public class TTSController implements AMapNaviListener {

    /**
     * Read and written under the class lock, in getInstance and in destroy.
     */
    private static TTSController sInstance;

    /**
     * Holds the application context, so the shared instance does not keep an activity alive.
     */
    private final Context mContext;
    private TextToSpeech mTts;
    /**
     * Set only from onInit after a successful start; until then playText ignores every text.
     */
    private boolean mTtsReady;

    public static synchronized TTSController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TTSController(context.getApplicationContext());
        }
        return sInstance;
    }

    private TTSController(Context context) {
        mContext = context;
    }

    public void init() {
        // A second init is a no-op while an engine exists, so two engines are never started by
        // repeated calls.
        if (mTts != null) {
            return;
        }
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The null check covers destroy having run before the engine finished starting.
                if (status == TextToSpeech.SUCCESS && mTts != null) {
                    // The ready flag is set after the locale, so the first spoken text already
                    // uses it.
                    mTts.setLanguage(Locale.CHINESE);
                    mTtsReady = true;
                }
            }
        });
    }

    /**
     * Each new text cuts off the one still being spoken. Text before the engine is ready is lost.
     */
    private void playText(String text) {
        if (mTts != null && mTtsReady && !TextUtils.isEmpty(text)) {
            // QUEUE_FLUSH drops whatever is queued or playing, so a newer instruction replaces an
            // older one.
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    public void stopSpeaking() {
        if (mTts != null) {
            mTts.stop();
        }
    }

    /**
     * After this, getInstance returns a new controller because sInstance is cleared; calling init
     * on this object would still start a fresh engine, since mTts is null.
     */
    public void destroy() {
        stopSpeaking();
        if (mTts != null) {
            mTts.shutdown();
            mTts = null;
        }
        mTtsReady = false;
        // Takes the same lock as getInstance, so the two never race on the shared instance.
        synchronized (TTSController.class) {
            sInstance = null;
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        playText(text);
    }

    /**
     * The remaining callbacks are required by AMapNaviListener and are left empty.
     */
    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] cameraInfos) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] serviceAreaInfos) {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {
    }

    @Override
    public void notifyParallelRoad(int parallelRoadType) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] trafficFacilityInfos) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo congestionInfo) {
    }

    @Override
    public void onPlayRing(int type) {
    }
}
