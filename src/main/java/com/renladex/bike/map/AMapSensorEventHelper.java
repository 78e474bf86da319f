package com.renladex.bike.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the current location marker with the phone's heading from the orientation sensor. The
 * marker is set by the screen after each fix and cleared while the screen is paused.
 */
public class AMapSensorEventHelper implements SensorEventListener {
    /**
     * At most one turn per this many milliseconds.
     */
    private static final int TIME_SENSOR = 100;
    /**
     * Heading changes below this many degrees leave the marker as it is.
     */
    private static final float MIN_ANGLE_CHANGE = 3.0f;

    private final Context mContext;
    private final SensorManager mSensorManager;
    private final Sensor mSensor;
    private long lastTime;
    private float mAngle;
    private Marker mMarker;

    @SuppressWarnings("deprecation")
    public AMapSensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        // Registering twice keeps one registration, so resume may call this again.
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (System.currentTimeMillis() - lastTime < TIME_SENSOR) {
            return;
        }
        // values[0] is the heading clockwise from north; the screen rotation is added so the
        // marker points the same way in landscape.
        float x = (event.values[0] + getScreenRotationOnPhone()) % 360.0f;
        if (x > 180.0f) {
            x -= 360.0f;
        } else if (x < -180.0f) {
            x += 360.0f;
        }
        if (Math.abs(mAngle - x) < MIN_ANGLE_CHANGE) {
            return;
        }
        mAngle = Float.isNaN(x) ? 0 : x;
        if (mMarker != null) {
            // The map turns markers counter-clockwise, the sensor counts clockwise.
            mMarker.setRotateAngle(360 - mAngle);
        }
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int getScreenRotationOnPhone() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return -90;
            default:
                return 0;
        }
    }
}
