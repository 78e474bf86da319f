/*
 * Clears several on-disk caches on the IntentService worker thread and posts the total number of
 * bytes removed as a CleanCache event. clearCache(Context) adds up the image cache, the update-APK
 * folder, the upload-image folder when the SD card is usable, two subfolders of the app cache dir
 * and the Volley disk cache. The recursive clearCache(File, boolean) both measures and deletes.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.renladex.bike.MainApplication;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.util.DiskCacheUtil;
import com.android.volley.toolbox.DiskBasedCache;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CleanCacheService extends IntentService {
    private static final String ACTION_CLEARCACHE = "com.renladex.bike.taskservice.action.CLEARCACHE";


    /**
     * Starts this service to clear the caches. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionCache(Context context) {
        Intent intent = new Intent(context, CleanCacheService.class);
        intent.setAction(ACTION_CLEARCACHE);
        context.startService(intent);
    }


    public CleanCacheService() {
        super("CleanCacheService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CLEARCACHE.equals(action)) {
                handleTask();
            }
        }
    }


    /**
     * Deleting runs on the service's worker thread before onHandleIntent returns, so queued
     * requests run one at a time. The freed byte count is posted as CleanCache.
     */
    private void handleTask() {
        long size = clearCache(MainApplication.getApplication());
        EventBus.getDefault().post(new CleanCache(size));
    }


    private long clearCache(Context context) {
        long size = cleanFrescoImage(context);
        size += clearCache(new File(DiskCacheUtil.getDownloadUpdateApk(context)));
        if (DiskCacheUtil.isSdcardEnable(context)) {
            size += clearCache(new File(DiskCacheUtil.getUploadImage(context)));
        }
        size += maybeClearCacheDir(context);
        size += cleanVolleyCache();
        return size;
    }

    private long cleanVolleyCache(){
        long size = 0;
        try {
        // getFileForKey is used only to reach the cache's root folder through getParentFile. The
        // files are measured without being deleted, the folder's own length is subtracted, and
        // cache.clear() then removes the entries. A failure is logged and yields 0.
        DiskBasedCache cache = (DiskBasedCache) SDKApiClient.getInstance().getmRequestQueue().getCache();
            File file =  cache.getFileForKey("").getParentFile();
            long filelength = file.length();
            // For example, entries of 300 and 700 bytes in a folder reporting 4096 give 1000 +
            // 4096 - 4096 = 1000. The result is floored at 0.
            size = Math.max(0L, clearCache(file, false) - filelength);
            cache.clear();
        } catch (Exception e) {
            DebugLog.e(e.getMessage());
        }
        // Runs even after an exception above, so the request queue's cache is cleared in either
        // case.
        SDKApiClient.getInstance().getmRequestQueue().getCache().clear();
        return size;
    }

    private long maybeClearCacheDir(Context context){
        long size = 0;
        File cacheDir = context.getCacheDir();
        File temp = new File(cacheDir, "photos");
        if (temp.exists()){
            size += clearCache(temp);
        }

        temp = new File(cacheDir, "versions");
        if (temp.exists()){
            size += clearCache(temp);
        }
        return size;
    }

    /**
     * 文件夹大小 所有文件的大小.
     */
    private long clearCache(File dir, boolean bFile) {
        long size = 0;

        if (dir == null || !dir.exists()) {
            return size;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return size;
        }

        // An empty folder is deleted here. When a folder has entries, its children are deleted,
        // but the top folder itself is kept and only its own length is added.
        if (files.length == 0) {
            if (bFile) {
                dir.delete();
            }
        }

        for (File file : files) {
            if (file.isDirectory()) {
                size += clearCache(file, bFile);
            } else {
                size += file.length();
            }
            if (bFile) {
                file.delete();
            }
        }

        // The folder's own length counts too, so one 100-byte file in a folder reporting 4096
        // gives 4196.
        size += dir.length();
        return size;
    }

    private long clearCache(File dir) {
        return clearCache(dir, true);
    }

    private long cleanFrescoImage(Context context) {
        return clearCache(new File(DiskCacheUtil.getFrescoImageCache(context)));
    }
}
