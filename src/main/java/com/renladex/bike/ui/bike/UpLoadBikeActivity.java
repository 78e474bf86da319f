/*
 * Lets the user photograph a bike for an order and upload the photo with a comment. launchForm
 * passes the order id as an intent extra. onCreate restores saved state, binds the views, caps the
 * comment at maxText characters, and hooks both photo views to the camera action. The camera
 * writes to takePhotoPath. onActivityResult compresses that file and stores the result in
 * imagePath, which enables submit. Submit uploads imagePath with the comment and order id, then
 * finishes on a response. Both files are kept in saved state, so a recreated activity still knows
 * where the camera wrote.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.RentalPhotoRequest;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpLoadBikeActivity extends BaseUiActivity {


    private static final String ORDERID = "orderId";
    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;

    @BindView(R.id.cet_add_lable)
    CharacterEditext ceAddLableEditext;
    @BindView(R.id.iv_take_photo)
    ImageView ivTakePhoto;
    @BindView(R.id.bike_image)
    public SimpleDraweeView bikeImageView;
    @State
    File imagePath;
    @State
    File takePhotoPath;
    EditText etLable;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @State
    String orderId;

    /**
     * Used both for the widget's own maximum and for the LengthFilter, so typing stops at 60
     * characters.
     */
    private static int maxText = 60;

    public static void launchForm(Context context, String orderId) {
        Intent intent = new Intent(context, UpLoadBikeActivity.class);
        intent.putExtra(ORDERID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_bike);
        // Restoring before the view setup lets the imagePath check below pick up a photo taken
        // before recreation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        ButterKnife.bind(this, this);
        ceAddLableEditext.setMax(maxText);
        etLable = ceAddLableEditext.getEditext();
        this.etLable.setHint(R.string.P1_4_1_S1_4);
        this.navigationBar.setTitleText(R.string.P1_4_1_S1_1);
        etLable.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxText)});
        tvTip.setText(Html.fromHtml(getResources().getString(R.string.P1_4_1_S1_2)));
        // Overwrites any restored value with the launch intent's extra. A recreated activity gets
        // the same intent, so the value does not change.
        orderId = getIntent().getStringExtra(ORDERID);
        RxView.clicks(ivTakePhoto).subscribe(takePhotoAction);
        RxView.clicks(findViewById(R.id.tv_takephoto)).subscribe(takePhotoAction);

        // With no photo, the retake text is hidden and submit is disabled. With a restored photo,
        // the photo is shown again and submit is enabled.
        if (imagePath == null) {
            findViewById(R.id.tv_takephoto).setVisibility(View.GONE);
            findViewById(R.id.btn_submit).setEnabled(false);
        } else {
            findViewById(R.id.tv_takephoto).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_submit).setEnabled(true);
            bikeImageView.setImageURI(Uri.fromFile(imagePath));
        }
    }

    /**
     * 点击拍照之后 调用系统拍照
     */
    private Action1 takePhotoAction = new Action1<Void>() {
        // Each tap makes a new file in the upload cache directory, named by the current
        // millisecond count plus ".jpg". Because EXTRA_OUTPUT is set, the camera writes the full
        // image to that file, so onActivityResult reads takePhotoPath rather than the returned
        // intent.
        @Override
        public void call(Void aVoid) {
            Intent intent = new Intent();
            //指定照片存储路径
            takePhotoPath = new File(DiskCacheUtil.getUploadImage(getApplicationContext()), String.format("%s.jpg", System.currentTimeMillis()));
            DebugLog.v("拍照时的照片路径: " + takePhotoPath.getPath());
            Uri imageUri = Uri.fromFile(takePhotoPath);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
        }
    };

    /**
     * Only a successful camera result is handled. A cancelled capture leaves the previous
     * imagePath and the submit state as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compression runs on the io scheduler, and the result is applied on the main thread
        // because it touches views.
        if (requestCode == REQUESTCODE_TAKEPHOTO && RESULT_OK == resultCode) {
            //压缩图片
            BitmapUtil.compressBitmapObservable(getContext(), takePhotoPath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        // imagePath points at the compressed copy, not the camera's file, so the
                        // upload sends the compressed image.
                        @Override
                        public void call(String compressedFilePath) {
                            DebugLog.v("压缩后的照片路径: " + compressedFilePath);
                            //显示图片到ImageView
                            imagePath = new File(compressedFilePath);
                            bikeImageView.setImageURI(Uri.fromFile(imagePath));
                            ivTakePhoto.setVisibility(View.GONE);
                            findViewById(R.id.tv_takephoto).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_submit).setEnabled(true);
                        }
                    }, new Action1<Throwable>() {
                        // On a compression failure imagePath is not changed, so a previously taken
                        // photo remains the one submitted.
                        @Override
                        public void call(Throwable throwable) {
                            ToastUtil.showToast(throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so the photo paths and order id are added to the same bundle.
        Icepick.saveInstanceState(this, outState);
    }

    @OnClick(R.id.btn_submit)
    void onClickSubmit() {
        if (imagePath == null) {
            ToastUtil.showToast(R.string.please_choose_pic);
            return;
        }
        // The loading dialog is dismissed in both the success and failure callbacks below.
        showLoadingDialog(this);
        UploadImageRequest imageRequest = new UploadImageRequest();
        // The same file is set on the image request and also passed in the file list.
        imageRequest.UploadFile = imagePath;

        RentalPhotoRequest request = new RentalPhotoRequest();
        request.comments = etLable.getText().toString();
        request.orderId = orderId;

        List<File> files = new ArrayList<>();
        files.add(imageRequest.UploadFile);
        ApiClient.uploadBike(imageRequest, request, files).subscribe(new Action1<ResponseModel>() {
            @Override
            public void call(ResponseModel responseModel) {
                dismisLoading();
                ToastUtil.showToast(responseModel.message);
                // Finishes after any response and shows its message without checking it, so the
                // user returns to the previous screen.
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.showToast(throwable.getMessage());
                throwable.printStackTrace();
                dismisLoading();
            }
        });
    }
}
