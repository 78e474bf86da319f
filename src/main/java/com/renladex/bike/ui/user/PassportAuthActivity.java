/*
 * Lets the user submit a passport identity check: a name, a passport number and a photo taken with
 * the camera or picked from the gallery. The chosen photo comes back through onActivityResult, is
 * compressed on an IO thread and shown as a preview. Three flags, one for each input, decide
 * whether the commit button is enabled. Committing uploads the photo first, then sends the user
 * info with the returned URL, and closes the screen after the success dialog is confirmed. mImage
 * is shared state: it is set before the camera starts, read when the result comes back, replaced
 * by the compressed file, and uploaded on commit.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.SelectDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *  护照认证
 */
public class PassportAuthActivity extends BaseUiActivity {

    //自定义变量
    private final int REQUEST_CODE_FROM_CAMERA = 6;
    /**
     * Together with the camera code above, this lets onActivityResult tell the two photo sources
     * apart; the two values only need to differ.
     */
    private final int REQUEST_CODE_FROM_ALBUM = 7;
    private String mRemotePhotoUrl;


    //启动方法

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, PassportAuthActivity.class);
        context.startActivity(intent);
    }


    //绑定资源
    @BindView(R.id.rlPhoto) RelativeLayout mRLPhoto;
    /**
     * Before the camera starts, this is the file the camera writes to. After compression it is the
     * compressed file, and that is what commit uploads. Null means no photo has been chosen yet.
     */
    @State File mImage;
    @BindView(R.id.sdvPassport) SimpleDraweeView mSDVPhoto;
    @BindView(R.id.ivTakePhoto) ImageView mIVTakePhoto;
    @BindView(R.id.tvTakePhoto) TextView mTVTakePhoto;
    @BindView(R.id.etId) EditText mETId;
    @BindView(R.id.etName) EditText mETName;
    @BindView(R.id.btnCommit) TextView mTVCommit;

    @BindView(R.id.llCallService)  LinearLayout mLLCallService;
    @BindView(R.id.tvPhoneNumber)  TextView mTVPhone;



    //变量值
    private boolean hasName = false;
    /**
     * The commit button is enabled only while all three flags are true. The text watchers update
     * the name and id flags on each change, and the compression callbacks set or clear hasPhoto.
     */
    private boolean hasId = false;
    private boolean hasPhoto = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passport_auth);
        // Views must be bound before initView, because initView attaches listeners to them.
        ButterKnife.bind(this, this);
        initView();
    }


    private void initView() {
        navigationBar.setTitleText(R.string.auth_passport_title);
        mETName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the whole current text, so the flag also follows deletions; erasing the
                // last character sets it false and disables commit.
                hasName = s.length()>0;
                mTVCommit.setEnabled(hasName&&hasId&&hasPhoto);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mETId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasId = s.length()>0;
                mTVCommit.setEnabled(hasName&&hasId&&hasPhoto);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // throttleFirst passes the first click and drops any further click within 500 ms, so a
        // quick double tap opens one dialog, not two.
        RxView.clicks(mRLPhoto).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClickPhoto();
            }
        });
        // The same throttle keeps a double tap from starting two uploads.
        RxView.clicks(mTVCommit).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onClickCommit();
            }
        });

        RxView.clicks(mTVPhone).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                Util.callServiceTel(getContext());
            }
        });

        // A null or empty service number hides the whole call-service row.
        String phone = AppSettings.getInstance().getAppSettings().tel;
        if (TextUtils.isEmpty(phone)) {
            mLLCallService.setVisibility(View.GONE);
        } else {
            mLLCallService.setVisibility(View.VISIBLE);
            // OR-ing the flag in adds an underline and keeps the paint's existing flags.
            mTVPhone.getPaint().setFlags(mTVPhone.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mTVPhone.setText(phone);
        }
    }



    private void onClickPhoto() {
        SelectDialog.Params.Builder builder = new SelectDialog.Params.Builder(this);
        String []ways = {getString(R.string.auth_passport_upload_photo_by_camera),getString(R.string.auth_passport_upload_photo_by_album)};
        builder.setTitle(getString(R.string.auth_passport_upload_photo_title)).setItems(ways).setOnSelectItemListener(new SelectDialog.OnSelectItem() {
            @Override
            public void onSelect(int index) {
                // The index follows the order of the ways array: 0 is camera, 1 is album.
                if (index == 0) {
                    onClickUploadByCamera();
                } else if (index == 1) {
                    onClickUploadByAlbum();
                }
            }
        });
        SelectDialog.newInstance(this,builder.build()).show();
    }

    private void onClickUploadByCamera() {
        Intent intent = new Intent();
        // The file name comes from the current millisecond time, so each capture gets a new file.
        // mImage is set before launch so that onActivityResult can find the image; as an @State
        // field it is also saved if the activity is recreated while the camera is open.
        mImage = new File(DiskCacheUtil.getUploadImage(getApplicationContext()), String.format("%s.jpg", System.currentTimeMillis()));
        DebugLog.v("拍照时的照片路径: "+mImage.getPath());
        Uri imageUri = Uri.fromFile(mImage);
        // EXTRA_OUTPUT asks the camera app to write the full image to this file, so the result is
        // read from mImage and not from the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_FROM_CAMERA);
    }

    private void onClickUploadByAlbum() {
        // Without usable external storage, the gallery is not opened and only a toast is shown.
        if (!DiskCacheUtil.isSdcardEnable(this)) {
            ToastUtil.showToast(R.string.error_no_sdcard);
        } else {  // 打开相册
            // ACTION_PICK on the external images collection opens a gallery picker; the chosen
            // item's uri returns in the result Intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK,null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "image/*");
            startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
        }
    }

    private void onClickCommit() {
        String realName = null;
        String realId = null;
        if (mETName.getText() != null) {
            realName = mETName.getText().toString();
        }
        if (mETId.getText() != null) {
            realId = mETId.getText().toString();
        }
        // These first checks catch empty input. The checks after trim catch whitespace-only input:
        // "   " passes here, trims to "" and shows the same tip.
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty(realId)) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }
        if (TextUtils.isEmpty((realName = realName.trim()))) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_name_tip));
            return;
        }
        if (TextUtils.isEmpty((realId = realId.trim()))) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_id_tip));
            return;
        }
        // Only null is checked here; a photo that failed compression is handled by hasPhoto
        // disabling the button.
        if (mImage == null) {
            ToastUtil.showToast(getString(R.string.auth_passport_empty_photo_tip));
            return;
        }
        showLoadingDialog(this);
        UploadImageRequest request = new UploadImageRequest();
        List<File> files = new ArrayList<>();
        files.add(mImage);
        // Final copies are needed so the anonymous callbacks below can capture the trimmed values.
        final String finalRealName = realName;
        final String finalRealId = realId;
        // Two requests run in sequence: the photo upload, then, inside its success callback,
        // modifyUserInfo with the URL it returned. The loading dialog stays up until the inner
        // response arrives or either step fails.
        ApiClient.requestUploadImage(request,files)
                .subscribe(new Action1<UploadFileResponse>() {
                    @Override
                    public void call(UploadFileResponse uploadFileResponse) {
                        PutUserInfo userInfo = new PutUserInfo();
                        userInfo.idCardNo = finalRealId;
                        // The id kind is fixed, which marks idCardNo as a passport number and not
                        // some other id.
                        userInfo.IdKind = "Passport";
                        userInfo.realName = finalRealName;
                        userInfo.photoUrl = uploadFileResponse.data.url;
                        ApiClient.modifyUserInfo(userInfo).subscribe(new Action1<UserInfoResponse>() {
                            @Override
                            public void call(UserInfoResponse userInfoResponse) {
                                dismisLoading();
                                // Only 200 and 400 are handled; any other status just removes the
                                // loading dialog without a message.
                                if (userInfoResponse.statusCode == 200) {
                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                            .setCancelable(true)
                                            .setTitle(R.string.auth_passport_commit_success_title)
                                            .setMessage(R.string.auth_passport_commit_success_content)
                                            .setOkButton(R.string.message_sure, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Confirming the success dialog closes this screen.
                                                    finish();
                                                }
                                            })
                                            .build();
                                    CommonDialog.show(getContext(),params);
                                } else if (userInfoResponse.statusCode == 400) {
                                    ToastUtil.showToast(userInfoResponse.message);
                                }
                            }
                        },new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                dismisLoading();
                                // Only a ServiceThrowable with code 400 shows its message; any
                                // other failure only removes the loading dialog.
                                if (throwable!=null&& throwable instanceof ServiceThrowable) {
                                    int code = ((ServiceThrowable) throwable).getCode();
                                    if (code==400) {//400参数错误
                                        ToastUtil.showToast(throwable.getMessage());
                                    }
                                }
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // If the upload fails, no user info is sent, and a generic failure toast
                        // is shown.
                        dismisLoading();
                        ToastUtil.showToast(getString(R.string.auth_passport_photo_upload_failed));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes are ignored, so the current photo and flags
        // stay as they were.
        if ((Activity.RESULT_OK == resultCode) && (requestCode == REQUEST_CODE_FROM_CAMERA || requestCode == REQUEST_CODE_FROM_ALBUM)) {
            String photoPath;
            if (requestCode == REQUEST_CODE_FROM_ALBUM) {
                // For the album, getUri may turn a file uri into a media content uri, which is
                // then queried for its DATA column to get a file path that the compressor can
                // read.
                Uri uri = null;
                try {
                    uri = getUri(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (uri == null) {
                    return;
                }
                try {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    // Returning here happens before the loading dialog is shown, so nothing is
                    // left on screen.
                    if (cursor == null) return;
                    try {
                        // If the query has no rows, getString throws; the outer catch logs it and
                        // returns without changing the photo.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        photoPath = cursor.getString(columnIndex);
                    } finally {
                        cursor.close();
                    }
                } catch (Exception e) {
                    DebugLog.e(e.getMessage());
                    return;
                }
            } else {
                // For the camera, the path is the file that was passed as EXTRA_OUTPUT.
                photoPath = mImage.getPath();
            }
            showLoadingDialog(getContext());
            // Compression runs on an IO thread, and results come back on the main thread because
            // both callbacks touch views.
            BitmapUtil.compressBitmapObservable(getContext(),photoPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String path) {
                            DebugLog.v("压缩后的照片路径: "+path);
                            dismisLoading();
                            // From here on, mImage is the compressed file, and that is what commit
                            // uploads.
                            mImage = new File(path);
                            mSDVPhoto.setImageURI(Uri.fromFile(mImage));
                            mIVTakePhoto.setVisibility(View.GONE);
                            mTVTakePhoto.setVisibility(View.VISIBLE);
                            hasPhoto = true;
                            mTVCommit.setEnabled(hasPhoto&&hasId&&hasName);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            dismisLoading();
                            // On failure the preview is cleared and the take-photo icon comes
                            // back; clearing hasPhoto disables commit, while mImage keeps its last
                            // value.
                            mSDVPhoto.setImageURI((Uri) null);
                            mIVTakePhoto.setVisibility(View.VISIBLE);
                            mTVTakePhoto.setVisibility(View.GONE);
                            hasPhoto = false;
                            mTVCommit.setEnabled(hasPhoto&&hasId&&hasName);
                        }
                    });
        }
    }

    /**
     * 调用外部图片，返回正确的uri
     */
    private Uri getUri(Intent intent) throws Exception {
        // Returns the Intent's uri unchanged unless it is a file uri with a null or image type. In
        // that case the decoded path is matched against the DATA column of the external images
        // table, and the match's _ID gives a content uri. If the Intent has no data, getScheme
        // throws, and onActivityResult catches that and treats it as no uri.
        Uri uri = null;
        uri = intent.getData();
        String scheme = uri.getScheme();
        String type = intent.getType();
        // A null scheme also throws here; the caller's catch turns that into an early return.
        if (scheme.equals("file") && (type == null || type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                path = Uri.decode(path);
                ContentResolver cr = getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.Media.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        buff.toString(), new String[] { path }, null);
                if(cur == null) return null;
                // index first holds the column position and then the _ID value. After the loop it
                // keeps the last matching row's id, or 0 if no row matched.
                int index = 0;
                for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.Media._ID);
                    // set _id value
                    index = cur.getInt(index);
                }
                cur.close();
                // 0 is treated as no match, so the original file uri is kept.
                if (index == 0) {
                    // do nothing
                } else {
                    Uri uri_temp = Uri.parse("content://media/external/images/media/"
                            + index);
                    if (uri_temp != null) {
                        uri = uri_temp;
                    }
                }
            }
        }
        return uri;
    }
}
