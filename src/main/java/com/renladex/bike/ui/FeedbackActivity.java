/*
 * Lets a rider report a fault or billing problem for a bike, given a bike code, a category kind
 * and a category code passed in the launching intent. On create it fetches the failure feedback
 * categories, takes the class whose kind matches the category id and keeps its items whose code
 * matches the category code. For the cannot-lock and cannot-unlock codes the first item's id is
 * preset as the reason; otherwise all items become radio buttons. The chosen item id lives in the
 * radio group's tag, and pressing report checks for a current order, confirms in a dialog, then
 * sends bike code, item id and text to the server.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbakRequest;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FeedbackActivity extends BaseUiActivity {

  /**
   * Intent extra keys written by launchForm and read back in onCreate.
   */
  private static final String CATEGORYID = "CATEGORYID";
  private static final String BIKECODE = "BIKECODE";
  private static final String CATECODE = "CATECODE";

  /**
   * Category codes compared against the CATECODE extra to pick texts, layout, dialog wording and
   * how the reason is chosen.
   */
  public static final String REPORTCODECHARGINGRERROR = "BillingError";
  public static final String REPORTCODECANNOTUNLOCK = "CanNotUnLock";
  public static final String REPORTCODECANNOTLOCK = "CanNotLock";
  public static final String CATEGORYID_FAILURE = "Failure";

  /**
   * Character limit for the description, enforced by the LengthFilter in onCreate and shown as a
   * remaining count, e.g. 25 typed characters shows 115/140.
   */
  private final int maxText = 140;

  @BindView(R.id.rg_report_reason) RadioGroup rg_report_reason;
  @BindView(R.id.et_lable) EditText etLable;
  @BindView(R.id.btn_report) Button btnReport;
  @BindView(R.id.tv_character) TextView tvCharacter;
  @BindView(R.id.tv_bikecode) TextView tvBikeCode;
  @BindView(R.id.tv_explain) TextView tvexplain;
  @BindView(R.id.tv_break) TextView tvBreakTitle;
  @BindView(R.id.tv_custom_service_tel) TextView tvCustomServiceTel;

  /**
   * Read from the intent extras in onCreate before initView and the category request, both of
   * which compare against them.
   */
  private String categoryCode;
  private String categoryId;
  private String bikeCode;

  public FeedbackActivity() {

  }

  /**
   * Starts the screen with the bike code, the category kind (matched against each category class's
   * kind) and the category code (matched against each item's code).
   */
  public static void launchForm(Context from, String bikeCode, String categoryId, String cateCode) {
    Intent intent = new Intent(from, FeedbackActivity.class);
    intent.putExtra(CATEGORYID, categoryId);
    intent.putExtra(BIKECODE, bikeCode);
    intent.putExtra(CATECODE, cateCode);
    from.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_upload_break);
    ButterKnife.bind(this, this);

    etLable.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxText) });

    categoryId = getIntent().getStringExtra(CATEGORYID);
    bikeCode = getIntent().getStringExtra(BIKECODE);
    categoryCode = getIntent().getStringExtra(CATECODE);

    // initView compares categoryCode and shows bikeCode, so the extras must be read before it.
    initView();

    showLoadingDialog(this);
    ApiClient.getFeedbackCategories(this.toString(),
        FeedbackCategory.newInstance(FeedbackCategoryKind.Failure))
        .map(new Func1<FeedbackCategorieResponse, List<FeedbackCategorie.Item>>() {
          @Override public List<FeedbackCategorie.Item> call(FeedbackCategorieResponse response) {

            // Takes the first category class whose kind equals the categoryId extra; if none
            // matches, null flows on and the subscriber closes the screen.
            for (FeedbackCategorie.FeedbackCategoryClass feedbackCategoryClass : response.data.items) {
              if (categoryId.equals(feedbackCategoryClass.kind)) {
                return feedbackCategoryClass.items;
              }
            }

            return null;
          }
        })
        .map(new Func1<List<FeedbackCategorie.Item>, List<FeedbackCategorie.Item>>() {
          @Override public List<FeedbackCategorie.Item> call(
              List<FeedbackCategorie.Item> items) {

            // Passing null rather than an empty list lets the subscriber tell a missing class
            // apart from a class with no matching items.
            if (items == null) return null;

            List<FeedbackCategorie.Item> tempItems = new ArrayList<FeedbackCategorie.Item>();

            // Keeps only items whose code equals the category code, e.g. with categoryCode
            // CanNotLock only items coded CanNotLock remain, in their original order.
            for (FeedbackCategorie.Item item : items) {
              if (categoryCode.equals(item.code)) {
                tempItems.add(item);
              }
            }

            return tempItems;
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<FeedbackCategorie.Item>>() {
          // Runs on the main thread because of observeOn, since it touches views. An empty list
          // leaves nothing to pick and only hides the loading dialog.
          @Override public void call(List<FeedbackCategorie.Item> items) {
            if (items != null) {
              initSmallTime(items);
              dismisLoading();
            } else {
              finish();
            }
          }
        }, new Action1<Throwable>() {
          // On a load failure the dialog closes and the activity finishes, since no reason tag
          // can be set.
          @Override public void call(Throwable throwable) {
            throwable.printStackTrace();
            dismisLoading();
            finish();
          }
        });

    // Opens the refund rules article screen.
    RxView.clicks(findViewById(R.id.refund_rules)).subscribe(aVoid -> {
      SDKArticleActivity.launchFrom(getContext(), getString(R.string.gongbai_refund_rules),
          SDKArticleFragment.ArticleCode.RefundRules);
    });

    // Each text change refreshes the remaining count and re-evaluates the button: enabled when a
    // radio button is checked (ids start at 1000, so any checked id is positive, while none gives
    // -1) or when the group has no buttons, as in the two lock cases where the reason is preset.
    RxTextView.textChanges(etLable).subscribe(charSequence -> {
      tvCharacter.setText(
          (maxText - etLable.getText().length()) + ("/" + String.valueOf(maxText)));
      btnReport.setEnabled(
          rg_report_reason.getCheckedRadioButtonId() > 0 || rg_report_reason.getChildCount() <= 0);
    });

    RxView.clicks(btnReport).subscribe(aVoid -> {
      checkOrderHasComplete();//判断账单是否出来
    });
  }

  /**
   * Adds one radio button per item to the reason group, with id 1000 + i, the item's id as tag and
   * its name as text. Checking a button copies its item id into the group's tag, which feedBack
   * later sends, and enables the report button.
   */
  public void addCates(List<FeedbackCategorie.Item> items) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    int i = 0;
    for (final FeedbackCategorie.Item item : items) {
      // Inflating with the group as root attaches the new button to it, so it is fetched back by
      // position i; this assumes the group started empty.
      inflater.inflate(R.layout.item_break_report, rg_report_reason);
      RadioButton b = (RadioButton) rg_report_reason.getChildAt(i);
      b.setId(1000 + i);
      b.setTag(item.id);
      b.setText(item.name);
      final String id = item.id;
      RxCompoundButton.checkedChanges(b).subscribe(new Action1<Boolean>() {
        @Override public void call(Boolean aBoolean) {
          if (aBoolean) {
            rg_report_reason.setTag(id);
            btnReport.setEnabled(true);
          }
        }
      });
      // Only the first button added is checked by default; its listener is already subscribed, so
      // checking it also sets the group's tag.
      if (rg_report_reason.getChildCount() == 1) {
        b.setChecked(true);
      }
      i++;
    }
  }

  /**
   * For the cannot-unlock and cannot-lock codes the first item's id becomes the reason tag with no
   * choices shown, since initView hides the group; any other code lists all items. A null or empty
   * list changes nothing.
   */
  private void initSmallTime(List<FeedbackCategorie.Item> items) {
    if (items != null && items.size() > 0) {
      if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {//待开锁选项
        rg_report_reason.setTag(items.get(0).id);
      } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {//已开锁选项
        rg_report_reason.setTag(items.get(0).id);
      } else {
        addCates(items);
      }
    }
  }

  /**
   * Fills the bike code and customer service text and chooses the layout by category code.
   */
  private void initView() {
    tvBikeCode.setText(bikeCode);
    tvCustomServiceTel.setText(Html.fromHtml(getString(R.string.P2_2_3_S1_1)));
    SpanableUtil.addHrefClickCustomTel(this, tvCustomServiceTel,
        getResources().getColor(R.color.purple_4));

    // Default title, replaced below for the two lock codes.
    navigationBar.setTitleText(R.string.feedback_recharge);

    // Only these three codes set an explanation; any other code leaves tvexplain as inflated.
    if (categoryCode.equals(REPORTCODECHARGINGRERROR)) {
      tvexplain.setText("提交申报后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    } else if (categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    } else if (categoryCode.equals(REPORTCODECANNOTLOCK)) {
      tvexplain.setText("上报该故障后，系统将立即终止本车的计费，您的押金将被暂时冻结，请联系客服解冻押金并进行车费退款。");
    }

    // For the two lock codes the title's parent row is shown, the reason group hidden and the
    // title and button texts replaced; other codes hide that row and show the group.
    if (categoryCode.equals(FeedbackActivity.REPORTCODECANNOTUNLOCK)) {
      tvBreakTitle.setText(R.string.P1_11_S2_1);
      ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
      rg_report_reason.setVisibility(View.GONE);
      navigationBar.setTitleText(R.string.P1_0_4_S1_7);
      btnReport.setText(R.string.P1_11_S1_3);
    } else if (categoryCode.equals(FeedbackActivity.REPORTCODECANNOTLOCK)) {
      tvBreakTitle.setText(R.string.P1_11_S1_1);
      ((View) tvBreakTitle.getParent()).setVisibility(View.VISIBLE);
      rg_report_reason.setVisibility(View.GONE);
      btnReport.setText(R.string.P1_11_S1_3);
      navigationBar.setTitleText(R.string.P1_0_4_S1_7);
    } else {
      ((View) tvBreakTitle.getParent()).setVisibility(View.GONE);
      rg_report_reason.setVisibility(View.VISIBLE);
    }
  }

  /**
   * With no current order in BikeManager, shows a dialog whose button closes this screen;
   * otherwise continues to the confirmation in feedBack.
   */
  private void checkOrderHasComplete() {
    if (BikeManager.getInstance().getCurOrder() == null) {
      DialogUtil.showDialogOk(getContext(),
          getString(R.string.bike_finished_cannot_report_tipoff),
          getResources().getString(R.string.P2_10_1_S1_4), false, new View.OnClickListener() {
            @Override public void onClick(View v) {
              FeedbackActivity.this.finish();
            }
          });
    } else {
      feedBack();
    }
  }

  /**
   * Picks the dialog title and confirm text for lock faults or other reports, then on confirm
   * builds the request from the bike code, the reason tag and the description and submits it.
   * Success shows the server's message and closes the screen.
   */
  public void feedBack() {
    String title, confirmText;
    if (categoryCode.equals(REPORTCODECANNOTLOCK)
        || categoryCode.equals(REPORTCODECANNOTUNLOCK)) {
      title = getString(R.string.P1_11_D1_1);
      confirmText = getString(R.string.P1_11_D1_3);
    } else {
      title = getString(R.string.feedback_tip1);
      confirmText = getString(R.string.confirm_report);
    }
    DialogUtil.showDialogOkCancel(getContext(), title,
        getResources().getString(R.string.P1_0_D2_2), confirmText, true, null,
        new View.OnClickListener() {
          @Override public void onClick(View view) {
            FeedbakRequest.FeedBackRequestItem feedBackRequest =
                new FeedbakRequest.FeedBackRequestItem();
            feedBackRequest.bikeCode = bikeCode;
            // The tag holds the chosen item id, set by initSmallTime or by a checked radio button;
            // it is null if neither ran.
            feedBackRequest.categoryItemId = (String) rg_report_reason.getTag();
            feedBackRequest.description = etLable.getText().toString();

            showLoadingDialog(getContext());

            ApiClient.feedback(this, FeedbakRequest.instance(feedBackRequest))
                .subscribe(new Action1<ResponseModel>() {
                  @Override public void call(ResponseModel model) {
                    ToastUtil.showToast(model.message);
                    dismisLoading();
                    finish();
                  }
                }, new ErrorCodeAction(FeedbackActivity.this) {
                  @Override public void call(Throwable throwable) {
                    dismisLoading();
                    if (throwable instanceof ServiceThrowable) {
                      ServiceThrowable serviceThrowable = (ServiceThrowable) throwable;
                      // Code 464 shows the server's message with a button that opens MainActivity.
                      if (serviceThrowable.getCode() == 464) {
                        DialogUtil.showDialogOk(FeedbackActivity.this, throwable.getMessage(),
                            getString(R.string.P1_10_D1_2), false, new View.OnClickListener() {
                              @Override public void onClick(View v) {
                                MainActivity.launchFrom(getContext());
                              }
                            });
                      } else if (serviceThrowable.getCode() == 493) {
                        // Code 493 opens BikeFinishActivity for the current order's id.
                        BikeFinishActivity.launchForm(getContext(),
                            "" + BikeManager.getInstance().getCurOrder().id);
                      }
                    } else {
                      super.call(throwable);
                    }
                  }
                });
          }
        });
  }
}
