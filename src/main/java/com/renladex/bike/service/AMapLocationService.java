/*
 * A started service that drives a location provider and, while a ride is active, posts the last
 * known position as a bike track every 30 seconds. Callers use the static helpers, each of which
 * sends an action intent that onStartCommand dispatches on. The provider is created lazily on the
 * first command. Track polling is a self-rescheduling Runnable on a Handler, guarded by
 * mIsUploadTrackPolling and mCurrentBikeId, and both starting and stopping upload one point
 * straight away. Upload results and errors are ignored.
 */
package com.renladex.bike.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.map.LocationProvider;
import com.renladex.bike.model.request.BikeTrack;
import com.amap.api.maps.model.LatLng;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;

import productflavor.LocationProviderImpl;

import rx.functions.Action1;

public class AMapLocationService extends Service {

    private static final String INTENT_ACTION_START_LOCATION = "action_start_location";
    private static final String INTENT_ACTION_STOP_LOCATION = "action_stop_location";
    private static final String INTENT_ACTION_START_UPLOAD_TRACK = "action_start_upload_track";
    private static final String INTENT_ACTION_STOP_UPLOAD_TRACK = "action_stop_upload_track";

    public static void startLocation(Context context) {
        Intent startIntent = new Intent(new Intent(context, AMapLocationService.class));
        startIntent.setAction(INTENT_ACTION_START_LOCATION);
        context.startService(startIntent);
    }

    public static void stopLocation(Context context) {
        Intent startIntent = new Intent(new Intent(context, AMapLocationService.class));
        startIntent.setAction(INTENT_ACTION_STOP_LOCATION);
        context.startService(startIntent);
    }

    public static void startUploadTrack(Context context, long bikeId) {
        Intent startIntent = new Intent(new Intent(context, AMapLocationService.class));
        startIntent.setAction(INTENT_ACTION_START_UPLOAD_TRACK);
        // The id travels under "bike_id". onStartCommand reads it back with a default of 0, which
        // startUploadTrackPolling rejects.
        startIntent.putExtra("bike_id", bikeId);
        context.startService(startIntent);
    }

    public static void stopUploadTrack(Context context) {
        Intent startIntent = new Intent(new Intent(context, AMapLocationService.class));
        startIntent.setAction(INTENT_ACTION_STOP_UPLOAD_TRACK);
        context.startService(startIntent);
    }

    private LocationProvider mLocationProvider;
    /**
     * Created while the service is constructed on the main thread, so the polling Runnable runs
     * there.
     */
    private Handler mHandler = new Handler();
    private long mCurrentBikeId;
    private boolean mIsUploadTrackPolling;
    /**
     * Each run uploads one point if a fix exists and then schedules itself again 30 s later, so
     * even a direct call to run() re-arms the loop.
     */
    private Runnable mUploadTrackRunnable = new Runnable() {
        @Override
        public void run() {
            Pair<Double, Double> lastKnownLocation = mLocationProvider.getLastKnownLocation();
            if(lastKnownLocation != null) {
                BikeTrack track = BikeTrack.newInstance(mCurrentBikeId, new LatLng(lastKnownLocation.first, lastKnownLocation.second));
                ApiClient.requestPostBikeTrack(AMapLocationService.this.toString(), track)
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel response) {
                                // do nothing...
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // do nothing...
                            }
                        });
            } else {
                DebugLog.w("定位不成功, 无法上报轨迹");
            }
            // Rescheduling happens even when there is no fix, so polling continues until
            // stopUploadTrackPolling removes the callback.
            mHandler.postDelayed(this, 30 * 1000);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs before dispatch so that every action, including a stop, finds a provider.
        initLocationClient();
        // A sticky restart by the system delivers a null intent, and in that case no action is
        // dispatched.
        if(intent != null) {
            if(INTENT_ACTION_START_LOCATION.equals(intent.getAction())) {
                mLocationProvider.startLocation();
            } else if(INTENT_ACTION_STOP_LOCATION.equals(intent.getAction())) {
                mLocationProvider.stopLocation();
            } else if(INTENT_ACTION_START_UPLOAD_TRACK.equals(intent.getAction())) {
                startUploadTrackPolling(intent.getLongExtra("bike_id", 0));
            } else if(INTENT_ACTION_STOP_UPLOAD_TRACK.equals(intent.getAction())) {
                stopUploadTrackPolling();
            } else {
                DebugLog.v("Unknown action: " + intent.getAction());
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void initLocationClient() {
        if(mLocationProvider == null) {
            mLocationProvider = new LocationProviderImpl();
        }
    }

    private void startUploadTrackPolling(long bikeId) {
        // Ids of 0 or less are dropped. A repeated start for the same id does nothing, while a
        // different id first ends the old ride, which uploads its final point under the old id.
        if(bikeId <= 0) {
            DebugLog.w("无效bikeId, 无法上报轨迹");
            return;
        } else if(mIsUploadTrackPolling) {
            if(bikeId == mCurrentBikeId) {
                DebugLog.i("已经规划了上报轨迹任务.");
                return;
            }
            DebugLog.d("bikeId有变, 停止之前的轨迹上报.");
            stopUploadTrackPolling();
        }
        mIsUploadTrackPolling = true;
        mCurrentBikeId = bikeId;
        DebugLog.d("订单开始, 上传第一个轨迹点");
        // Runs on the caller's thread and, through its own postDelayed, starts the 30-second loop.
        mUploadTrackRunnable.run();
    }

    private void stopUploadTrackPolling() {
        if(mIsUploadTrackPolling) {
            DebugLog.d("订单结束, 上传最后一个轨迹点");
            // The final point is uploaded under the current id. run() also posts itself again, so
            // removeCallbacks must come after it to cancel that new post.
            mUploadTrackRunnable.run();
            mHandler.removeCallbacks(mUploadTrackRunnable);
            mIsUploadTrackPolling = false;
            mCurrentBikeId = 0;
        }
    }

}
