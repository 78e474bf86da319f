/*
 * Resolves app cache directories on disk and creates named subdirectories for images, update
 * downloads and uploaded photos. Every getter goes through getExternalCacheDir. That method asks
 * the Context first; if that gives null, it scans the volume table for extra storage roots and
 * probes an app-specific cache folder on each. The list of roots is kept in a static field after a
 * scan that finds any. Upload and photo paths use external storage only and come back empty when
 * none is found, while image and update paths fall back to the internal cache.
 */
package com.renladex.bike.util;

import android.content.Context;
import android.os.Environment;

import com.bratarel.loginlib.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class DiskCacheUtil {
    /**
     * Storage roots parsed from the volume table. This stays null when a scan finds none, so the
     * file is read again on the next call.
     */
    private static List<String> sdcardList;
    public static final String DEFAULT_UPDATE_CACHE_DIR = "versions";
    public static final String DEFAULT_IMAGE_CACHE_DIR = "photos";

    public static String getFrescoImageCache(Context context) {
        // The mkdirs result is ignored, so the path is returned whether or not the directory now
        // exists.
        File imageCacheDir = new File(getFrescoImageCacheParrent(context), DEFAULT_IMAGE_CACHE_DIR);
        imageCacheDir.mkdirs();
        return imageCacheDir.getAbsolutePath();
    }

    public static File getFrescoImageCacheParrent(Context context) {
        return getExternalOrInternalCacheDir(context);
    }

    private static File getExternalOrInternalCacheDir(Context context) {
        File externalCacheFile = getExternalCacheDir(context);
        // Context.getCacheDir is used only when neither the platform nor any probed storage root
        // gives an external cache folder.
        return externalCacheFile == null ? context.getCacheDir() : externalCacheFile;
    }

    private static File getExternalCacheDir(Context context) {
        File externalCacheFile = context.getExternalCacheDir();
        if (externalCacheFile != null) {
            return externalCacheFile;
        }
        List<String> sdcards = getInternalSDDirectory();
        if (sdcards != null) {
            for (String sdcard : sdcards) {
                // Builds <root>/Android/<package>/cache; the first root where that folder exists
                // or can be created is returned.
                externalCacheFile = new File(sdcard, "Android" + File.separator + context.getPackageName() + File.separator + "cache");
                if (externalCacheFile.exists() || externalCacheFile.mkdirs()) {
                    return externalCacheFile;
                }
            }
        }
        return null;
    }

    private static List<String> getInternalSDDirectory() {
        if (sdcardList != null) {
            return sdcardList;
        }
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                // Only dev_mount entries are read, and the third space-separated field is taken as
                // the mount path with any ":" suffix cut off. A line with fewer than three fields
                // throws, which the catch below absorbs, ending the scan with whatever was
                // collected so far.
                if (line.startsWith("dev_mount")) {
                    String paths[] = line.split(" ");
                    String path = paths[2];
                    if (path.contains(":")) {
                        path = path.substring(0, path.indexOf(":"));
                    }
                    // USB mounts and the primary external storage path are skipped, so only
                    // secondary roots are kept.
                    if (!path.contains("usb") && !path.equals(Environment.getExternalStorageDirectory().getPath())) {
                        if (sdcardList == null) {
                            sdcardList = new ArrayList<>(4);
                        }
                        sdcardList.add(path);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return sdcardList;
    }

    public static String getDownloadUpdateApk(Context context) {
        File apkFile = new File(getExternalOrInternalCacheDir(context), DEFAULT_UPDATE_CACHE_DIR);
        // Read and execute permission for all users is set only when this call creates the
        // directory; an existing directory keeps its permissions.
        if (!apkFile.exists() && apkFile.mkdirs()) {
            apkFile.setReadable(true, false);
            apkFile.setExecutable(true, false);
        }
        return apkFile.getAbsolutePath();
    }

    public static boolean isSdcardEnable(Context context) {
        return getExternalCacheDir(context) != null;
    }

    private static final String DEFAULT_UPLOAD_IMG_DIR = "upload";

    public static String getUploadImage(Context context) {
        File file = DiskCacheUtil.getExternalCacheDir(context);
        if (file == null) {
            return "";
        } else {
            file = new File(file, DEFAULT_UPLOAD_IMG_DIR);
            file.mkdirs();
            return file.getAbsolutePath();
        }
    }

    public static String getNewPhotoFilePath(Context context) {
        String photoPath = DiskCacheUtil.getUploadImage(context);

        if (!StringUtil.isEmpty(photoPath)) {
            String photoName = "photo" + System.currentTimeMillis() + ".jpg";
            File photoFile = new File(photoPath + "/" + photoName);

            if (!photoFile.exists()) {
                try {
                    photoFile.createNewFile();
                } catch (IOException e) {
                    DebugLog.e(e.getMessage());
                }
            }

            photoPath = photoFile.getAbsolutePath();
        }

        return photoPath;
    }
}
