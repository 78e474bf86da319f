/*
 * Helpers for images: one encodes a Bitmap as PNG bytes, the other returns an Rx Observable that,
 * when subscribed, re-encodes an image file larger than a size limit as JPEG under a new photo
 * path and emits the path to use. The default limit is 1 MiB, and the work runs on whatever thread
 * subscribes.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bratarel.loginlib.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import rx.Observable;
import rx.Subscriber;

public class BitmapUtil {

    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not affect the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
    private static final long DEFAULT_IMAGE_SIZE_LIMIT = 1024 * 1024;
    public static Observable<String> compressBitmapObservable(final Context context, String filePath) {
        return compressBitmapObservable(context, filePath, DEFAULT_IMAGE_SIZE_LIMIT);
    }
    public static Observable<String> compressBitmapObservable(final Context context, final String filePath, final long MAX_SIZE) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String localPath = filePath;
                File file = new File(filePath);
                DebugLog.d("compressBitmap +  " + filePath);
                if(file.exists()){
                    long fileSize = file.length();
                    DebugLog.d("compressBitmap---- " + fileSize);
                    if(fileSize > MAX_SIZE){
                        // The JPEG quality scales with how far the file exceeds the limit. With
                        // the 1 MiB default, a 4 MiB file gives 1048576 * 100 / 4194304 = 25; the
                        // long division truncates, so a file more than 100 times the limit gives
                        // 0.
                        int quality = (int) (MAX_SIZE * 100 / fileSize);
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if(bitmap != null && !bitmap.isRecycled()){
                            String tempPath = DiskCacheUtil.getNewPhotoFilePath(context);
                            File fq = new File(tempPath);
                            try {
                                FileOutputStream fos = new FileOutputStream(fq);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                                fos.close();
                                // The emitted path switches to the new file only after the write
                                // succeeds; if an exception occurs, the original path is emitted.
                                localPath = tempPath;
                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (Exception e) {
                                DebugLog.e(e.getMessage());
                            }
                            bitmap.recycle();
                        }
                    }
                }
                // Exactly one path is emitted. A missing, small enough or undecodable file yields
                // the original filePath unchanged.
                if(!subscriber.isUnsubscribed()){
                    subscriber.onNext(localPath);
                    subscriber.onCompleted();
                }
            }
        });
    }
}
