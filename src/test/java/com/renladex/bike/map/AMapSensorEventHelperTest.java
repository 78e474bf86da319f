/*
 * Gives AMapSensorEventHelper an orientation event with heading 90 and checks the rotate angle it
 * sets on its marker. The marker is added to a MapView's map in a bare activity, so the helper has
 * a marker to turn.
 */
package com.renladex.bike.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** The location marker follows the phone's heading (clockwise) as the map's counter-clockwise turn. */
@RunWith(RobolectricTestRunner.class)
public class AMapSensorEventHelperTest {

    @Test
    @SuppressWarnings("deprecation")
    public void headingEastTurnsTheMarkerToTwoHundredSeventy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Marker marker = new MapView(activity).getMap().addMarker(new MarkerOptions().position(new LatLng(30.27, 120.16)));
        AMapSensorEventHelper helper = new AMapSensorEventHelper(activity);
        helper.setCurrentMarker(marker);

        SensorEvent event = SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] {90f, 0f, 0f})
                .build();
        helper.onSensorChanged(event);

        // The expected value is 360 minus the clockwise heading of 90, which gives 270 as a
        // counter-clockwise angle.
        assertEquals(270f, marker.getRotateAngle(), 0.001f);
    }
}
