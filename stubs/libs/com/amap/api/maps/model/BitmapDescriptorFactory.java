package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the map SDK's BitmapDescriptorFactory: wraps a bitmap, or draws a view into one
 * the way the SDK renders marker views.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * A null bitmap gives null, as in the SDK.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return image == null ? null : new BitmapDescriptor(image);
    }

    /**
     * Measures the view at its layout size (or its wrapped size), lays it out and draws it, so
     * the text and images set on it before this call are in the snapshot.
     */
    public static BitmapDescriptor fromView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(measureSpec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width),
                measureSpec(lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDescriptor(bitmap);
    }

    private static int measureSpec(int size) {
        return size >= 0
                ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
