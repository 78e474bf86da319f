/*
 * Shows the signed-in user's avatar, nickname, mobile and real-name status, and lets the user
 * replace the avatar through a pick, crop, compress and upload chain. The display is rebuilt from
 * a UserInfo when the screen is created and again whenever a UserInfoUpdatedEvent arrives. The
 * avatar chain runs across activity results in a fixed order. selectPhoto reserves filePath and
 * imageUri, the pick result feeds cropPhoto, and the crop writes to imageUri. The crop result then
 * compresses and uploads the file at filePath, saves the new URL to the profile and refreshes user
 * info. Other taps open the nickname, real-name and password screens.
 */
package com.renladex.bike.ui.user.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PersonalInfoActivity extends UserInfoBaseActivity {

    /**
     * Starts the screen with no extras; everything it shows comes from the application's cached
     * user info or later update events.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context,PersonalInfoActivity.class);
        context.startActivity(intent);
    }
    @BindView(R.id.avatar)
    SimpleDraweeView avatar;
    @BindView(R.id.nick_name)
    TextView tvNickName;
    @BindView(R.id.mobile)
    TextView tvMobile;
    @BindView(R.id.real_name_authenticated)
    TextView tvRealNameAuthenticated;
    @BindView(R.id.real_name_not_authenticated)
    TextView tvRealNameNotAuthenticated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getNavigationBar().setTitleText(R.string.P2_8_S1_2);
        setContentView(R.layout.activity_personal_info);
        // Binding must follow setContentView, because it looks views up in the inflated layout,
        // and the refresh below relies on the bound fields.
        ButterKnife.bind(this);

        // The cached user info may be null, in which case refreshUserInfoDisplay leaves the
        // cleared state from reset.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());

    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    /**
     * Clears the avatar and hides both real-name labels, so a refresh never leaves the verified
     * and unverified labels visible together; nickname and mobile text are not touched here.
     */
    private void reset(){
        ImageLoader.displayImage(avatar,null);
        tvRealNameAuthenticated.setVisibility(View.INVISIBLE);
        tvRealNameNotAuthenticated.setVisibility(View.INVISIBLE);
    }
    /**
     * With non-null info, exactly one real-name label becomes visible: the unverified one, which
     * is tappable to start authentication, or the verified one showing realName. With null info
     * the view stays as reset left it, keeping any earlier nickname and mobile text.
     */
    private void refreshUserInfoDisplay(UserInfo info){
        reset();
        if(null !=info){
            ImageLoader.displayImage(avatar,info.portraitUrl);
            tvMobile.setText(info.credentialCode);
            tvNickName.setText(info.nickName);
            if (!info.isRealNameVerified){
                tvRealNameNotAuthenticated.setVisibility(View.VISIBLE);
            }else {
                tvRealNameAuthenticated.setVisibility(View.VISIBLE);
                tvRealNameAuthenticated.setText(info.realName);
            }
        }
    }

    @OnClick(R.id.nick_name)
    public void onClickNickname(View view) {
        ChangeNicknameActivity.launchFrom(getContext());
    }

    @OnClick(R.id.real_name_not_authenticated)
    public void onClickRealNameNotAuthenticated(View view) {
        //to Authentication
        AuthenticationActivity.launchForm(getContext(), AuthenticationActivity.AuthType.AUTH);
    }


    @OnClick(R.id.change_password)
    public void onClickChangePassword(View view) {
        ChangePasswordActivity.launchFrom(getContext());
    }

    @OnClick(R.id.avatar)
    public void onClickAvatar(View view) {
        selectPhoto();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request codes chain the avatar flow: SELECT_PHOTO leads into cropPhoto, and
        // CROP_PHOTO leads into compress and upload; any other code passes through untouched.
        switch (requestCode) {
            case SELECT_PHOTO:
                // Only the presence of data is checked here, not resultCode, so a pick that
                // returns no intent stops the flow. The crop target is 256 by 256 pixels.
                if (data != null) {

                    cropPhoto(data.getData(), 256);
                }
                break;
            case CROP_PHOTO:
                // The crop writes its output to imageUri, which points at filePath, so only a
                // successful result is followed by an upload.
                if (Activity.RESULT_OK == resultCode) {
                    showLoadingDialog(getContext());
                    // Compression runs on the io scheduler and the chain continues on the main
                    // thread. The emitted string goes unused, because requestUploadPhotoObservable
                    // reads the filePath field itself. An error anywhere in the chain lands in the
                    // second Action1, which toasts its message and dismisses the loading dialog.
                    BitmapUtil.compressBitmapObservable(getContext(), filePath, IMG_MAX_SIZE)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                                @Override
                                public Observable<UploadFileResponse> call(String s) {
                                    return requestUploadPhotoObservable();
                                }
                            })
                            .subscribe(new Action1<UploadFileResponse>() {
                                @Override
                                public void call(UploadFileResponse response) {
                                    // The uploaded image's URL becomes the new portrait value;
                                    // requestUpgradeProfile shows its own loading dialog.
                                    requestUpgradeProfile(response.data.url);
                                    dismisLoading();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            });
                }
                break;
        }
    }
    /**
     * Path of the photo file for the current avatar change. selectPhoto sets it, and it serves as
     * the crop's output file and the upload source; compressBitmapObservable may switch it to a
     * compressed copy.
     */
    private String filePath;
    /**
     * File URI of filePath, handed to the crop activity as its output location.
     */
    private Uri imageUri;
    private final int SELECT_PHOTO = 1000;
    private static final int CROP_PHOTO = 2001;
    /**
     * Byte limit passed to compression and compared with the file length in
     * compressBitmapObservable.
     */
    private final int IMG_MAX_SIZE = 10240;
    /**
     * Without external storage the flow stops with a toast. Otherwise a fresh file path is
     * reserved before the picker opens, because the later crop step needs imageUri as its output
     * target.
     */
    private void selectPhoto() {
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
        } else {
            filePath = DiskCacheUtil.getNewPhotoFilePath(getContext());
            File file = new File(filePath);
            imageUri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_PICK,null);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
            startActivityForResult(intent, SELECT_PHOTO);
        }
    }

    /**
     * Asks an activity handling the crop action for a square crop scaled to size by size pixels,
     * written as JPEG to imageUri instead of returned in the result intent, with face detection
     * off. With size 256, outputX and outputY are both 256.
     */
    private void cropPhoto(Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size*1/1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CROP_PHOTO);
    }
    /**
     * When the file at filePath exceeds IMG_MAX_SIZE, it is re-encoded as JPEG into a new file at
     * a quality scaled by the size ratio, and filePath is switched to that file. For example, a
     * 40960-byte file gives 100 * 10240 / 40960 = 25. A missing file, an undecodable bitmap or a
     * write error leaves filePath unchanged, and that path is still emitted.
     */
    private Observable<String> compressBitmapObservable() {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                File file = new File(filePath);
                DebugLog.d("compressBitmap +  " + filePath);
                if (file.exists()) {
                    long size = file.length();
                    DebugLog.d("compressBitmap---- " + size);

                    if (size > IMG_MAX_SIZE) {
                        int quality = (int) (100 * IMG_MAX_SIZE / size); // 根据图片大小动态的调整压缩率
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            String tempPath = DiskCacheUtil.getNewPhotoFilePath(getContext());
                            File tempfile = new File(tempPath);
                            try {
                                FileOutputStream fos = new FileOutputStream(tempfile);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                                fos.close();
                                filePath = tempPath;
                                DebugLog.d("compressBitmap---- " + filePath);
                            } catch (Exception e) {
                                DebugLog.e(e.getMessage());
                            }

                            bitmap.recycle();
                        }
                    }
                }
                // Emission is skipped if the subscriber has already unsubscribed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(filePath);
                    subscriber.onCompleted();
                }
            }
        });
    }
    /**
     * Uploads the single file at filePath, so filePath must already be set by the pick and crop
     * steps.
     */
    private Observable<UploadFileResponse> requestUploadPhotoObservable() {
        UploadImageRequest request = new UploadImageRequest();
        List<File> files = new ArrayList<>();
        files.add(new File(filePath));
        return ApiClient.requestUploadImage(request, files);
    }
    /**
     * Sends a profile update that carries only the portrait URL. On success, user info is
     * refreshed, which can redraw this screen through onEvent. API status errors and network
     * failures both show the same failure toast.
     */
    private void requestUpgradeProfile(String url ) {

        showLoadingDialog(getContext());

        Profile model = new Profile();
        model.portrait = url;
        SDKApiClient.getInstance().requestPutProfile(model, new ApiCallback<PutProfileResponse>() {
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String text) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_failed);
            }

            public void onApiStatusCode(int apiStatusCode, Map<String, String> headers, String text) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_failed);
            }

            @Override
            public void onSuccess(Map<String, String> headers, PutProfileResponse model) {
                dismisLoading();
                ToastUtil.showToast(R.string.upload_portrait_success);
                UserInfoRequester.refreshUserInfo();
            }
        });
    }
}
