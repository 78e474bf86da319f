package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import java.util.List;

import me.dm7.barcodescanner.core.BarcodeScannerView;

/**
 * Stand-in for {@code ZBarScannerView} of barcodescanner's zbar module (its native ZBar decoder is
 * not served by any registry here), on the served core {@link BarcodeScannerView} (camera preview
 * and view finder). Camera frames are not decoded here; a result given to
 * {@link #deliverResult(Result)} goes, on the main thread, to the result handler, which is then
 * cleared and the preview stopped until {@link #resumeCameraPreview(ResultHandler)}.
 */
public class ZBarScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private ResultHandler mResultHandler;

    public ZBarScannerView(Context context) {
        super(context);
    }

    public ZBarScannerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /** Without a decoder there is nothing to restrict: any result given is passed on. */
    public void setFormats(List<BarcodeFormat> formats) {
    }

    public void setResultHandler(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
    }

    /** Without a decoder here, camera frames give no result. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
    }

    /** Passes a scanned result to the result handler, as a decoded frame would. */
    public void deliverResult(final Result result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                ResultHandler handler = mResultHandler;
                mResultHandler = null;
                stopCameraPreview();
                if (handler != null) {
                    handler.handleResult(result);
                }
            }
        });
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
        mResultHandler = resultHandler;
        super.resumeCameraPreview();
    }
}
