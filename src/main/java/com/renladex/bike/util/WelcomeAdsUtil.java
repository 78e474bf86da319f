/*
 * Fetches the splash-screen ad group from the server, keeps the chosen ads and their downloaded
 * images in a local store, and reports which splash screen can be shown. requestWelcomeAds runs
 * the request on a new thread and receives the result on the main thread. It then passes each ad
 * group, on an AsyncTask, to the single-image or the list handler depending on the group's
 * position string. Each handler compares the server ads with the record saved under its key in
 * SnappyDBUtil, and either reuses image files already on disk or downloads them with OkHttp.
 * saveToLocal writes each image, appends its path to the shared record and raises the ready flags
 * that whatToShow reads.
 */
package com.renladex.bike.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.model.WelcomeFlashInfo;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 启动页相关功能
 */
public class WelcomeAdsUtil {

    /**
     * NONE means no image is ready to show, FLASH the single splash image, AUTO_FLASH the list of
     * ad images.
     */
    public enum EnmFlashBanner {
        NONE, FLASH, AUTO_FLASH
    }

    /**
     * Created eagerly when the class loads, and the constructor reads
     * MainApplication.getApplication(), so the application object must exist before this class is
     * first used.
     */
    private static WelcomeAdsUtil sIns = new WelcomeAdsUtil();

    /**
     * Keys of the two persisted WelcomeFlashInfo records; every save and load for the same kind of
     * ad uses the same key.
     */
    private static final String DB_KEY_FLASH_INFO = "db_key_flash_info";
    private static final String DB_KEY_AUTO_FLASH_INFO = "db_key_auto_flash_info";
    /**
     * Appended to the ad id to form image file names; isAutoFlashComplete finds auto-flash files
     * by the prefix id plus this suffix, because the extension varies.
     */
    private static final String WELCOME_FLASH_NAME = "_welcome_flash";
    private static final String WELCOME_AUTO_FLASH_NAME = "_welcome_auto_flash";

    private static final String WELCOME_DEFAULT_IMAGE_FORMAT = ".jpg";  // 启动页默认图片后缀名

    /**
     * Reloaded from the store at the start of each process call, then changed in place by
     * saveToLocal; volatile because it is written on the AsyncTask thread and read through the
     * getters.
     */
    private volatile WelcomeFlashInfo mLocalFlashInfo;
    private volatile WelcomeFlashInfo mLocalAutoFlashInfo;

    //  只需要判断是否存在
    private volatile boolean flashReady = false; // 开机启动画面是否准备完毕
    /**
     * Set when cached files are found for every ad, or when the last counted download has been
     * saved.
     */
    private volatile boolean autoFlashReady = false;  // 动态广告是否准备完毕
    /**
     * Raised once for each ad with an image URL before downloads start and lowered once for each
     * saved file; the auto flash becomes ready only when it reaches zero, so a failed download
     * keeps it above zero.
     */
    private int autoFlashDownloadCount = 0;  // 还需要下载的广告页图片数

    /**
     * Once set, the single flash image is never chosen, even when it is ready.
     */
    private boolean mConfigAutoFlash = false;  // 是否配置了自动广告页

    /**
     * Created on the first download and reused for later ones.
     */
    private OkHttpClient mOkClient;
    private RequestQueue mRequestQueue;

    private WelcomeAdsUtil() {
        mRequestQueue = Volley.newRequestQueue(MainApplication.getApplication());
    }

    public static WelcomeAdsUtil getIns() {
        return sIns;
    }

    /**
     * 返回需要显示哪个启动页
     */
    public EnmFlashBanner whatToShow() {
        // For example, autoFlashReady true gives AUTO_FLASH whatever the other flags are;
        // autoFlashReady false, flashReady true and no auto list configured gives FLASH;
        // flashReady true while an auto list is configured but not ready gives NONE.
        return autoFlashReady ? EnmFlashBanner.AUTO_FLASH : (flashReady && !mConfigAutoFlash) ? EnmFlashBanner.FLASH : EnmFlashBanner.NONE;
    }

    public void requestWelcomeAds() {
        DebugLog.i("requestWelcomeAds~~");

        // Request errors are turned into an empty sequence, so a failed request skips onNext and
        // ends in onCompleted rather than onError.
        requestGetAdGroupsObservable().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.i("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w("onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(final AdGroupsResponse adGroupsResponse) {
                        DebugLog.i("onNext");

                        // onNext runs on the main thread, and the handlers below do store access
                        // and blocking downloads, so the work moves to a background task.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {
                                AdGroupsResponse.Data data = adGroupsResponse.data;
                                if(data != null && data.items != null){
                                    // Groups with any other position are ignored, and groups are
                                    // handled in the order the server lists them.
                                    for(AdGroupsResponse.Data.AdGroup adGroup : data.items){
                                        //  处理开机启动画面
                                        if("Flashbanner".equals(adGroup.adPosition)){
                                            processFlashBanner(adGroup);
                                        }
                                        else if("AutoFlashbanner".equals(adGroup.adPosition)){
                                            processAutoFlashBanner(adGroup);
                                        }
                                    }
                                }
                                return null;
                            }
                        }.execute();
                    }
                });
    }

    /**
     * 请求启动页广告，出错时返回空序列
     */
    private Observable<AdGroupsResponse> requestGetAdGroupsObservable(){
        // Asks for the group named FlashbannerGroup; both splash positions are expected inside
        // that one response.
        AdGroup adGroup = AdGroup.newInstance("FlashbannerGroup");
        return ApiClient.requestGetAdGroupsObservable(adGroup).onErrorResumeNext(throwable -> Observable.empty());
    }

    /**
     * 开机启动画面广告
     */
    private void processFlashBanner(AdGroupsResponse.Data.AdGroup adGroup){
        DebugLog.i("processFlashBanner");

        //  广告列表
        ArrayList<Ads> adsList = adGroup.ads;
        if(ListUtil.isEmpty(adsList)){
            DebugLog.i("ads list is empty");
            return;
        }

        //  准备处理广告
        Ads ads = ListUtil.getFirst(adsList);
        if(ads == null || ads.data == null){
            DebugLog.i("ads is null");
            return;
        }

        boolean isIdDifferent = false;  //  广告id是否变化
        boolean isSameFlash = false;  //  广告id是否变化或者展示最大次数是否变化，所有变动都认为需要更新

        //  获取本地已存储的广告
        mLocalFlashInfo = SnappyDBUtil.getObject(DB_KEY_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
        //  有缓存广告
        if(mLocalFlashInfo != null && !ListUtil.isEmpty(mLocalFlashInfo.ads)){
            Ads localAds = ListUtil.getFirst(mLocalFlashInfo.ads);
            // Returning here leaves flashReady as it was and downloads nothing.
            if(localAds == null || TextUtils.isEmpty(localAds.id) || localAds.data == null){    //  缓存广告数据有误，认为无变化，不做处理
                DebugLog.w("local ads or id is null");
                return;
            }

            //  广告id是否变化
            isIdDifferent = (localAds.id.equals(ads.id)) ? false : true;
            //  广告id没有变化，判断最大展示次数是否变化，显示次数是否耗尽（无论是否耗尽，仍然需要与最新的显示次数保持一致）
            isSameFlash = !isIdDifferent && (localAds.data.showQuantity == ads.data.showQuantity);
        }

        //  广告id没有变化，且本地广告存在
        if(isSameFlash && !ListUtil.isEmpty(mLocalFlashInfo.localPath) && !TextUtils.isEmpty(ListUtil.getFirst(mLocalFlashInfo.localPath))
                && new File(ListUtil.getFirst(mLocalFlashInfo.localPath)).exists()){
            DebugLog.i("local flash is exist");

            flashReady = true;
        }
        //  广告ID发生改变，或者没有缓存，更新缓存
        else{
            // When id and count match but no usable image is stored, only the stored path is
            // cleared and the image is downloaded again below.
            if(!isSameFlash){   //  广告信息没有变化时，不更新，否则会因为本地图片文件没有下载导致没图...
                // A new record holds only the server ad and no paths, so the image is downloaded
                // again below.
                if(isIdDifferent || mLocalFlashInfo == null){
                    List<Ads> listAds = new ArrayList<>();
                    listAds.add(ads);
                    mLocalFlashInfo = new WelcomeFlashInfo(listAds, null);
                    DebugLog.i("id different, update local flash info");
                    SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
                }
                else{
                    //  没有本地缓存文件，重新下载
                    if(ListUtil.isEmpty(mLocalFlashInfo.localPath)){
                        List<Ads> listAds = new ArrayList<>();
                        listAds.add(ads);
                        mLocalFlashInfo = new WelcomeFlashInfo(listAds, null);
                        DebugLog.i("local path is empty, update local flash info");
                        SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
                    }
                    else{
                        // Empty entries are skipped and one missing file forces a new download; a
                        // list with only empty entries counts as present.
                        boolean isExist = true;
                        for(String path : mLocalFlashInfo.localPath){
                            if(TextUtils.isEmpty(path)){
                                continue;
                            }
                            else{
                                File file = new File(path);
                                if(!file.exists()){
                                    isExist = false;
                                    break;
                                }
                            }
                        }

                        //  本地文件没有被删除
                        if(isExist){
                            DebugLog.i("flash do not need to download again");
                            //  更新缓存广告展示次数，注意需要耗尽后仍然更新至与远端一致
                            Ads localAds = ListUtil.getFirst(mLocalFlashInfo.ads);
                            if(localAds != null && localAds.data != null){
                                if(ads.data != null){
                                    localAds.data.showQuantity = ads.data.showQuantity;
                                }
                            }
                            //  更新
                            SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
                            flashReady = true;

                            return;
                        }
                        //  本地广告图片被删除，重新下载
                        else{
                            List<Ads> listAds = new ArrayList<>();
                            listAds.add(ads);
                            mLocalFlashInfo = new WelcomeFlashInfo(listAds, null);
                            DebugLog.i("flash need to download again, update local flash info");
                            SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");
                        }
                    }


                }
            }
            else{
                mLocalFlashInfo.localPath = null;
            }

            // The first ad is either the new server ad or, when only the paths were cleared, the
            // cached one; it is downloaded only when its data and image URL are present.
            Ads localAds = ListUtil.getFirst(mLocalFlashInfo.ads);
            if(localAds == null){
                DebugLog.w("local ads is null");
            }
            else if(localAds.data == null){
                DebugLog.w("local flash ads data is null");
            }
            else if(TextUtils.isEmpty(localAds.data.imageUrl)){
                DebugLog.w("local flash ads data image url is empty");
            }
            else{
                downloadImage(localAds.id, localAds.data.imageUrl, false);
            }
        }
    }

    /**
     * 动态广告逻辑
     * 和单个启动页不一样，该页广告会对应一个列表，比较广告数和显示次数以及广告id，才进行相应处理
     */
    private void processAutoFlashBanner(AdGroupsResponse.Data.AdGroup adGroup) {
        DebugLog.i("processAutoFlashBanner");

        //  广告列表
        ArrayList<Ads> adsList = adGroup.ads;
        if(ListUtil.isEmpty(adsList)){
            DebugLog.w("ads list is empty");
            return;
        }

        //  配置了动态广告
        mConfigAutoFlash = true;

        boolean isIdDifferent = false;  //  广告id是否变化
        boolean isSameFlash = false;  //  广告id是否变化或者展示最大次数是否变化，所有变动都认为需要更新

         //  获取本地已存储的广告
        mLocalAutoFlashInfo = SnappyDBUtil.getObject(DB_KEY_AUTO_FLASH_INFO, WelcomeFlashInfo.class, "Ads");
        //  有缓存广告
        if(mLocalAutoFlashInfo != null && !ListUtil.isEmpty(mLocalAutoFlashInfo.ads) &&  mLocalAutoFlashInfo.ads.size() == adsList.size()){
            boolean adSame = true;
            for(int i = 0; i < adsList.size(); i++){
                // The comparison is by index, so the same ids in a different order count as
                // changed.
                if(adsList.get(i).id.equals(mLocalAutoFlashInfo.ads.get(i).id) == false){
                    adSame = false;
                    isIdDifferent = true;
                }
                // A changed show count marks the list as changed but not the ids, which leads to
                // the file check below rather than a new record.
                if(adsList.get(i).data != null && mLocalAutoFlashInfo.ads.get(i).data != null && adsList.get(i).data.showQuantity != mLocalAutoFlashInfo.ads.get(i).data.showQuantity){
                    adSame = false;
                }
            }
            isSameFlash = adSame;
        }

        //  广告id没有变化，且本地广告存在
        if(isSameFlash && !ListUtil.isEmpty(mLocalAutoFlashInfo.localPath) && isAutoFlashComplete(mLocalAutoFlashInfo)){
            DebugLog.i("local auto flash is exist");

            autoFlashReady = true;
        }
        //  广告ID发生改变，或者没有缓存，更新缓存
        else{
            if(!isSameFlash){
                if(isIdDifferent || mLocalAutoFlashInfo == null){
                    mLocalAutoFlashInfo = new WelcomeFlashInfo(adsList, null);
                    DebugLog.i("id different, update local auto flash info");
                    SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
                }
                else{
                    if(ListUtil.isEmpty(mLocalAutoFlashInfo.localPath)) {
                        mLocalAutoFlashInfo = new WelcomeFlashInfo(adsList, null);
                        DebugLog.i("local path is empty, update local auto flash info");
                        SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
                    }
                    else{
                        boolean isExist = true;
                        for(String path : mLocalAutoFlashInfo.localPath){
                            if(TextUtils.isEmpty(path)){
                                continue;
                            }
                            else{
                                File file = new File(path);
                                if(!file.exists()){
                                    isExist = false;
                                    break;
                                }
                            }
                        }

                        //  本地文件没有被删除
                        if(isExist){
                            DebugLog.i("auto flash do not need to download again");
                            //  更新缓存广告展示次数，注意需要耗尽后仍然更新至与远端一致
                            if(mLocalAutoFlashInfo.ads.size() == adsList.size()) {
                                for (int i = 0; i < adsList.size(); i++) {
                                    Ads localAds = mLocalAutoFlashInfo.ads.get(i);
                                    Ads curAds = adsList.get(i);
                                    if(localAds != null && localAds.data != null){
                                        if(curAds != null && curAds.data != null){
                                            localAds.data.showQuantity = curAds.data.showQuantity;
                                        }
                                    }
                                }
                            }

                            SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
                            DebugLog.i("update local ads show quantity completed.");

                            autoFlashReady = true;

                            return;
                        }
                        //  本地广告图片被删除，重新下载
                        else{
                            mLocalAutoFlashInfo = new WelcomeFlashInfo(adsList, null);
                            DebugLog.i("no local file, update local auto flash info");
                            SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
                        }
                    }

                }
            }
            else{
                // The paths are cleared so the same ads are downloaded again and saveToLocal can
                // append the new paths.
                mLocalAutoFlashInfo.localPath = null;
            }

            // Counting before any download starts keeps the counter from reaching zero before all
            // images are saved. For example, three ads with one missing its URL gives a count of
            // 2, and the second successful save brings it to 0.
            for(Ads ads : mLocalAutoFlashInfo.ads){
                if(ads.data != null && !TextUtils.isEmpty(ads.data.imageUrl)){
                    autoFlashDownloadCount++;
                }
            }

            // Downloads run one after another on this background thread, and each call blocks
            // until its save is done.
            for(Ads ads : mLocalAutoFlashInfo.ads){
                if(ads.data != null){
                    downloadImage(ads.id, ads.data.imageUrl, true);
                }
            }
        }
    }

    /**
     * Runs a synchronous OkHttp call, so it must not be called on the main thread; an IOException
     * leaves the response null and saveToLocal then returns without saving.
     */
    private void downloadImage(String id, String src, boolean isAutoFlash){
        DebugLog.i("download image:" + src);
        if(!TextUtils.isEmpty(src) && !TextUtils.isEmpty(id)){

            if(mOkClient == null) {
                mOkClient = new OkHttpClient();
            }

            Request request = new Request.Builder().url(src).build();
            Response response = null;
            try {
                response = mOkClient.newCall(request).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            saveToLocal(id, src, response, isAutoFlash);
            // The body is closed only after saveToLocal has read its stream, whether or not the
            // save succeeded.
            if(response != null && response.body() != null){
                response.body().close();
            }
        }
    }

    /**
     * Ads without data, id or image URL are skipped, so a list made only of such ads counts as
     * complete. The caller must make sure localPath is not null, because it is read without a
     * check.
     */
    private boolean isAutoFlashComplete(WelcomeFlashInfo info){
        for(Ads ads : info.ads){
            if(ads == null || ads.data == null || TextUtils.isEmpty(ads.id) || TextUtils.isEmpty(ads.data.imageUrl)){
                continue;
            }
            boolean found = false;
            for(String path : info.localPath){
                if(!TextUtils.isEmpty(path) && new File(path).getName().startsWith(ads.id + WELCOME_AUTO_FLASH_NAME) && new File(path).exists()){
                    found = true;
                    break;
                }
            }
            if(!found){
                return false;
            }
        }
        return true;
    }

    /**
     * 保存图片至本地
     */
    private void saveToLocal(String id, String src, Response response, boolean isAutoFlash) {
        DebugLog.i("save flash to local:" + id);

        if(response == null){
            DebugLog.i("response is null");
            return;
        }
        if(!response.isSuccessful()){
            DebugLog.w("response is not successful:" + response.code());
            return;
        }

        //  本地缓存文件夹
        String localFlashDir = DiskCacheUtil.getFrescoImageCache(MainApplication.getApplication());
        if(TextUtils.isEmpty(localFlashDir)){
            DebugLog.i("local flash dir is empty");
            return;
        }

        //  根据URL推断图片类型，无法推断时使用默认图片后缀
        String str = URLConnection.guessContentTypeFromName(src);
        DebugLog.i("save to local, image format:" + str);
        if(TextUtils.isEmpty(str)){
            str = WELCOME_DEFAULT_IMAGE_FORMAT;
        }
        else if("image/jpg".equals(str.toLowerCase())){
            str = ".jpg";
        }
        else if("image/jpeg".equals(str.toLowerCase())){
            str = ".jpeg";
        }
        else if("image/png".equals(str.toLowerCase())){
            str = ".png";
        }
        else if("image/gif".equals(str.toLowerCase())){
            str = ".gif";
        }
        else if("image/bmp".equals(str.toLowerCase())){
            str = ".bmp";
        }
        else{
            str = WELCOME_DEFAULT_IMAGE_FORMAT;
        }

        // For example, id "12" saved as a PNG for the single flash becomes "<cache
        // dir>/12_welcome_flash.png".
        String path = null;
        if(!isAutoFlash){
            path = localFlashDir + File.separator + id + WELCOME_FLASH_NAME + str;
        }
        else{
            path = localFlashDir + File.separator + id + WELCOME_AUTO_FLASH_NAME + str;
        }
        DebugLog.i("local flash path:" + path);

        File file = new File(path);
        // The old file is deleted before the body is checked, so a later failure leaves no image
        // at this path.
        if(file.exists()){
            file.delete();
        }

        if(response.body() == null){
            DebugLog.w("response body is null");
            return;
        }
        InputStream is = response.body().byteStream();
        if(is == null){
            DebugLog.w("input stream is null");
            return;
        }

        FileOutputStream fos = null;
        boolean isSaveSuccess = false;
        try {
            fos = new FileOutputStream(file);
            // Copies in 2048-byte chunks until read returns -1; the input stream belongs to the
            // response body, which the caller closes.
            byte[] buf = new byte[2048];
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();

            isSaveSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The path is recorded only after the whole body has been written and flushed, so a
            // partly written file is never registered.
            if(isSaveSuccess){
                if(!isAutoFlash){
                    // Paths are appended, not replaced; after a new record is made the list starts
                    // empty, so it ends with one entry.
                    if(ListUtil.isEmpty(mLocalFlashInfo.localPath)){
                        mLocalFlashInfo.localPath = new ArrayList<String>();
                    }
                    mLocalFlashInfo.localPath.add(path);

                    DebugLog.i("final update flash info");
                    SnappyDBUtil.saveObject(DB_KEY_FLASH_INFO, mLocalFlashInfo, "Ads");

                    flashReady = true;
                }
                else{
                    // Each ad whose id matches gets this path, so duplicate ids add the same path
                    // more than once, while the counter still drops only once per saved file.
                    for(int i = 0; i < mLocalAutoFlashInfo.ads.size(); i++){
                        Ads careAds = mLocalAutoFlashInfo.ads.get(i);
                        if(careAds.id.equals(id)){
                            if(mLocalAutoFlashInfo.localPath == null){
                                mLocalAutoFlashInfo.localPath = new ArrayList<String>();
                            }
                            mLocalAutoFlashInfo.localPath.add(path);
                            DebugLog.i("index:" + i + ", path: " + path);

                            DebugLog.i("update auto flash info:" + autoFlashDownloadCount);
                            SnappyDBUtil.saveObject(DB_KEY_AUTO_FLASH_INFO, mLocalAutoFlashInfo, "Ads");
                        }
                    }

                    autoFlashDownloadCount--;
                    if(autoFlashDownloadCount == 0){
                        autoFlashReady = true;
                        DebugLog.i("auto flash is ready");
                    }
                }
            }
        }

    }

    /**
     * Returns the live record, which is null before processing and can be replaced by a background
     * run at any time.
     */
    public WelcomeFlashInfo getFlashInfo(){
        return mLocalFlashInfo;
    }

    public WelcomeFlashInfo getAutoFlashInfo(){
        return mLocalAutoFlashInfo;
    }
}
