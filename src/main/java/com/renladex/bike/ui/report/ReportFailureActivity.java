/*
 * Screen for reporting bike faults: it loads failure categories from the server, places up to
 * sixteen in a three-column grid with blank filler cells, shows any further ones as toggleable
 * tags, and collects a bike code, a description and uploaded photos. Selection lives in
 * FailureType objects that the grid adapter, the tag listener and the submit handler all share;
 * submit turns each selected one into a feedback item carrying the same description, photo URLs
 * and bike code. Photos are captured, compressed, uploaded and tracked in urlPathMap and imageUrl
 * so that removing a thumbnail can drop its URL. Saved state is restored in onCreate after the
 * intent is read and before both requests start.
 */
package com.renladex.bike.ui.report;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.request.FeedbakRequest.FeedBackRequestItem;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.DiskCacheUtil;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.widget.RxTextView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ReportFailureActivity extends BaseUiActivity {
  public static final String INTENT_KEY_SHOW_CAN_BILLING = "show_can_billing";
  public static final String INTENT_KEY_DISABLE_LOCK_ERRORS = "disable_lock_errors";
  /**
   * Both request codes come from GlobalStuff.getFreshInt at class load, and onActivityResult tells
   * the camera result from the scan result by comparing against them.
   */
  private static final int REQUEST_CODE_TAKE_PHOTO = GlobalStuff.getFreshInt();
  private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();
  /**
   * Enforced by the LengthFilter in onCreate, and also the denominator of the remaining-characters
   * counter.
   */
  private static final int MAX_INPUT_LENGTH = 140;
  @BindView(R.id.ivBike) ImageView mIVBike;
  @BindView(R.id.tvSelectFailureType) TextView mTVSelectFailureType;
  @BindView(R.id.gvFailure) ExpandableHeightGridView mGVFailure;
  @BindView(R.id.tclTags) TagContainerLayout mTCLTags;
  @BindView(R.id.tv_code) TextView tvCode;
  @BindView(R.id.tv_re_scancode) TextView tvRescan;
  @BindView(R.id.et_label) EditText etLabel;
  @BindView(R.id.tv_character) TextView tvCharacter;
  @BindView(R.id.tv_extra_info) TextView tvExtraInfo;
  @BindView(R.id.customer_service) TextView tvCustomerService;
  @BindView(R.id.tv_scan) TextView tvScan;
  @BindView(R.id.viewswitcher) ViewSwitcher scanViewSwitcher;
  /**
   * Not bound by ButterKnife, so onCreate looks it up by id before attaching the add and remove
   * listeners.
   */
  PickPictureLayout pickPictureLayout;
  @BindView(R.id.btn_bottom) TextView btnBottom;
  @BindView(R.id.scroll_content) RelativeLayout scrollContent;

  @BindDimen(R.dimen.report_bike_failure_span_text_size) int spanSize;
  @BindColor(R.color.yellow_1) int spanColor;

  private static final int GRID_NUM_COLUMNS = 3;
  /**
   * Number of categories that go into the grid; categories at index 16 and above in
   * mAllFailureList become tags.
   */
  private static final int BIKE_GROUP_COUNT = 16;
  /**
   * Id given to the filler items inserted into the grid list to leave cells empty between real
   * categories.
   */
  private static final String OCCUPY_ID = "occupy_id";
  private CustomLinearLayout mContentView;

  /**
   * All category items flattened in server order; the grid and tag mappings index into this list.
   */
  private List<FeedbackCategorie.Item> mAllFailureList;
  /**
   * Grid-ordered categories with filler items mixed in, so each run of three entries is one row.
   */
  private List<FeedbackCategorie.Item> mBikeFailureList;
  /**
   * Tag selections keyed by the category's index in mAllFailureList, so tag position p is found at
   * p + 16.
   */
  private SparseArray<FailureType> mMapOtherFailureTypes;
  /**
   * Same order as mBikeFailureList; this list object is shared with the adapter, so grid taps
   * update what submit reads.
   */
  private List<FailureType> mBikeFailureTypes;

  private FailureTypeAdapter mFailureAdapter;
  private boolean mShowCanBilling;
  private boolean canShowReScan;
  /**
   * Message title from the ad request; while it stays empty the extra-info text is hidden.
   */
  private String mTip;

  // state
  @State File imagePath;
  /**
   * Maps a compressed photo's local path to its uploaded URL, so a removed thumbnail can find
   * which URL to drop.
   */
  @State(MapBundler.class) Map<String, String> urlPathMap = new HashMap<>();
  /**
   * Uploaded photo URLs in upload order; every feedback item is given this list.
   */
  @State(StringArrayBundler.class) List<String> imageUrl = new ArrayList<>();
  private String mTakePhotoPath;
  @State int expandedPosition = -1;
  /**
   * Set from the "bike_code" extra, replaced by a scan result or restored state, and required
   * before submitting.
   */
  @State String mBikeCode;

  /**
   * Builds the screen, then restores state and starts both requests. Because restore runs after
   * the intent extra is read, a saved bike code replaces the one from the intent when the activity
   * is recreated.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.title_report_failure);
    mContentView =
        (CustomLinearLayout) LayoutInflater.from(getContext())
            .inflate(R.layout.activity_report_failure, containerView, false);
    setContentView(mContentView);
    ButterKnife.bind(this);

    mShowCanBilling = getIntent().getBooleanExtra(INTENT_KEY_SHOW_CAN_BILLING, false);
    mBikeCode = getIntent().getStringExtra("bike_code");
    canShowReScan = true;
    btnBottom.setText(GoBikeHtml.fromHtml(this, R.string.P1_5_S1_15));
    // Input longer than 140 characters is cut off, so the remaining count below never drops under
    // zero.
    etLabel.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_INPUT_LENGTH) });

    // textChanges also emits the current text when subscribed, so the counter shows 140/140 at
    // once; after typing 12 characters it shows 128/140.
    RxTextView.textChanges(etLabel)
        .map(new Func1<CharSequence, Integer>() {
          @Override public Integer call(CharSequence charSequence) {
            return MAX_INPUT_LENGTH - etLabel.getText().length();
          }
        })
        .subscribe(new Action1<Integer>() {
          @Override public void call(Integer integer) {
            tvCharacter.setText(integer + "/" + MAX_INPUT_LENGTH);
          }
        });
    tvCustomerService.setText(Html.fromHtml(getResources().getString(R.string.P1_5_S1_14)));
    // Makes the phone number in the HTML text tappable and colours it purple.
    SpanableUtil.addHrefClickCustomTel(this, tvCustomerService,
        getResources().getColor(R.color.purple_4));

    pickPictureLayout = (PickPictureLayout) findViewById(R.id.layout_pick_pic);
    // Creates a timestamped .jpg in the upload cache folder and passes its Uri as EXTRA_OUTPUT, so
    // the camera writes the full image there. imagePath is saved state, so the path is still known
    // if the activity is recreated while the camera is open.
    pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent();
        imagePath = new File(DiskCacheUtil.getUploadImage(getApplicationContext()),
            System.currentTimeMillis() + ".jpg");
        DebugLog.v("拍照时的照片路径: " + imagePath.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
      }
    });
    // The view tag is used as a key into urlPathMap, whose keys are compressed local paths. The
    // URL is looked up before the entry is removed; in the other order the lookup would return
    // null. A photo that never finished uploading has no entry, so imageUrl is left unchanged.
    pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        imageUrl.remove(urlPathMap.get(view.getTag()));
        urlPathMap.remove(view.getTag());
      }
    });
    // Runs after the intent extras are read and the listeners are set, so restored fields replace
    // the intent values.
    Icepick.restoreInstanceState(this,savedInstanceState);
    // Both requests start together; the categories build the grid and the ad message fills the
    // extra-info text.
    requestGetFeedbackCategories();
    requestMessageInFaultReport();
  }

  /**
   * Flattens each category class's items into mAllFailureList in order, skipping null or empty
   * classes. Items are appended, so the list grows with every call. An empty or null response
   * leaves the list untouched, and initFailureType then hides the grid.
   */
  private void processResponse(FeedbackCategorieResponse response) {
    if (response == null || response.data == null || ListUtil.isEmpty(response.data.items)) {
      return;
    }
    if (mAllFailureList == null) {
      mAllFailureList = new ArrayList<>();
    }
    for (FeedbackCategorie.FeedbackCategoryClass fcc : response.data.items) {
      if (fcc == null || ListUtil.isEmpty(fcc.items)) continue;
      mAllFailureList.addAll(fcc.items);
    }
  }

  /**
   * Lays out the grid list. With 16 or more categories, the fixed order gives 21 entries, read as
   * rows [0,1,2], [15,F,3], [14,F,4], [13,F,5], [12,F,6], [11,F,7], [10,9,8]: a clockwise ring
   * around an empty middle column. With fewer categories, items fill the rows left to right with
   * fillers at output positions 4, 7, 10, 13 and 16; for example, 5 categories give [0,1,2],
   * [3,F,4].
   */
  private void initFailureType() {
    // With no categories there is nothing to choose, so submit is disabled and the bike image,
    // tags and grid are hidden.
    if (ListUtil.isEmpty(mAllFailureList)) {
      enableCommitButton(false);
      mIVBike.setVisibility(View.GONE);
      mTCLTags.setVisibility(View.GONE);
      mGVFailure.setVisibility(View.GONE);
      return;
    }
    if (mBikeFailureList == null) {
      mBikeFailureList = new ArrayList<>();
    }
    if (mAllFailureList.size() >= BIKE_GROUP_COUNT) {
      mBikeFailureList.add(mAllFailureList.get(0));
      mBikeFailureList.add(mAllFailureList.get(1));
      mBikeFailureList.add(mAllFailureList.get(2));
      mBikeFailureList.add(mAllFailureList.get(15));

      mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
      mBikeFailureList.add(mAllFailureList.get(3));
      mBikeFailureList.add(mAllFailureList.get(14));

      mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
      mBikeFailureList.add(mAllFailureList.get(4));
      mBikeFailureList.add(mAllFailureList.get(13));

      mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
      mBikeFailureList.add(mAllFailureList.get(5));
      mBikeFailureList.add(mAllFailureList.get(12));

      mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
      mBikeFailureList.add(mAllFailureList.get(6));
      mBikeFailureList.add(mAllFailureList.get(11));

      mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
      mBikeFailureList.add(mAllFailureList.get(7));
      mBikeFailureList.add(mAllFailureList.get(10));
      mBikeFailureList.add(mAllFailureList.get(9));
      mBikeFailureList.add(mAllFailureList.get(8));
    } else {
      int indexBike = 0;
      for (int i = 0; i < BIKE_GROUP_COUNT && i < mAllFailureList.size(); i++) {
        // indexBike counts output entries, fillers included, so fillers land in the middle cell of
        // rows two to six.
        if (indexBike == 4 || indexBike == 7 || indexBike == 10 || indexBike == 13 || indexBike == 16) {
          mBikeFailureList.add(new FeedbackCategorie.Item(OCCUPY_ID));
          indexBike ++;
        }
        mBikeFailureList.add(mAllFailureList.get(i));

        indexBike ++;
      }
    }

    if (mBikeFailureTypes == null) {
      mBikeFailureTypes = new ArrayList<>();
    }
    // Fillers are wrapped too, so grid positions and mBikeFailureTypes indices stay aligned.
    for (FeedbackCategorie.Item fcc : mBikeFailureList) {
      mBikeFailureTypes.add(new FailureType(fcc, false));
    }
    mFailureAdapter = new FailureTypeAdapter(mBikeFailureTypes);
    // Three columns, matching the three-per-row order built above.
    mGVFailure.setNumColumns(GRID_NUM_COLUMNS);
    mGVFailure.setExpanded(true);
    mGVFailure.setAdapter(mFailureAdapter);
    mIVBike.setVisibility(View.VISIBLE);
    mGVFailure.setVisibility(View.VISIBLE);

    // Tags appear only when there are more than 16 categories; with exactly 16 the tag view's
    // visibility is left as the layout sets it.
    if (mAllFailureList.size() > BIKE_GROUP_COUNT) {
      mTCLTags.setVisibility(View.VISIBLE);
      if (mMapOtherFailureTypes == null) {
        mMapOtherFailureTypes = new SparseArray<>();
      }
      List<String> otherTags = new ArrayList<>();
      for (int i = BIKE_GROUP_COUNT; i < mAllFailureList.size(); i++) {
        FeedbackCategorie.Item fcc = mAllFailureList.get(i);
        if (fcc == null) continue;
        otherTags.add("      " + fcc.name);
        // Keyed by absolute index i, not by tag position, which is why the click handler adds
        // BIKE_GROUP_COUNT.
        mMapOtherFailureTypes.put(i, new FailureType(fcc, false));
      }
      mTCLTags.setTags(otherTags);
      mTCLTags.setOnTagClickListener(new TagView.OnTagClickListener() {
        // Reads the old selection before flipping it, colours the text white when selected and
        // black otherwise, and copies the new state into the FailureType. For example, tag
        // position 2 updates the entry for mAllFailureList index 18.
        @Override public void onTagClick(int position, String text) {
          if (position >= 0) {
            TagView tagView = mTCLTags.getTagView(position);
            if (tagView != null) {
              boolean select = tagView.isSelected();
              mTCLTags.getTagView(position).setSelected(!select);
              tagView.setTagTextColor((tagView.isSelected()) ? Color.WHITE : Color.BLACK);
              int pos = position + BIKE_GROUP_COUNT;
              FailureType ft = mMapOtherFailureTypes.get(pos);
              if (ft != null) {
                ft.selected = select ? false : true;
              }
            }
          }
        }

        // Long presses and cross clicks on tags are ignored.
        @Override public void onTagLongClick(int position, String text) {
        }

        @Override public void onTagCrossClick(int position) {
        }
      });
    }
  }

  /**
   * Once a bike code is known, from the intent, restored state or a scan, the scan prompt is
   * swapped for the code display. This also runs after onActivityResult, so the displayed code
   * matches mBikeCode.
   */
  @Override protected void onResume() {
    super.onResume();
    if(!TextUtils.isEmpty(mBikeCode)){
      showReScanView();
      tvRescan.setVisibility(canShowReScan ? View.VISIBLE : View.INVISIBLE);
      tvCode.setText(mBikeCode);
    }
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes the @State fields through ReportFailureActivity$$Icepick so onCreate can restore
    // them.
    Icepick.saveInstanceState(this, outState);
  }

  /**
   * Holds the same list object as mBikeFailureTypes, so toggles made here are what
   * onClickBtnBottom reads.
   */
  class FailureTypeAdapter extends BaseAdapter {
    private List<FailureType> mFailureTypes;

    public FailureTypeAdapter(List<FailureType> types) {
      mFailureTypes = types;
    }

    @Override public int getCount() {
      // A null or empty list reports zero cells instead of failing.
      return ListUtil.isEmpty(mFailureTypes) ? 0 : mFailureTypes.size();
    }

    @Override public Object getItem(int position) {
      return ListUtil.isEmpty(mFailureTypes) ? null : mFailureTypes.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses recycled cells through the ViewHolder. On each bind, the selected state is reapplied
     * from the model and the click listener is replaced, because a recycled cell may now show a
     * different FailureType. Items with an empty name are drawn invisible so they leave a blank
     * cell.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(ReportFailureActivity.this).inflate(R.layout.item_failure_type, null);
        holder = new ViewHolder();
        holder.tvType = (TextView) convertView.findViewById(R.id.tvFailureType);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final FailureType type = (FailureType) getItem(position);
      if (type == null || type.fcc == null) {
        // 此处不应该为空
        return convertView;
      }
      if (TextUtils.isEmpty(type.fcc.name)) {
        holder.tvType.setVisibility(View.INVISIBLE);
      } else {
        holder.tvType.setVisibility(View.VISIBLE);
        holder.tvType.setText(type.fcc.name);
        holder.tvType.setSelected(type.selected);
        // Flips the view and the model together so what is shown matches what will be submitted.
        holder.tvType.setOnClickListener(v -> {
          holder.tvType.setSelected(!holder.tvType.isSelected());
          type.selected = !type.selected;
        });
      }
      return convertView;
    }

    class ViewHolder {
      TextView tvType;
    }
  }

  /**
   * Pairs a category with its selected flag; the grid and the tag listener change the flag in
   * place.
   */
  class FailureType {
    public FeedbackCategorie.Item fcc;
    public boolean selected;

    public FailureType(FeedbackCategorie.Item fcc, boolean selected) {
      this.fcc = fcc;
      this.selected = selected;
    }
  }

  /**
   * Fetches categories of kind Failure. A response with data builds the grid; a null response or
   * null data disables submit. Service errors show their message, and other errors dismiss the
   * loading dialog; both disable submit.
   */
  private void requestGetFeedbackCategories() {
    FeedbackCategory category = FeedbackCategory.newInstance(FeedbackCategoryKind.Failure);
    ApiClient.getFeedbackCategories(toString(), category)
        .subscribe(new Action1<FeedbackCategorieResponse>() {
          @Override public void call(FeedbackCategorieResponse feedbackCategorie) {
            if (feedbackCategorie == null) {
              enableCommitButton(false);
              return;
            }
            if (feedbackCategorie.data == null) {
              enableCommitButton(false);
            } else {
              processResponse(feedbackCategorie);
              initFailureType();
            }
          }
        }, new ErrorCodeAction(this) {
          @Override public void callService(ServiceThrowable throwable, boolean notSupport) {
            ToastUtil.showToast(throwable.getMessage());
            enableCommitButton(false);
          }

          @Override public void call(Throwable throwable) {
            super.call(throwable);
            dismisLoading();
            enableCommitButton(false);
          }
        });
  }

  /**
   * Every call in this class passes false; nothing shown here enables the button again.
   */
  private void enableCommitButton(boolean enable) {
    btnBottom.setEnabled(enable);
  }

  /**
   * Errors are turned into an empty completion upstream, so a failed request normally ends in
   * onCompleted, which hides the extra-info text unless a tip arrived. The request runs on a new
   * thread and the result is handled on the main thread.
   */
  private void requestMessageInFaultReport() {
    AdGroup adGroup = AdGroup.newInstance("CouponRelatedMessageGroup");
    ApiClient.requestGetAdGroupsObservable(adGroup)
        .onErrorResumeNext(throwable -> Observable.empty())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<AdGroupsResponse>() {
          @Override
          public void onCompleted() {
            if (TextUtils.isEmpty(mTip)) {
              tvExtraInfo.setVisibility(View.GONE);
            }
          }

          @Override
          public void onError(Throwable e) {
            if (TextUtils.isEmpty(mTip)) {
              tvExtraInfo.setVisibility(View.GONE);
            }
            DebugLog.w(e.getMessage());
          }

          @Override
          public void onNext(AdGroupsResponse adGroupsResponse) {
            AdGroupsResponse.Data data = adGroupsResponse.data;
            if (data != null && data.items != null) {
              for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                // Uses only the first group whose adPosition equals "MessgeInFaultReport"; any
                // later matches are skipped.
                if ("MessgeInFaultReport".equals(adGroup.adPosition)) {
                  processMessageInFaultReport(adGroup);
                  break;
                }
              }
            }
          }
        });
  }

  /**
   * The first ad's data.title becomes mTip before onCompleted checks it, so the text stays visible
   * once a title has been found.
   */
  private void processMessageInFaultReport(AdGroupsResponse.Data.AdGroup adGroup) {
    DebugLog.i("processMessageInFaultReport");
    ArrayList<Ads> adsList = adGroup.ads;
    if (ListUtil.isEmpty(adsList)) {
      DebugLog.i("ads list is empty");
      return;
    }
    Ads ads = (Ads) ListUtil.getFirst(adsList);
    if (ads == null) {
      DebugLog.i("ads is null");
      return;
    }
    String tip = mTip = ads.data.title;
    runOnUiThread(() -> tvExtraInfo.setText(tip));
  }

  @OnClick({ R.id.img_scan, R.id.tv_re_scancode }) public void onClickScan() {
    Intent intent = new Intent(this, GetBikeCodeActivity.class);
    // Purpose 0 is passed to the scanner; the code comes back in the "bike_code" extra.
    intent.putExtra("bike_code_purpose", 0);
    startActivityForResult(intent, REQUEST_CODE_SCAN);
  }

  /**
   * Results that are not RESULT_OK are ignored. A photo is compressed on an io thread, then on the
   * main thread imagePath is pointed at the compressed file, the thumbnail is added and the upload
   * starts. Success records the URL in imageUrl and in urlPathMap under the compressed path, the
   * same path passed to addFile. Failure removes that thumbnail. A scan result stores and shows
   * the new bike code.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK) {
      BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
            @Override public Observable<UploadFileResponse> call(String path) {
              imagePath = new File(path);
              pickPictureLayout.addFile(path);
              DebugLog.v("压缩后的照片路径: " + mTakePhotoPath);
              UploadImageRequest request = new UploadImageRequest();
              List<File> files = new ArrayList<File>();
              files.add(imagePath);
              showLoadingDialog(getContext());
              return ApiClient.requestUploadImage(request, files);
            }
          })
          .subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Action1<UploadFileResponse>() {
            @Override public void call(UploadFileResponse response) {
              imageUrl.add(response.data.url);
              urlPathMap.put(imagePath.getPath(), response.data.url);
              dismisLoading();
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
              pickPictureLayout.removeUrl(imagePath.getPath());
              ToastUtil.showToast(throwable.getMessage());
              dismisLoading();
            }
          });
    }else if(requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK){
      mBikeCode = data.getStringExtra("bike_code");
      tvCode.setText(mBikeCode);
      showReScanView();
    }
  }

  /**
   * Switches only while the scan prompt is showing, so repeated calls from onResume and
   * onActivityResult never flip back; it also raises the area to 140 dp.
   */
  private void showReScanView() {
    if (scanViewSwitcher.getCurrentView() == tvScan) {
      scanViewSwitcher.showNext();
      // 提高扫码区的高度
      ViewGroup.LayoutParams lp = scanViewSwitcher.getLayoutParams();
      lp.height = DimenUtil.dpToPx(getContext(),
          140.0F);
      scanViewSwitcher.setLayoutParams(lp);
    }
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * A bike code is checked first. Each selected FailureType, from the grid and then the tags,
   * becomes one item sharing the same description, imageUrl list and bike code; for example, two
   * grid cells and one tag give three items with identical photo URLs. With nothing selected, a
   * dialog asks for a type instead.
   */
  @OnClick(R.id.btn_bottom)
  public void onClickBtnBottom(View view) {
    String description = "";
    if (etLabel.getText() != null) {
      description = etLabel.getText().toString();
    }

    if (TextUtils.isEmpty(mBikeCode)) {
      DialogUtil.showDialogOk(getContext(), getString(R.string.please_input_bikecode),
          getString(R.string.P0_4_D2_3), false, null);
      return;
    }

    List<FeedBackRequestItem> requestModels = new ArrayList<>();
    if (!ListUtil.isEmpty(mBikeFailureTypes)) {
      for (FailureType ft : mBikeFailureTypes) {
        if (ft == null || ft.fcc == null) continue;
        if (!ft.selected) continue;

        FeedBackRequestItem item = new FeedBackRequestItem();
        item.categoryItemId = ft.fcc.id;
        item.description = description;
        // The same imageUrl list object is assigned to every item, not a copy.
        item.photoUrls = imageUrl;
        item.bikeCode = mBikeCode;
        requestModels.add(item);
      }
    }
    if (mMapOtherFailureTypes != null) {
      for (int i = 0; i < mMapOtherFailureTypes.size(); i++) {
        FailureType ft = mMapOtherFailureTypes.valueAt(i);
        if (ft == null || ft.fcc == null) continue;
        if (!ft.selected) continue;

        FeedBackRequestItem item = new FeedBackRequestItem();
        item.categoryItemId = ft.fcc.id;
        item.description = description;
        item.photoUrls = imageUrl;
        item.bikeCode = mBikeCode;
        requestModels.add(item);
      }
    }

    if (ListUtil.isEmpty(requestModels)) {
      DialogUtil.showDialogOk(getContext(),
          getString(R.string.report_failure_choose_type_title),
          getString(R.string.P0_4_D2_3), false, null);
    } else {
      requestPostFeedback(requestModels);
    }
  }

  /**
   * The configured phone number, or an empty string, is only inserted into the dialog title; the
   * confirm button calls Util.callServiceTel, which is not passed the number.
   */
  @OnClick(R.id.customer_service)
  public void onClickPhone() {
    String tel = "";
    if (AppSettings.getInstance().getAppSettings() != null &&
        !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().tel)) {
      tel = AppSettings.getInstance().getAppSettings().tel;
    }
    Spanned title = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_D2_1, tel);
    DialogUtil.showDialogOkCancel(getContext(), title,
        getString(R.string.P1_0_D2_2), getString(R.string.call), v -> Util.callServiceTel(getContext()));
  }

  /**
   * Shows loading and sends every item in one request. On success it closes the screen and shows
   * the server's message; on error it dismisses loading and then runs the default error handling.
   */
  private void requestPostFeedback(List<FeedbakRequest.FeedBackRequestItem> requestModels){
    showLoadingDialog(getContext());
    FeedbakRequest request = FeedbakRequest.instance(
        requestModels.toArray(new FeedBackRequestItem[requestModels.size()]));

    ApiClient.feedback(getContext().toString(), request).subscribe(new Action1<ResponseModel>() {
      @Override public void call(ResponseModel responseModel) {
        dismisLoading();
        finish();
        ToastUtil.showToast(responseModel.message);
      }
    }, new ErrorCodeAction(getContext()) {
      @Override public void call(Throwable throwable) {
        dismisLoading();
        super.call(throwable);
      }
    });
  }
}
