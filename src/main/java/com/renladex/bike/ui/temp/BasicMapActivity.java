/*
 * Shows a single MapView as the whole screen and forwards each activity lifecycle call to it. The
 * map is thereby created, resumed, paused, saved and destroyed together with the activity.
 */
package com.renladex.bike.ui.temp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.amap.api.maps.MapView;

/**
 * Developer screen opened from HelloWorldActivity: a bare map, its lifecycle forwarded to the
 * MapView.
 */
public class BasicMapActivity extends AppCompatActivity {
  private MapView mapView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mapView = new MapView(this);
    setContentView(mapView);
    // The saved bundle is passed on so the map can restore its own state after the activity is
    // recreated.
    mapView.onCreate(savedInstanceState);
  }

  @Override protected void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
  }
}
