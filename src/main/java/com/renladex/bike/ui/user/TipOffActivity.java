/*
 * Lets a user report a bike by picking one category, typing a description, attaching photos that
 * are uploaded right after capture, and supplying a bike code from a scan screen, then sends it
 * all as one feedback request. Categories are shown from a local cache first and then from the
 * network, and each pass rebuilds the radio group through bindData. Photo uploads fill imageUrl
 * and urlPathMap, which the remove listener and the submit checks read. The category id, bike
 * code, photo state and categories are kept across recreation with Icepick, and onCreate restores
 * them before building any views.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TipOffActivity extends BaseUiActivity {

    /**
     * Request codes that tell the camera result from the scan result in onActivityResult.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    private final int REQUESTCODE_SANCODE = 4;

    /**
     * First item id of the checked category; bindData compares it against each row to re-check the
     * same row after a restore.
     */
    @State String selectedClazzId;

    /**
     * Camera output file; after compression it is replaced by the compressed file, whose path then
     * keys urlPathMap and the thumbnail.
     */
    @State File imagePath;
    /**
     * Uploaded photo URLs in upload order, sent as photoUrls; submit refuses to send while this is
     * empty.
     */
    @State(StringArrayBundler.class) List<String> imageUrl = new ArrayList<>();
    /**
     * Lets the remove listener find the uploaded URL for a thumbnail, using the removed view's tag
     * as the key.
     */
    @State(MapBundler.class) Map<String/*image path*/, String/*image url*/> urlPathMap = new HashMap<>();

    @BindView(R.id.character_editext) CharacterEditext characterEditext;
    EditText etlable;
    RadioGroup radioGroup;
    PickPictureLayout pickPictureLayout;

    @BindView(R.id.viewswitcher) ViewSwitcher scanViewSwitcher;
    @BindView(R.id.tv_scan) TextView tvScan;
    @BindView(R.id.tv_code) TextView tvCode;
    @BindView(R.id.tv_re_scancode) TextView tvRescan;
    /**
     * Set from the scan result; submit refuses to send while it is empty.
     */
    @State String bikeCode;

    public static void launchFrom(Context from) {
        Intent intent = new Intent(from, TipOffActivity.class);
        from.startActivity(intent);
    }

    /**
     * Categories now on screen; null or empty on a first launch, which triggers the cache and
     * network load below.
     */
    @State(SerializableListBundler.class) List<FeedbackCategorie.FeedbackCategoryClass> clazzs;
    @BindView(R.id.tv_tipoff_tip) TextView tvTipOffTip;
    @BindView(R.id.tv_report_explain) TextView tvTipoffExplain;

    @BindView(R.id.tv_service_tel) TextView tvServiceTel;
    @BindView(R.id.tv_character) TextView tvCharacter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoff);
        // Restore must come before the clazzs check and the bikeCode check further down, since
        // both read restored fields.
        Icepick.restoreInstanceState(this, savedInstanceState);
        navigationBar.setTitleText(R.string.P1_9_S1_1);
        ButterKnife.bind(this, this);
        tvTipoffExplain.setText("");
        // The report button stays disabled until some category row is checked in bindData.
        findViewById(R.id.btn_report).setEnabled(false);
        tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
        SpanableUtil.addHrefClickCustomTel(this, tvServiceTel, getResources().getColor(R.color.purple_4));

        etlable = characterEditext.getEditext();
        characterEditext.setMax(140);
        etlable.setHint(R.string.P1_4_1_S1_3);

        radioGroup = (RadioGroup) findViewById(R.id.rg_tipoff);
        pickPictureLayout = (PickPictureLayout) findViewById(R.id.layout_pick_pic);

        Spannable text = SpanableUtil.makeTextSizeSpanable(this, 20, Html.fromHtml(getResources().getString(R.string.P1_9_S1_2)), 9, 11);
        text = SpanableUtil.makeTextSizeSpanable(this, 20, text, 16, 18);
        tvTipOffTip.setText(GoBikeHtml.fromHtml(this,R.string.P1_9_S1_2));

        // Cached categories are bound at once, then the network result replaces them and is
        // written back, so bindData can run twice on one launch.
        if (clazzs == null || clazzs.size() == 0) {
            //首先使用缓存，然后才请求网络数据
            FeedbackCategorie.FeedbackCategoryClass[] array = SnappyDBUtil.getObjectArray("tip_off", FeedbackCategorie.FeedbackCategoryClass.class, "Api_Cache");
            if (array != null) {
                clazzs = Arrays.asList(array);
                bindData();
            }

            // The items are saved under the same key and store name read above, so the next launch
            // can show them before the network replies.
            ApiClient.getFeedbackCategories(toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.TipOff))
                    .flatMap(new Func1<FeedbackCategorieResponse, Observable<List<FeedbackCategorie.FeedbackCategoryClass>>>() {
                        @Override
                        public Observable<List<FeedbackCategorie.FeedbackCategoryClass>> call(FeedbackCategorieResponse feedbackCategorieResponse) {
                            SnappyDBUtil.saveObjectArray("tip_off", feedbackCategorieResponse.data.items.toArray(), "Api_Cache");
                            return Observable.just(feedbackCategorieResponse.data.items);
                        }
                    })
                    .subscribe(new Action1<List<FeedbackCategorie.FeedbackCategoryClass>>() {
                                   @Override
                                   public void call(List<FeedbackCategorie.FeedbackCategoryClass> items) {
                                       clazzs = items;
                                       bindData();
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On failure only a toast appears; any cached categories stay
                                    // on screen.
                                    ToastUtil.showToast(throwable.getMessage());
                                }
                            }
                    );
        } else {
            // Restored categories are rebound without reading the cache or the network.
            bindData();
        }

        pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent();
                // The millisecond timestamp gives each capture its own file; the path is kept in a
                // field because the camera result is read back from it in onActivityResult.
                imagePath = new File(DiskCacheUtil.getUploadImage(getApplicationContext()), System.currentTimeMillis() + ".jpg");
                DebugLog.v("拍照时的照片路径: " + imagePath.getPath());
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
                openCameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(openCameraIntent, REQUESTCODE_TAKEPHOTO);
            }
        });

        pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is removed from the list first, because the map lookup needs the entry
                // that the next line deletes.
                imageUrl.remove(urlPathMap.get(v.getTag()));
                urlPathMap.remove(v.getTag());
            }
        });


        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: photo, then bike code, then category; the first that fails
                // shows its message and nothing is sent.
                if (imageUrl.size() <= 0) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.P1_9_D1_1), getString(R.string.P0_4_D2_3), true, null);
                } else if (TextUtils.isEmpty(bikeCode)) {
                    DialogUtil.showDialogOk(
                            getContext(),
                            getString(R.string.please_input_bikecode),
                            getString(R.string.P0_4_D2_3),
                            false,
                            null
                    );
                } else if (TextUtils.isEmpty((String) radioGroup.getTag())) {
                    ToastUtil.showToast(R.string.please_choose_tipoff_class);
                } else {
                    final FeedbakRequest.FeedBackRequestItem feedBackRequestItem = new FeedbakRequest.FeedBackRequestItem();
                    // The id sent is the first item id of the chosen category, since that is what
                    // bindData puts in the tag.
                    feedBackRequestItem.categoryItemId = (String) radioGroup.getTag();
                    feedBackRequestItem.description = etlable.getText().toString();
                    feedBackRequestItem.photoUrls = imageUrl;
                    feedBackRequestItem.bikeCode = bikeCode;

                    showLoadingDialog(getContext());
                    ApiClient
                            .feedback(
                                    this,
                                    FeedbakRequest.instance(feedBackRequestItem)
                            )
                            .subscribe(
                                    new Action1<ResponseModel>() {
                                        @Override
                                        public void call(ResponseModel responseModel) {
                                            // The loading dialog is closed and the screen finished
                                            // only for a non-null response.
                                            if (responseModel != null) {
                                                dismisLoading();
                                                ToastUtil.showToast(responseModel.message);
                                                finish();
                                            }
                                        }
                                    },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            dismisLoading();
                                            ToastUtil.showToast(throwable.getMessage());
                                        }
                                    }
                            );
                }
            }
        });

        // A restored bike code switches the scan area to the code view straight away.
        if (!TextUtils.isEmpty(bikeCode)) {
            showReScanView(bikeCode);
        }
        // Runs on every onCreate, including after recreation.
        requestMessageInTipOff();
    }

    private void requestMessageInTipOff() {
        // Errors are turned into an empty stream, so a failed ad request just leaves the
        // explanation text blank.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>() {
                    @Override
                    public Observable<AdGroupsResponse> call(Throwable throwable) {
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        if (data != null && data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                                // Only the first group with this position is used; later matches
                                // are ignored.
                                if ("MessageInTipOff".equals(adGroup.adPosition)) {
                                    processMessageInTipOff(adGroup);
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void processMessageInTipOff(AdGroupsResponse.Data.AdGroup data) {
        DebugLog.i("processMessageInTipOff");
        ArrayList<Ads> adsList = data.ads;
        if (ListUtil.isEmpty(adsList)) {
            DebugLog.i("ads list is empty");
            return;
        }
        // Only the first ad's title is shown as the explanation text.
        final Ads ads = ListUtil.getFirst(adsList);
        if (ads == null) {
            DebugLog.i("ads is null");
            return;
        }
        final String tip = ads.data.title;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTipoffExplain.setText(tip);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds one checkbox row per category and lists the category's item names beside it, joined
     * by a full-width semicolon, so items A and B show as "A；B". The listeners keep at most one
     * row checked, and a row matching a restored selection is checked again.
     */
    private void bindData() {
        // Cached categories may already be shown; rebuild the list instead of appending
        radioGroup.removeAllViews();
        for (final FeedbackCategorie.FeedbackCategoryClass clazz : clazzs) {
            final View baseView = LayoutInflater.from(getContext()).inflate(R.layout.item_tipoff, radioGroup, false);
            radioGroup.addView(baseView);
            TextView tv = (TextView) baseView.findViewById(R.id.tv);
            final CheckBox rb = (CheckBox) baseView.findViewById(R.id.rb);
            rb.setText(clazz.name);

            for (int i = 0; i < clazz.items.size(); i++) {
                FeedbackCategorie.Item item = clazz.items.get(i);
                if (i != 0) {
                    tv.append("；");
                }
                tv.append(item.name);
            }

            // Checking a row tags the group with the category's first item id, unchecks every
            // other row and enables the report button. Unchecking clears the tag only if it still
            // holds this row's id; because setTag runs before the other rows are unchecked,
            // switching rows does not wipe the new choice.
            RxCompoundButton.checkedChanges(rb).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        selectedClazzId = clazz.items.get(0).id;
                        radioGroup.setTag(selectedClazzId);
                        setOtherViewUnChecked(baseView);
                        findViewById(R.id.btn_report).setEnabled(true);
                    } else {
                        if (!clazz.items.isEmpty() && clazz.items.get(0).id.equals(radioGroup.getTag())) {
                            radioGroup.setTag(null);
                        }
                    }
                }
            });

            // Remembers the row whose first item id matches the restored selection.
            if (!clazz.items.isEmpty() && clazz.items.get(0).id.equals(selectedClazzId)) {
                selectedView = baseView;
            }
        }

        // The check is posted so it runs once the row is attached; it fires the listener above,
        // which sets the tag again and enables the button.
        if (null != selectedView) {
            selectedView.post(new Runnable() {
                @Override
                public void run() {
                    CheckBox rb = (CheckBox) selectedView.findViewById(R.id.rb);
                    rb.setChecked(true);
                }
            });
        }
    }

    /**
     * Row to check again after a rebuild; set only by bindData.
     */
    private View selectedView;

    @OnClick({R.id.tv_scan, R.id.tv_re_scancode})
    public void onClickScan() {
        // The scan screen returns the code under the "bike_code" extra, which onActivityResult
        // reads.
        Intent intent = new Intent(this, GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 0);
        startActivityForResult(intent, REQUESTCODE_SANCODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every @State field so onCreate can restore them after recreation.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Compression runs on an io thread; then, on the main thread, the thumbnail is shown, a
        // loading dialog opens and the compressed file is uploaded. Success records the URL in
        // both collections and failure removes the thumbnail again; both closes the dialog.
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == Activity.RESULT_OK) {
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String path) {
                            DebugLog.v("压缩后的照片路径: " + path);
                            // imagePath is switched to the compressed file here so the success and
                            // error handlers key on the same path passed to addFile.
                            imagePath = new File(path);
                            pickPictureLayout.addFile(path);

                            UploadImageRequest request = new UploadImageRequest();
                            List<File> files = new ArrayList<File>();
                            files.add(imagePath);
                            showLoadingDialog(getContext());
                            return ApiClient.requestUploadImage(request, files);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<UploadFileResponse>() {
                                @Override
                                public void call(UploadFileResponse response) {
                                    imageUrl.add(response.data.url);
                                    urlPathMap.put(imagePath.getPath(), response.data.url);

                                    dismisLoading();
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    pickPictureLayout.removeUrl(imagePath.getPath());
                                    ToastUtil.showToast(throwable.getMessage());
                                    dismisLoading();
                                }
                            }
                    );
        } else if (requestCode == REQUESTCODE_SANCODE && resultCode == Activity.RESULT_OK) {
            // Replaces any earlier bike code; a second scan overwrites the first.
            bikeCode = data.getStringExtra("bike_code");
            showReScanView(bikeCode);
        }
    }

    /**
     * Switches views and sets the 140dp height only while the scan prompt is showing, so later
     * scans just update the code text.
     */
    public void showReScanView(String bikeCode) {
        if (scanViewSwitcher.getCurrentView() == tvScan) {
            scanViewSwitcher.showNext();
            ViewGroup.LayoutParams lp = scanViewSwitcher.getLayoutParams();
            lp.height = DimenUtil.dpToPx(getContext(), 140);
            scanViewSwitcher.setLayoutParams(lp);
        }
        tvCode.setText(bikeCode);
    }

    /**
     * Each child of the group must hold a CheckBox with id rb; unchecking fires that row's
     * listener in bindData.
     */
    public void setOtherViewUnChecked(View expectView) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final View childView = radioGroup.getChildAt(i);
            if (childView != expectView) {
                final CheckBox rb = (CheckBox) childView.findViewById(R.id.rb);
                rb.setChecked(false);
            }
        }
    }

    /**
     * The loading dialog is closed here and in onDestroy, so it is dismissed whichever way the
     * screen ends.
     */
    @Override
    public void finish() {
        super.finish();
        dismisLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismisLoading();
    }

}
