/*
 * Runs a dialog, shown while a free-use limit counts down, that lets the user report bike
 * failures. On creation it fetches the FailureFree feedback categories and flattens every
 * category's items into one list. Each item is wrapped with a selection flag and shown in a
 * two-column grid. If the request fails or returns nothing, the ViewSwitcher shows the error tip
 * (child 1); tapping the tip shows the grid again and repeats the request. The report button stays
 * disabled until something is selected. Tapping it collects the selected items, tagged with the
 * current bike's code, dismisses the dialog and passes them to the listener. The caller pushes
 * countdown seconds in through onTick.
 */
package com.renladex.bike.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class FreeLimitDialog extends Dialog {

  private static final int GRID_NUM_COLUMNS = 2;

  private ImageView mIVClose;
  private TextView mTVCountDown;
  private ExpandableHeightGridView mGVFailure;
  private TextView mTVReport;

  private ViewSwitcher mVSFailure;
  private TextView mTVEmptyTip;

  private FrameLayout mFLFailure;

  private FreeFailureTypeAdapter mAdapter;

  /**
   * Receives the report items after the dialog has already been dismissed.
   */
  private OnReportFailureListener mListener;
  /**
   * Failure items of all categories in one list
   */
  private List<FeedbackCategorie.Item> mAllFailureList;
  /**
   * Wrappers carrying the selection state; the adapter holds this same list object, so toggles
   * made in the grid are what onClickReport reads.
   */
  private List<FreeFailureType> mFailureTypes;

  private static FreeLimitDialog newInstance(Context context) {
    FreeLimitDialog dialog = new FreeLimitDialog(context);
    return dialog;
  }

  /**
   * Creates the dialog and shows it at once, which triggers onCreate and the first category
   * request.
   */
  public static FreeLimitDialog show(Context context) {
    FreeLimitDialog dialog = newInstance(context);
    dialog.show();
    return dialog;
  }

  public FreeLimitDialog(Context context) {
    this(context, R.style.LLLoginSDK_dialog);
  }

  public FreeLimitDialog(Context context, int themeResId) {
    super(context, themeResId);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_free_limit);

    mIVClose = (ImageView) findViewById(R.id.ivClose);
    mTVCountDown = (TextView) findViewById(R.id.tvCountDown);
    mFLFailure = (FrameLayout) findViewById(R.id.flFailure);
    mGVFailure = (ExpandableHeightGridView) findViewById(R.id.gvFailure);
    mTVReport = (TextView) findViewById(R.id.tvReport);
    mVSFailure = (ViewSwitcher) findViewById(R.id.vsFailure);
    mTVEmptyTip = (TextView) findViewById(R.id.tvErrorTip);

    mIVClose.setOnClickListener(view -> dismiss());
    mTVReport.setOnClickListener(view -> onClickReport());
    // Stays disabled until checkHasSelected sees a selected item.
    mTVReport.setEnabled(false);
    // The error tip doubles as a retry button: it switches back to the grid view and requests the
    // categories again.
    mTVEmptyTip.setOnClickListener(view -> {
      mVSFailure.setDisplayedChild(0);
      requestGetFeedbackCategories();
    });

    requestGetFeedbackCategories();
  }

  public void setReportListener(OnReportFailureListener l) {
    mListener = l;
  }

  private void onClickReport() {
    List<FeedbakRequest.FeedBackRequestItem> requestModels = new ArrayList<>();
    // Falls back to an empty code when no current bike is set.
    String bikeCode = "";
    if (BikeManager.getInstance().getCurBike() != null) {
      bikeCode = BikeManager.getInstance().getCurBike().code;
    }
    // Only selected wrappers with a non-null item become request items, each carrying the same
    // bike code.
    if (!ListUtil.isEmpty(mFailureTypes)) {
      for (FreeFailureType ft : mFailureTypes) {
        if (ft != null && ft.fcc != null && ft.selected) {
          FeedbakRequest.FeedBackRequestItem item = new FeedbakRequest.FeedBackRequestItem();
          item.categoryItemId = ft.fcc.id;
          item.bikeCode = bikeCode;
          requestModels.add(item);
        }
      }
    }
    dismiss();
    if (mListener != null) {
      mListener.onReport(requestModels);
    }
  }

  private void requestGetFeedbackCategories() {
    ApiClient.getFeedbackCategories(getContext(),
        FeedbackCategory.newInstance(FeedbackCategoryKind.FailureFree))
        .subscribe(new Action1<FeedbackCategorieResponse>() {
          @Override public void call(FeedbackCategorieResponse feedbackCategorieResponse) {
            processResponse(feedbackCategorieResponse);
            initFailureType();
          }
        }, new ErrorCodeAction(getContext()) {
          // Service errors show the error view and toast the server's message.
          @Override public void callService(ServiceThrowable throwable, boolean dispose) {
            mVSFailure.setDisplayedChild(1);
            ToastUtil.showToast(throwable.getMessage());
          }

          // Other throwables show the error view, then the base ErrorCodeAction handles them.
          @Override public void call(Throwable throwable) {
            mVSFailure.setDisplayedChild(1);
            super.call(throwable);
          }
        });
  }

  /**
   * A null response, null data or an empty category list each lead to the error view. Otherwise
   * the items of every non-null category are appended in order; for example, categories with 3 and
   * 4 items give a flat list of 7.
   */
  private void processResponse(FeedbackCategorieResponse response) {
    if (response == null) {
      mVSFailure.setDisplayedChild(1);
    } else if (response.data == null) {
      mVSFailure.setDisplayedChild(1);
    } else if (ListUtil.isEmpty(response.data.items)) {
      mVSFailure.setDisplayedChild(1);
    } else {
      if (mAllFailureList == null) {
        mAllFailureList = new ArrayList<>();
      }
      for (FeedbackCategorie.FeedbackCategoryClass fcc : response.data.items) {
        if (fcc != null) {
          if (!ListUtil.isEmpty(fcc.items)) {
            mAllFailureList.addAll(fcc.items);
          }
        }
      }
    }
  }

  /**
   * Example: 7 items in 2 columns fill 4 rows, which is more than 6, so the container is fixed at
   * 230dp. With 6 items (3 rows) the container keeps its layout height.
   */
  private void initFailureType() {
    if (ListUtil.isEmpty(mAllFailureList)) {
      mVSFailure.setDisplayedChild(1);
    } else {
      if (mFailureTypes == null) {
        mFailureTypes = new ArrayList<>();
      }
      for (FeedbackCategorie.Item item : mAllFailureList) {
        mFailureTypes.add(new FreeFailureType(item, false));
      }
      mAdapter = new FreeFailureTypeAdapter(mFailureTypes);
      mGVFailure.setNumColumns(GRID_NUM_COLUMNS);
      mGVFailure.setAdapter(mAdapter);

      if (mAllFailureList.size() > 6) {
        DebugLog.i("reset height for grid view");
        ViewGroup.LayoutParams lp = mFLFailure.getLayoutParams();
        lp.height = DimenUtil.dpToPx(getContext(), 230);
        mFLFailure.setLayoutParams(lp);
      }
    }
  }

  /**
   * Formats the seconds value with the countdown string resource; called by the owner on each
   * tick.
   */
  public void onTick(int seconds) {
    mTVCountDown.setText(
        getContext().getString(R.string.home_top_single_using_countdown_unit, seconds));
  }

  /**
   * Turning an item on always enables the button without a scan. Turning one off scans the
   * wrappers and enables the button only if any other item is still selected.
   */
  private void checkHasSelected(boolean selected) {
    if (selected) {
      mTVReport.setEnabled(selected);
      return;
    }
    if (ListUtil.isEmpty(mFailureTypes)) return;

    boolean hasSelected = false;
    for (FreeFailureType type : mFailureTypes) {
      if (type.selected) {
        hasSelected = true;
        break;
      }
    }
    mTVReport.setEnabled(hasSelected);
  }

  class FreeFailureTypeAdapter extends BaseAdapter {

    private List<FreeFailureType> mFreeFailureTypes;

    public FreeFailureTypeAdapter(List<FreeFailureType> types) {
      mFreeFailureTypes = types;
    }

    @Override public int getCount() {
      return ListUtil.isEmpty(mFreeFailureTypes) ? 0 : mFreeFailureTypes.size();
    }

    @Override public Object getItem(int position) {
      return ListUtil.isEmpty(mFreeFailureTypes) ? null : mFreeFailureTypes.get(position);
    }

    @Override public long getItemId(final int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView =
            LayoutInflater.from(getContext()).inflate(R.layout.item_free_failure_type, null);
        holder = new ViewHolder();
        holder.tvType = (TextView) convertView.findViewById(R.id.tvFreeFailureType);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // The click listener is set again on every bind, so a recycled view toggles the item now at
      // this position and not an earlier one.
      FreeFailureType type = (FreeFailureType) getItem(position);
      if (type != null && type.fcc != null) {
        holder.tvType.setText(type.fcc.name);
        holder.tvType.setSelected(type.selected);
        holder.tvType.setOnClickListener(view -> {
          // Flips the view state and the model flag together, so the highlight and the reported
          // selection stay in step.
          holder.tvType.setSelected(!holder.tvType.isSelected());
          type.selected = !type.selected;
          checkHasSelected(type.selected);
        });
      }
      return convertView;
    }

    class ViewHolder {
      TextView tvType;
    }
  }

  public interface OnReportFailureListener {
    void onReport(List<FeedbakRequest.FeedBackRequestItem> items);
  }

  /**
   * Pairs a failure item with whether the user has ticked it in the grid.
   */
  class FreeFailureType {
    public FeedbackCategorie.Item fcc;
    public boolean selected;

    public FreeFailureType(FeedbackCategorie.Item fcc, boolean selected) {
      this.fcc = fcc;
      this.selected = selected;
    }
  }
}
