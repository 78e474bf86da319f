package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the map SDK's MapView (the real one holds a native map renderer): a plain view
 * that owns one AMap and takes the lifecycle calls of its screen. A touch that ends where it began
 * is a tap, handed to the map.
 */
public class MapView extends FrameLayout {
    /** How far from a marker's point a tap still hits it, in dp (about a marker icon's size). */
    private static final float MARKER_REACH_DP = 24f;

    private AMap map;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.hypot(event.getX() - downX, event.getY() - downY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            getMap().tap(event.getX(), event.getY(), MARKER_REACH_DP * getResources().getDisplayMetrics().density);
        }
        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /**
     * Pending camera callbacks of the map are dropped, so none reaches a destroyed screen.
     */
    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }
}
