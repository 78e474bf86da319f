/*
 * Lets the user take photos with the camera, compresses and uploads each one, and then submits a
 * comment with the uploaded URLs as a restriction feedback request. The camera writes to a file
 * named by a millisecond timestamp, kept in imagePath. onActivityResult compresses that file off
 * the main thread, shows it in the picker layout, uploads it, and records the returned URL in
 * imageUrl and in urlMap under the local path. The remove listener uses urlMap to find and drop
 * the matching URL. The report button is enabled when imageUrl has entries and disabled when it is
 * empty, and the three @State fields survive recreation through Icepick.
 */
package com.renladex.bike.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.model.request.FeedbackRestrictionRequest;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FeedbackRestrictionActivity extends BaseUiActivity {

    /**
     * Passed with the camera intent and matched again in onActivityResult, so only results from
     * this capture are handled.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    @BindView(R.id.layout_pick_pic)
    PickPictureLayout pickPictureLayout;
    @BindView(R.id.character_editext)
    CharacterEditext characterEditext;

    /**
     * The inner edit text of characterEditext; its text is read when the report is submitted.
     */
    EditText etLable;

    /**
     * Remote URLs of the uploaded images, in upload order; this same list object becomes the
     * request's photoUrls.
     */
    @State(SerializableListBundler.class)
    List<String> imageUrl = new ArrayList<>();
    /**
     * Starts as the camera's output file and is replaced by the compressed file once compression
     * returns its path.
     */
    @State(SerializableBundler.class)
    File imagePath;
    @BindView(R.id.tv_feedback_restriction)
    TextView tvFeedbackRestriTips;

    /**
     * Local file path to uploaded URL. The success handler stores keys as compressed-file paths,
     * so the remove view's tag must be that same path for a removal to find its URL.
     */
    @State(MapBundler.class)
    Map<String,String> urlMap = new HashMap<>();


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackrestriction);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P2_8_5_S1_1);
        // The format string gets the credit point value from the app settings.
        tvFeedbackRestriTips.setText(getResources().getString(R.string.P2_8_5_S1_2,AppSettings.getInstance().getAppSettings().feedbackRestrictionCreditPoint));
        // Caps the comment at 60 characters.
        characterEditext.setMax(60);
        etLable = characterEditext.getEditext();

        characterEditext.getEditext().setHint(R.string.P2_8_5_S1_4);
        pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent();
                // The path is kept in the field so that onActivityResult knows where the camera
                // wrote the picture.
                imagePath = new File(DiskCacheUtil.getUploadImage(getApplicationContext()),System.currentTimeMillis()+".jpg");
                // EXTRA_OUTPUT makes the camera save the full image to this file instead of
                // returning a small bitmap in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
            }
        });
        pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The URL is looked up before the map entry is removed on the next line; in the
                // other order get would return null and no URL would be removed. An unknown tag
                // also gives null, and the list is left unchanged.
                imageUrl.remove(FeedbackRestrictionActivity.this.urlMap.get(v.getTag()));
                urlMap.remove(v.getTag());
                // Removing the last uploaded image disables the report button again.
                if(imageUrl.size()==0){
                    findViewById(R.id.btn_report).setEnabled(false);
                }
            }
        });
        RxView.clicks(findViewById(R.id.btn_report)).subscribe(new Action1<Void>() {
            @Override public void call(Void aVoid) {

                // With no uploaded image, the user gets a toast and no request is sent.
                if(imageUrl.size() <=0){
                    ToastUtil.showToast(R.string.please_upload_image);
                } else {
                    showLoadingDialog(getContext());
                    FeedbackRestrictionRequest feedbackRestrictionRequest = new FeedbackRestrictionRequest();
                    feedbackRestrictionRequest.comments = etLable.getText().toString();
                    feedbackRestrictionRequest.photoUrls = imageUrl;
                    ApiClient.feedbackRestrictions(feedbackRestrictionRequest).subscribe(new Action1<ResponseModel>() {
                                @Override
                                public void call(ResponseModel responseModel) {
                                    // On success the activity closes after showing the server's
                                    // message.
                                    dismisLoading();
                                    ToastUtil.showToast(responseModel.message);
                                    finish();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On failure the activity stays open with its images, so the
                                    // user can submit again.
                                    throwable.printStackTrace();
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            });
                }
            }
        });
        // Restore runs at the end of onCreate and replaces the initial empty list and map.
        // onResume then sets the button from the restored list.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super, so Icepick's entries go into the same bundle the framework has
        // already filled.
        Icepick.saveInstanceState(this, outState);
    }

    @Override protected void onResume() {
        super.onResume();
        // The button state is worked out again on every resume, which covers both state restored
        // in onCreate and a return from another screen.
        if(imageUrl != null && imageUrl.size() > 0){
            findViewById(R.id.btn_report).setEnabled(true);
        }else {
            findViewById(R.id.btn_report).setEnabled(false);
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_TAKEPHOTO) {
            if (resultCode == RESULT_OK) {
                // Compression runs on the io scheduler, and its result moves to the main thread
                // before flatMap, so addFile and the view post below run there. The upload
                // observable returned from flatMap supplies the success or error.
                BitmapUtil.compressBitmapObservable(getContext(),imagePath.getPath()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                            @Override public Observable<UploadFileResponse> call(String url) {
                                // From here imagePath points at the compressed file. That path is
                                // given to addFile, used as the urlMap key and used by removeUrl
                                // on error, so all three refer to the same entry.
                                imagePath = new File(url);
                                UploadImageRequest uploadImageRequest = new UploadImageRequest();
                                List<File> data = new ArrayList<>();
                                data.add(imagePath);
                                pickPictureLayout.post(new Runnable() {
                                    @Override public void run() {
                                        showLoadingDialog(getContext());
                                    }
                                });
                                // The preview is added before the upload finishes; the error
                                // handler takes it out again.
                                pickPictureLayout.addFile(url);
                                return ApiClient.requestUploadImage(uploadImageRequest, data);
                            }
                        })
                        .subscribe(new Action1<UploadFileResponse>() {
                            @Override
                            public void call(UploadFileResponse uploadFileResponse) {
                                findViewById(R.id.btn_report).setEnabled(true);
                                imageUrl.add(uploadFileResponse.data.url);
                                // imagePath is read when the upload completes, so the key is
                                // whatever path the field holds at that moment.
                                urlMap.put(imagePath.getPath(),uploadFileResponse.data.url);
                                dismisLoading();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed upload removes its preview by the same path, so the
                                // layout shows no image that has no URL.
                                pickPictureLayout.removeUrl(imagePath.getPath());
                                throwable.printStackTrace();
                                ToastUtil.showToast(throwable.getMessage());
                                dismisLoading();
                            }
                        });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismisLoading is also called here, which covers the activity being destroyed while an
        // upload or submission is still pending.
        dismisLoading();
    }
}
