/*
 * Loads an image URL into a view, and does nothing when the view is null. A plain ImageView gets a
 * parsed Uri. The SimpleDraweeView overloads either hand the string straight to the view or build
 * a Fresco controller when animation autoplay or a load listener is wanted.
 */
package com.renladex.bike.util;

import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

public class ImageLoader {

    public static void displayImage(ImageView view, String url) {
        if (view != null) {
            // A null url is replaced by an empty string so that Uri.parse is never given null.
            if (url == null) {
                url = "";
            }
            view.setImageURI(Uri.parse(url));
        }
    }

    public static void displayImage(SimpleDraweeView draweeView, String url) {
        if (draweeView != null) {
            draweeView.setImageURI(url);
        }
    }

    public static void displayImage(SimpleDraweeView draweeView, String url, boolean isGif) {
        if (draweeView != null) {
            // FIT_XY is applied for both still and animated images, stretching the image to the
            // view's bounds.
            if(draweeView.getHierarchy() != null) {
                draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
            }
            if(!isGif) {
                draweeView.setImageURI(url);
            }
            else {
                // A controller is built here so that animations start on their own once loaded; a
                // null url gives a null Uri.
                Uri uri = url == null ? null : Uri.parse(url);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uri)
                        .setAutoPlayAnimations(true)
                        .build();
                draweeView.setController(controller);
            }
        }
    }

    public static void displayImage(SimpleDraweeView draweeView, String url, ControllerListener<ImageInfo> controllerListener) {
        if (draweeView != null) {
            if(controllerListener == null) {
                // Without a listener no controller is needed, so the plain two-argument overload
                // handles the load.
                displayImage(draweeView, url);
            }
            else {
                Uri uri = url == null ? null : Uri.parse(url);
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(controllerListener)
                        .setUri(uri)
                        .build();
                draweeView.setController(controller);
            }
        }
    }
}
