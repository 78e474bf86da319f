/*
 * Downloads bike icon images once per URL into the Fresco disk cache directory, and keeps a map
 * from URL to local path that is persisted through SnappyDBUtil. loadIcon skips URLs it has seen
 * before and queues new ones. startDownload starts a background AsyncTask only when none is
 * flagged as running; that task drains the queue, skips URLs already in the local map and fetches
 * the rest with OkHttp. Each saved file is recorded in mLocalBikeIcons, and once the queue is
 * found empty the map is saved and a LoadBikeIconFinishEvent is posted on EventBus. initLocalIcons
 * loads the stored map in the background, and getLocalPath returns null until that map exists.
 */
package com.renladex.bike.util;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.event.LoadBikeIconFinishEvent;
import com.renladex.bike.model.BikeIconInfo;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BikeIconManager {

    private static BikeIconManager sIns;
    /**
     * The single instance is created lazily on the first call.
     */
    public static BikeIconManager getIns(){
        if (sIns == null) {
            sIns = new BikeIconManager();
        }
        return sIns;
    }
    private BikeIconManager(){}

    public void loadIcon(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (null == mMapDownloaded) {
            mMapDownloaded = new HashMap<>();
        }
        // A URL is marked before it is downloaded, so it is queued only once for the life of this
        // instance, whether or not its download succeeds.
        if (!TextUtils.isEmpty(mMapDownloaded.get(url))) {
            return;
        }
        mMapDownloaded.put(url, url);
        if (null == mListDownload) {
            mListDownload = new LinkedBlockingQueue<>();
        }
        mListDownload.add(url);
        startDownload();
    }

    /**
     * Used as a set: each key is a URL and its value is the same URL.
     */
    private HashMap<String, String> mMapDownloaded;
    private boolean isDownloading = false;

    /**
     * Only one worker task runs at a time; later calls just add to the queue. isDownloading is
     * cleared when a successful save or the worker finds the queue empty.
     */
    private synchronized void startDownload(){
        if (!isDownloading) {
            isDownloading = true;
        }else {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Loops until finishIfQueueEmpty clears isDownloading, either after a save or when
                // a poll finds nothing.
                while (isDownloading) {
                    String url = null;
                    try {
                        // poll() returns null at once when the queue is empty, and the worker then
                        // ends. An interrupt also leaves url null, and that pass is
                        // skipped.
                        url = mListDownload.poll(0, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(url)) {
                        finishIfQueueEmpty();
                        continue;
                    }
                    if(existInLocal(url)){
                        DebugLog.i("exist icon:" + url);
                        // When the last queued URL is already local, the map is saved and the
                        // event posted here; the next pass finds the queue empty and ends the
                        // worker.
                        if(mListDownload.isEmpty()){
                            notifyLoadCompleted();
                        }
                        continue;
                    }
                    // Runs on this worker thread and blocks until the request finishes. A failed
                    // request leaves the URL dropped, and the loop polls again.
                    downloadIcon(url);
                }
                return null;
            }
        }.execute();
    }

    private boolean existInLocal(String url) {
        // Returns false until the local map has been loaded, so those URLs are downloaded again.
        if (!TextUtils.isEmpty(url) && mLocalBikeIcons != null) {
            return mLocalBikeIcons.existUrl(url);
        }
        return false;
    }

    private OkHttpClient mOkClient;

    private void downloadIcon(String url) {
        if (mOkClient == null) {
            mOkClient = new OkHttpClient();
        }
        Request request = new Request.Builder().url(url).build();
        try {
            // execute() runs synchronously; the response is closed in the finally block whether or
            // not it was saved, and an IOException is only printed.
            Response response = mOkClient.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    saveToLocal(url, response);
                }
            } finally {
                response.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveToLocal(String url, Response response) {
        if (response == null) {
            return;
        }
        if (response.body() == null) {
            DebugLog.w("response body is null");
            return;
        }
        String cacheDir = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
        if (TextUtils.isEmpty(cacheDir)) {
            DebugLog.i("local cache dir is empty");
            return;
        }
        String fileName = "";
        try {
            fileName = url.substring(url.lastIndexOf('/') + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(SystemClock.currentThreadTimeMillis());
        }
        String filePath = cacheDir + File.separator + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            // A file with the same name is deleted and overwritten, so two URLs sharing a last
            // segment end up sharing one path.
            file.delete();
        }
        InputStream inputStream = response.body().byteStream();
        if (inputStream == null) {
            DebugLog.w("input stream is null");
            return;
        }
        FileOutputStream fileOutputStream = null;
        boolean saveSucceed = false;
        try {
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[2048];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
            saveSucceed = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only a complete write records the URL. The stored map is loaded first on this worker
            // thread if initLocalIcons has not yet produced it, and the worker may then end.
            if (saveSucceed) {
                if (mLocalBikeIcons == null) {
                    loadLocalIcons();
                }
                mLocalBikeIcons.put(url, filePath);
                finishIfQueueEmpty();
            }
        }
    }

    /**
     * Ends the worker once the queue is empty, in step with startDownload, and announces
     * completion.
     */
    private void finishIfQueueEmpty() {
        boolean queueEmpty;
        synchronized (this) {
            queueEmpty = null != mListDownload && mListDownload.isEmpty();
            if (queueEmpty) {
                isDownloading = false;
            }
        }
        if (queueEmpty) {
            // The notification is sent outside the lock, so the save and the event post do not
            // hold the monitor that startDownload uses.
            notifyLoadCompleted();
        }
    }

    public void initLocalIcons() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loadLocalIcons();
                return null;
            }
        }.execute();
    }
    private static final String DB_KEY_BIKE_ICON = "db_key_bike_icon";
    private BikeIconInfo mLocalBikeIcons;

    private void loadLocalIcons() {
        // Falls back to an empty map when nothing is stored under DB_KEY_BIKE_ICON.
        mLocalBikeIcons = SnappyDBUtil.getObject(DB_KEY_BIKE_ICON, BikeIconInfo.class, "Bike_Icon");
        if (mLocalBikeIcons == null) {
            mLocalBikeIcons = new BikeIconInfo(new HashMap<String, String>());
        }
    }

    public String getLocalPath(String url) {
        return mLocalBikeIcons == null ? null : mLocalBikeIcons.getLocalPath(url);
    }

    private LinkedBlockingQueue<String> mListDownload;
    private void notifyLoadCompleted() {
        // The map is saved on every call, but the event is posted only when the queue is absent or
        // empty.
        SnappyDBUtil.saveObject(DB_KEY_BIKE_ICON, mLocalBikeIcons, "Bike_Icon");
        if (null == mListDownload || mListDownload.isEmpty()) {
            EventBus.getDefault().post(new LoadBikeIconFinishEvent());
        }
    }

}
