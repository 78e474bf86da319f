/*
 * Downloads an app update APK into a fixed cache file, reports progress on the EventBus, and opens
 * the system installer only when the file's signatures match the installed app. showLoadingDialog
 * starts the service with the version info unless isLoading is set. onHandleIntent then either
 * finishes at once for an exit request or starts a separate download thread. Success and failure
 * both go through downFinished, which clears isLoading and, after a delay on the main thread,
 * calls update only on success. A cancel event interrupts the download and deletes the file.
 */
package com.renladex.bike.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.event.DownloadApkFailedEvent;
import com.renladex.bike.event.OnCancelVersionUpdateEvent;
import com.renladex.bike.event.ProgressEvent;
import com.renladex.bike.ui.version.CheckVersion;
import com.renladex.bike.util.DiskCacheUtil;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class CheckUpdate extends IntentService {

    private static final String INTENT_KEY_NEW_VERSION_INFO = "new_version_info";

    /**
     * 最新版本.
     */
    public static final int STATUS_LATEST =0;

    /**
     * 正常更新.
     */
    public static final int STATUS_NEED =1;

    /**
     * 强制更新.
     */
    public static final int STATUS_MANDERY=2;

    /**
     * 当前更新状态.
     */
    public static int sCurrentStatus = STATUS_LATEST;

    public static String sDownloadUrl;

    private static ImageView header;
    private static TextView product_manager;

    /**
     * 下载文件名.
     */
    private static final String APP_NAME = "gonbike.apk";
    /**
     * Holds the latest download thread so that the cancel event can interrupt it.
     */
    private Thread downloadThread;

    /**
     * Uses the main looper, so the delayed install launch in downFinished runs on the UI thread
     * rather than on the worker thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Static, so it spans service instances. It is set while a download thread runs, and
     * showLoadingDialog checks it to refuse a second start.
     */
    private static AtomicBoolean isLoading = new AtomicBoolean(false);

    public CheckUpdate() {
        super("CheckUpdate");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering lets onEvent receive cancel events, and the isRegistered check avoids
        // registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                // An exit request only clears isLoading, because with bDone false the delayed
                // runnable does nothing.
                if (intent.getBooleanExtra("exit", false)) {
                    downFinished(false, 3000);
                    return;
                }
            } catch (Exception e) {
            }
            // A download starts only when checkNow is absent or false, and only for a version with
            // a non-empty URL.
            boolean checkNow = intent.getBooleanExtra("checkNow", false);
            if (!checkNow) {
                VersionResponse.Version version = intent.getParcelableExtra(INTENT_KEY_NEW_VERSION_INFO);
                if (version != null&&!TextUtils.isEmpty(version.url)) {
                    downFile(version);
                }
            }
        }
    }

    /**
     * Interrupting only sets the thread's flag, and the download loop sees it before its next
     * write. thread.run() is used rather than start(), so the file is deleted synchronously on the
     * posting thread.
     */
    public void onEvent(OnCancelVersionUpdateEvent event) {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            downFinished(false, 0);
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                File file = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()), APP_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        };

        thread.run();

    }


    private void downFile(final VersionResponse.Version version) {
        downloadThread = new Thread() {
            @Override
            public void run() {
                FileOutputStream outStream = null;
                try {
                    isLoading.set(true);
                    URL url = new URL(version.url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 10 s. A stall throws, and the catch block below posts
                    // DownloadApkFailedEvent.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    InputStream inStream = conn.getInputStream();
                    // Total size from Content-Length, used for percent progress and to stop once
                    // that many bytes have been read; without one (-1) the stream is read to its end.
                    long totalRead = conn.getContentLength();

                    if (inStream != null) {
                        File downDir = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()));
                        File newFile = new File(downDir, APP_NAME);

                        // A leftover file whose version name matches version.code is reused: the
                        // install runs straight away and progress jumps to 100.
                        if (newFile.exists()) {
                            if (isApkAlreadyLoaded(version.code, CheckUpdate.this)) {
                                downFinished(true, 0);
                                EventBus.getDefault().post(new ProgressEvent(100));
                                return;
                            } else {
                                newFile.delete();
                            }
                        }

                        // The file is made readable to all so that the separate installer activity
                        // can open it through its file Uri.
                        if (newFile.createNewFile()) {
                            newFile.setReadable(true, false); // 对所有用户可读.
                        }

                        outStream = new FileOutputStream(newFile);
                        byte[] buffer = new byte[1024];
                        int ch = 0;
                        float soFar = 0;
                        while ((ch = inStream.read(buffer)) != -1) {
                            // A cancelled download ends here, with no more progress and no install.
                            if (isInterrupted()) return;
                            outStream.write(buffer, 0, ch);
                            soFar += ch;
                            // For example, with totalRead 2048 and 1024 bytes read, progress is
                            // 50. When the length is unknown (-1) the result is negative, but the
                            // guard below stops it from being posted.
                            float progress = (soFar * 100) / (float) totalRead;
                            if (totalRead > 0) EventBus.getDefault().post(new ProgressEvent(progress));
                            if (totalRead > 0 && totalRead <= soFar) break;
                        }

                    }

                    if (outStream != null) {
                        outStream.flush();
                    }

                    downFinished(true, 0);
                    EventBus.getDefault().post(new ProgressEvent(100));

                } catch (Exception e) {
                    DebugLog.e("Download file exception:" + e.getMessage());
                    EventBus.getDefault().post(new DownloadApkFailedEvent(e.getMessage()));
                    downFinished(false, 0);
                    e.printStackTrace();
                } finally {
                    // Cleared on every exit path, including the early returns for a reused file
                    // and for an interruption.
                    isLoading.set(false);
                    if (outStream != null)
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            }
        };
        downloadThread.start();
    }


    /**
     * Reads the downloaded archive's versionName and compares it with newVersion through
     * CheckVersion.versionCodeEquals. A missing or unparsable file yields false.
     */
    public static boolean isApkAlreadyLoaded(String newVersion, Context context) {
        File downDir = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()));
        File newFile = new File(downDir, APP_NAME);

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(newFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);

        if (info != null) {
            String version = info.versionName;
            return CheckVersion.versionCodeEquals(newVersion, version);
        } else {
            return false;
        }
    }


    /**
     * time is the delay in milliseconds before the main-thread runnable runs, while isLoading is
     * cleared at once.
     */
    private void downFinished(final boolean bDone, int time) {
        isLoading.set(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bDone) {
                    update(CheckUpdate.this);
                }
            }
        }, time);
    }

    /**
     * Opens the system package installer for the downloaded file, or deletes the file instead when
     * its signatures differ from the running app's. A missing file is only logged.
     */
    public static void update(Context context) {
        File downDir = new File(DiskCacheUtil.getDownloadUpdateApk(MainApplication.getApplication()));
        File newFile = new File(downDir, APP_NAME);
        if (!newFile.exists()) {
            DebugLog.w("文件不存在.");
            return;
        }
        if (!isSignedLikeInstalledApp(context, newFile)) {
            DebugLog.w("安装包签名与当前应用不一致.");
            newFile.delete();
            return;
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
        // Needed because context may be a service or application context rather than an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Accepts only an archive with the same package name and exactly the same set of signatures as
     * the installed package. Comparing HashSets ignores order and duplicates, and any missing data
     * returns false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows no dialog itself: it starts the service with the version, or does nothing while
     * isLoading is set.
     */
    public static void showLoadingDialog(Context context, VersionResponse.Version version) {
        if (isLoading.get()) {
            DebugLog.d("already loading, please wait...");
            return;
        }

        Intent intent = new Intent(context, CheckUpdate.class);
        intent.putExtra(INTENT_KEY_NEW_VERSION_INFO, version);
        context.startService(intent);

    }

    public interface updateCheckResult {
        void isCheck(int Status);

    }


}
