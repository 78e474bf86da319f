/*
 * Shows the appeal screen for one fine. launchFrom packs the bike code, order id, fine id and
 * amount into the intent, and onCreate shows the first two and wires the photo, remove, call and
 * commit clicks. A photo tap starts the camera into a new timestamped file held in imagePath.
 * onActivityResult compresses that file on an io thread, adds it to the picker and uploads it,
 * then records the returned URL in imageUrl and in urlMap under the compressed path. commit sends
 * a Bill refund with the fine id, amount, remark text and the URLs collected so far, and closes
 * the screen on success.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.PostRefundResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.model.enums.RefundReferenceKind;
import com.renladex.bike.model.request.Refund;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.ToastUtil;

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

/**
 * Appeal against a wrong-parking fine, opened from the ride finish screen: shows the bike and
 * order, takes photos (each uploaded as soon as it is taken) and a remark, and applies for a
 * refund of the fine bill.
 */
public class ApplyDrawbackActivity extends BaseUiActivity {

    /**
     * Intent extra keys: launchFrom writes them and onCreate and commit read them back, so the
     * names must match on both sides.
     */
    private static final String BIKECODE = "BIKECODE";
    private static final String ORDERID = "ORDERID";
    private static final String FINEID = "FINEID";
    private static final String AMOUNT = "AMOUNT";
    /**
     * Request code that onActivityResult checks to tell the camera result apart from any other
     * result.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;

    TextView mTVBikeNO;
    TextView mTVOrderNO;
    PickPictureLayout mPPLPhoto;
    TextView mTVCommit;
    TextView mTVPhoneNumber;
    CharacterEditext mETRemark;
    LinearLayout mLLCallService;

    /**
     * Holds one file at a time: each photo tap points it at the new camera file, and
     * onActivityResult then points it at the compressed file.
     */
    private File imagePath;
    /**
     * Server URLs of the uploaded photos, and each compressed local path to its URL.
     */
    private List<String> imageUrl = new ArrayList<>();
    private Map<String, String> urlMap = new HashMap<>();

    /**
     * fineId and amount travel as long and double extras, which matches the getLongExtra and
     * getDoubleExtra reads in commit.
     */
    public static void launchFrom(Context context, String bikeCode, String orderId, long fineId, double amount) {
        Intent intent = new Intent(context, ApplyDrawbackActivity.class);
        intent.putExtra(BIKECODE, bikeCode);
        intent.putExtra(ORDERID, orderId);
        intent.putExtra(FINEID, fineId);
        intent.putExtra(AMOUNT, amount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_drawback);
        ButterKnife.bind(this, this);
        navigationBar.setTitleText(R.string.P2_8_3_S1_1);
        mTVBikeNO.setText(getString(R.string.order_detail_bike_no, getIntent().getStringExtra(BIKECODE)));
        mTVOrderNO.setText(getString(R.string.P1_4_S1_4, getIntent().getStringExtra(ORDERID)));
        // Remark length cap handed to CharacterEditext.
        mETRemark.setMax(60);
        mETRemark.getEditext().setHint(R.string.hint_appeal);

        // With no service number in the app settings, the whole call row is hidden instead of
        // shown empty; a gone view takes no taps, so the listener set below has no effect then.
        String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
        if (!TextUtils.isEmpty(phoneNumber)) {
            mTVPhoneNumber.setText(phoneNumber);
        } else {
            mLLCallService.setVisibility(View.GONE);
        }
        mLLCallService.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Util.callServiceTel(getContext());
            }
        });

        mPPLPhoto.setAddclickListsner(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Each photo gets a new name from the current time, inside the upload image cache
                // directory. The camera writes the full picture there through EXTRA_OUTPUT, so
                // onActivityResult reads the file and not the returned data.
                imagePath = new File(DiskCacheUtil.getUploadImage(getApplicationContext()), System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                startActivityForResult(intent, REQUESTCODE_TAKEPHOTO);
            }
        });
        mPPLPhoto.setRemoveClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The view's tag is looked up in urlMap to find its server URL, so removal reaches
                // imageUrl only when the tag equals the compressed path used as the key; a tag
                // with no entry removes nothing.
                imageUrl.remove(urlMap.get(v.getTag()));
                urlMap.remove(v.getTag());
            }
        });
        mTVCommit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * The fine is refunded by its bill id, with the amount the finish screen passed in.
     */
    private void commit() {
        // The fine id goes as the reference string and the amount goes through
        // doubleRemovedTrailZero; missing extras fall back to 0. imageUrl holds only photos whose
        // upload has finished.
        Refund refund = Refund.newInstance(String.valueOf(getIntent().getLongExtra(FINEID, 0)), RefundReferenceKind.Bill,
                NumericUtil.doubleRemovedTrailZero(getIntent().getDoubleExtra(AMOUNT, 0)),
                mETRemark.getEditext().getText().toString(), imageUrl);
        showLoadingDialog(getContext());
        // The context's toString is used as the request tag. On success the server message is
        // shown and the screen closes; on failure the message is shown and the screen stays open,
        // so the user can commit again.
        ApiClient.requestPostRefund(getContext().toString(), refund).subscribe(new Action1<PostRefundResponse>() {
            @Override public void call(PostRefundResponse response) {
                dismisLoading();
                ToastUtil.showToast(response.message);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
                dismisLoading();
                ToastUtil.showToast(throwable.getMessage());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == RESULT_OK) {
            // Compression runs on an io thread and its result is observed on the main thread, so
            // the flatMap step may touch the picker and the loading dialog. The compressed file is
            // shown before its upload starts.
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override public Observable<UploadFileResponse> call(String url) {
                            // From here on imagePath is the compressed file, and its path is the
                            // key for urlMap and for the picker entry.
                            imagePath = new File(url);
                            List<File> files = new ArrayList<>();
                            files.add(imagePath);
                            showLoadingDialog(getContext());
                            mPPLPhoto.addFile(url);
                            return ApiClient.requestUploadImage(new UploadImageRequest(), files);
                        }
                    })
                    .subscribe(new Action1<UploadFileResponse>() {
                        @Override public void call(UploadFileResponse uploadFileResponse) {
                            // The URL goes into the refund list and into urlMap under the
                            // compressed path, so a later remove click can find it.
                            imageUrl.add(uploadFileResponse.data.url);
                            urlMap.put(imagePath.getPath(), uploadFileResponse.data.url);
                            dismisLoading();
                        }
                    }, new Action1<Throwable>() {
                        @Override public void call(Throwable throwable) {
                            // On a failure the photo is taken back out of the picker by its path,
                            // so the picker does not keep a photo that has no URL.
                            mPPLPhoto.removeUrl(imagePath.getPath());
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still open when the screen goes, since an upload or a refund
        // request may still be running.
        dismisLoading();
    }
}
