/*
 * Obtains a bike code from the user, either by scanning or by typed input. It then either returns
 * the bike to the caller or, for unlock purposes, places an order and opens the unlock screen.
 * onCreate reads the purpose and skip-scan flags from the launching intent and shows the first
 * fragment, and the fragments report back through the FragmentCommunicateListener callbacks. Both
 * callbacks route by mPurpose in the same way, and the order path chains orderABikeObservable,
 * which can show a loading dialog, into goUnlockActivity on completion.
 */
package com.renladex.bike.ui.unlock;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.home.BikeManager;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class GetBikeCodeActivity extends BaseActivity implements FragmentCommunicateListener {
  public static final String INTENT_KEY_BIKE_CODE_PURPOSE = "bike_code_purpose";
  public static final String INTENT_KEY_SKIP_SCAN = "skip_scan";

  public static final int BIKE_CODE_PURPOSE_NONE = 0;
  public static final int BIKE_CODE_PURPOSE_UNLOCK_QR = 1;
  public static final int BIKE_CODE_PURPOSE_UNLOCK_BT = 2;
  /**
   * Neither switch below handles CHARGE, so it falls to the default branch just as NONE does.
   */
  @Deprecated public static final int BIKE_CODE_PURPOSE_CHARGE = 3;

  @Retention(RetentionPolicy.SOURCE)
  public @interface BikeCodePurpose {
  }

  /**
   * Read once in onCreate and defaults to NONE, which makes both callbacks return the bike as the
   * activity result.
   */
  private int mPurpose;

  private boolean mSkipScan;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mPurpose = getIntent().getIntExtra(INTENT_KEY_BIKE_CODE_PURPOSE, BIKE_CODE_PURPOSE_NONE);
    mSkipScan = getIntent().getBooleanExtra(INTENT_KEY_SKIP_SCAN, false);
    // Fragments are added only on first creation. After recreation the fragment manager restores
    // the existing one, and adding another here would stack a duplicate.
    if (savedInstanceState == null) {
      if (mSkipScan) {
        showFullscreenFragment(InputBikeCodeFragment.newInstance(mPurpose),
            "InputBikeCodeFragment");
      } else {
        showFullscreenFragment(FullScannerFragment.newInstance(mPurpose), "FullScannerFragment");
      }
    }
  }

  @Override public void showInputBikeCodeFragment() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    // Replaces the scanner and adds the change to the back stack, so Back returns to the scanner.
    // commitAllowingStateLoss lets this run even after state was saved, at the cost of losing the
    // transaction if the activity is restored.
    ft.replace(android.R.id.content,
        InputBikeCodeFragment.newInstance(mPurpose),
        "InputBikeCodeFragment");
    ft.addToBackStack(null);
    ft.commitAllowingStateLoss();
  }

  @Override public void onScanBikeCodeSuccess(@NonNull Bike bike) {
    // For example, purpose 1 or 2 starts the order-then-unlock chain, while 0, 3 or any other
    // value finishes with the bike as the result.
    switch (mPurpose) {
      case BIKE_CODE_PURPOSE_UNLOCK_BT:
      case BIKE_CODE_PURPOSE_UNLOCK_QR:
        orderBeforeUnlockIfNecessary(bike, bike.code);
        break;
      default:
        setResultAndFinish(bike);
        break;
    }
  }

  @Override public void onInputBikeCodeConfirmed(@NonNull Bike bike) {
    switch (mPurpose) {
      case BIKE_CODE_PURPOSE_UNLOCK_BT:
      case BIKE_CODE_PURPOSE_UNLOCK_QR:
        orderBeforeUnlockIfNecessary(bike, bike.code);
        break;
      default:
        setResultAndFinish(bike);
        break;
    }
  }

  private void orderBeforeUnlockIfNecessary(@Nullable final Bike bike, String bikeCode) {
    // Only completion opens the unlock screen. The empty onNext ignores the response, and an error
    // ends the chain after the loading dialog is dismissed, so a failed order never leads to
    // unlocking.
    orderABikeObservable(bike != null? bike.code : bikeCode)
        .subscribe(new Action1<PutAndPostOrderResponse>() {
          @Override public void call(PutAndPostOrderResponse putAndPostOrderResponse) {
          }
        }, new ErrorCodeAction(getContext()) {
          @Override public void call(Throwable throwable, boolean disposed) {
            super.call(throwable, disposed);
            GetBikeCodeActivity.this.dismisLoading();
            // A toast appears only for ServiceThrowable errors that are not marked disposed.
            if (!disposed && throwable instanceof ServiceThrowable) {
              ToastUtil.showToast(throwable.getMessage());
            }
          }
        }, new Action0() {
          @Override public void call() {
            goUnlockActivity(bike);
          }
        });
  }

  private Observable<PutAndPostOrderResponse> orderABikeObservable(String bikeCode) {
    String orderBillingCode = getIntent().getStringExtra("CREATEORDER");
    // Without a CREATEORDER billing code no order is placed: the empty observable completes at
    // once, so goUnlockActivity runs without any loading dialog.
    if (TextUtils.isEmpty(orderBillingCode)) {
      return Observable.empty();
    }

    Order order = new Order();
    order.bikeCode = bikeCode;
    // The order is sent with Pending status, the scanned bike code and the billing code taken from
    // the intent.
    order.status = OrderStatus.Pending;
    order.billingCode = orderBillingCode;

    // The dialog is shown when the observable is built, before anyone subscribes, and the error
    // handler above is what dismisses it.
    showLoadingDialog(getContext());
    return BikeManager.getInstance().modifyOrder(order);
  }

  private void goUnlockActivity(@NonNull Bike bike) {
    // Unlocking is refused only when all three conditions hold: there is no current order, the
    // current rental billing rules are not single-bike, and the bike's kind is 2.
    if (BikeManager.getInstance().getCurOrder() == null
        && !BikeManager.billingCodeIsSingleBike(BikeManager.getInstance().getCurRentalBillingRules().code)
        && bike.kind == 2) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("FullScannerFragment");
      // The scanner is stopped while the non-cancelable dialog is up. The dismiss listener
      // restarts it if the scanner fragment still exists, and the return keeps the unlock screen
      // from opening.
      if (fragment != null) ((FullScannerFragment) fragment).stopScanner();
      CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
          .setCancelable(false)
          .setMessage(R.string.unlock_bt_not_support_packege)
          .setOkButton(R.string.i_konw, new View.OnClickListener() {
            @Override public void onClick(View v) {

            }
          })
          .build();
      CommonDialog.show(getContext(), params).setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          Fragment fragment = getSupportFragmentManager().findFragmentByTag("FullScannerFragment");
          if (fragment != null) ((FullScannerFragment) fragment).setupScanner();
        }
      });
      return;
    }

    UnlockBikeActivity.launchFrom(getContext(), bike);
  }

  @Deprecated private void setResultAndFinish(String bikeCode) {
    Intent data = new Intent();
    data.putExtra("bike_code", bikeCode);
    setResult(RESULT_OK, data);
    finish();
  }

  private void setResultAndFinish(@NonNull Bike bike) {
    Intent data = new Intent();
    data.putExtra("bike_code", bike.code);
    // The caller gets the code under bike_code and the whole bike under parcelable_bike, with
    // RESULT_OK, and then the activity closes.
    data.putExtra("parcelable_bike", bike);
    setResult(RESULT_OK, data);
    finish();
  }
}
