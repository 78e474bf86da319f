/*
 * Runs the unlock screen for one bike. It reads the bike from the launching intent, picks a
 * Bluetooth or QR layout from the bike's kind, checks the current order, then posts an unlock
 * command. Once the command is accepted, a countdown timer drives the progress bar while two
 * success paths race: an order push delivered through EventBus, and a polling chain every 10
 * seconds over user info, order and bike state. The first path to report success sets its flag,
 * clears the timer, polling, handler callbacks and tagged requests, then shows the success view.
 * If the countdown ends first, the bike is fetched once more to choose a failure or timeout
 * dialog.
 */
package com.renladex.bike.ui.unlock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.GetBikesResponse;
import com.renladex.bike.event.OrderPushEvent;
import com.renladex.bike.model.push.OrderPush;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.unlock.layout.AbsUnlockBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockBtBikeLayout;
import com.renladex.bike.ui.unlock.layout.UnlockQrBikeLayout;
import com.renladex.bike.util.LocalFilePlayer;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.ui.BaseActivity;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class UnlockBikeActivity extends BaseActivity {
  private static final int MAX_WAITING_SECONDS = 120;
  /**
   * Set by the push handler and the polling subscriber. Each path checks the other's flag, so
   * whichever reports second skips cleanup and the success display.
   */
  boolean successViaPush;
  boolean successViaPoll;

  /**
   * Read from the "bike_code" extra only when a parcelable bike is present. The polling chain
   * matches order and bike codes against it.
   */
  @Deprecated
  String mBikeCode;
  @Deprecated
  public static void launchFrom(Context context, String bikeCode) {
    launchFrom(context, bikeCode, null);
  }

  /**
   * Sends bike.code as the code extra along with the bike itself, so both extras describe the same
   * bike.
   */
  public static void launchFrom(Context context, @NonNull Bike bike) {
    launchFrom(context, bike.code, bike);
  }

  /**
   * Both extras are always written. The code-only overload passes a null bike, so
   * retreiveIntentData shows a toast and finishes the screen right after it starts.
   */
  private static void launchFrom(Context context, String bikeCode, Bike bike) {
    Intent intent = new Intent(context, UnlockBikeActivity.class);
    intent.putExtra("bike_code", bikeCode);
    intent.putExtra("parcelable_bike", bike);
    context.startActivity(intent);
  }

  /**
   * Runs the repeating polling runnable on the main thread. removeCallbacksAndMessages(null) in
   * onDestroy, onFinish and cleanUpWhenSuccess drops every pending tick at once.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());

  private CountDownTimer mCountDownTimer;
  private AbsUnlockBikeLayout mUnlockBikeLayout;
  /**
   * Holds the accepted unlock-command response for the success view. It is reset to null before
   * each request, so a failed request leaves it null.
   */
  private BikeCommandResponse bikeCommandResponse;
  /**
   * Filled by requestBottomAds, which runs only for the Bluetooth layout. Otherwise it stays null
   * and is passed as null to displayBottomAd.
   */
  private Ads mBottomAd;
  private FrameLayout mFrameLayout;
  /**
   * True only when the intent bike is present and its kind is 2. It selects the layout, the ad
   * request, the success sound and which network-failure dialog is shown.
   */
  boolean mIsBluetoothLayout;
  private @NonNull Bike mBikeViaIntent;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any request is sent, so a push that arrives during the unlock reaches
    // onEvent. It is unregistered in onDestroy.
    EventBus.getDefault().register(this);
    mFrameLayout = new FrameLayout(getContext());
    setContentView(mFrameLayout);
    // Must run before initLayout, because the layout choice reads mBikeViaIntent.
    retreiveIntentData();
    initLayout();
    // activity is already finishing when no bike was passed
    if (mBikeViaIntent == null) {
      return;
    }
    checkBikeOrdered(mBikeViaIntent, mBikeCode);
    // Only the Bluetooth layout shows the bike code and asks for the bottom ad that
    // displayUnlockSuccess shows later.
    if (mIsBluetoothLayout) {
      mUnlockBikeLayout.displayBikeCode(mBikeCode);
      requestBottomAds();
    }
  }

    private void initLayout() {
        // A null bike falls back to the QR layout, so a view exists even while the activity is
        // finishing.
        mIsBluetoothLayout = mBikeViaIntent != null && 2 == mBikeViaIntent.kind;
        mUnlockBikeLayout = mIsBluetoothLayout ? new UnlockBtBikeLayout(getContext()) //
                        : new UnlockQrBikeLayout(getContext());
        mFrameLayout.addView(mUnlockBikeLayout);
    }

    @Override protected void onDestroy() {
    // Stops the timer, the polling subscription and queued handler work, so no callback touches
    // the layout after destruction.
    stopTimer();
    unsubscribePolling();
    mHandler.removeCallbacksAndMessages(null);
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Back does nothing, so the user leaves through the dialog buttons rather than mid-request.
   */
  @Override public void onBackPressed() {
    // prevent
  }

  /**
   * Called by EventBus for each posted OrderPushEvent. Any push with status Confirmed counts as
   * success; data.id is only logged, not matched against this bike.
   */
  public void onEvent(OrderPushEvent event) {
    OrderPush.Data data = event.getOrderPushData();
    DebugLog.v("order id: " + data.id);
    if (OrderStatus.Confirmed.equals(data.status)) {
      successViaPush = true;
      if (successViaPoll == false) {
        cleanUpWhenSuccess();
        displayUnlockSuccess();
      }
    }
  }

  /**
   * On a missing bike the activity finishes but onCreate keeps running until its null check, and
   * mBikeCode stays null.
   */
  private void retreiveIntentData() {
    mBikeViaIntent = getIntent().getParcelableExtra("parcelable_bike");
    if (mBikeViaIntent == null) {
      ToastUtil.showToast("数据错误");
      finish();
    } else {
      mBikeCode = getIntent().getStringExtra("bike_code");
    }
  }

  /**
   * Three outcomes. An empty code shows an invalid-code dialog. A Confirmed current order that is
   * not single-bike and is for another bike is refused, e.g. ordered bike "A" with scanned bike
   * "B" shows dialog P1_2_D5_1 and finishes. Anything else goes on to the unlock request.
   */
  private void checkBikeOrdered(@NonNull Bike bike, @Deprecated String bikeCode) {
    if (TextUtils.isEmpty(bike.code)) {
      DebugLog.w("bikeCode cannot be empty");
      DialogUtil.showDialogOk(getContext(), getString(R.string.dialog_title_invalid_bike_code), getString(R.string.P0_4_D2_3), false, v -> {
        finish();
      });
    } else {
      Order.Item order = BikeManager.getInstance().getCurOrder();
      DebugLog.d(order != null ? order.toString() : "Order is null.");
      if (order != null && OrderStatus.Confirmed.equals(order.status) && !BikeManager.orderIsSingleBike(order) && !order.bikeCode.equals(bike.code)) {        DialogUtil.showDialogOk(getContext(), getString(R.string.P1_2_D5_1), //
            getString(R.string.P0_4_D2_3), false, v -> finish());
      } else {
        // Defaults to an empty billing code when BikeManager has no rental rule for this bike.
        String billingCode = "";
        if (BikeManager.getInstance().getCurRentalBillingRules(bike) != null) {
            billingCode = BikeManager.getInstance().getCurRentalBillingRules(bike).code;
        }
        requestUnlockBike(bike, bike.code, billingCode);
      }
    }
  }

  private void requestUnlockBike(@NonNull Bike bike, @Deprecated String bikeCode, String billingCode) {
    // The animation starts before the network call, and every error and timeout branch stops it.
    startBikeAnimation();
    bikeCommandResponse = null;
    BikeCommand.Builder builder = new BikeCommand.Builder(BikeCommand.CommandCode.Unlock).bikeCode(bike.code).billingCode(billingCode);
    // Kind-2 (Bluetooth) bikes send isForced=true with the unlock command.
    if(2 == bike.kind){//蓝牙车增加 isForced 参数
        builder.isForced(true);
    }
    ApiClient.requestPostBikeCommand(builder.build()).subscribe(new Action1<BikeCommandResponse>() {
      @Override public void call(BikeCommandResponse response) {
        bikeCommandResponse = response;
        // The server's countDown sets how long to wait for a push. Polling starts at the same time
        // as a second way to detect success.
        waitForPushMessage(response.data.countDown);
        startPolling();
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        stopBikeAnimation();
        // ClientThrowable is shown as a network failure. Any other throwable that is not a
        // ServiceThrowable is shown the same way.
        if (!(throwable instanceof ServiceThrowable)) {
          if (mIsBluetoothLayout) {
            showBtNetworkFailureDialog();
          } else {
            showQrNetworkFailureDialog();
          }
        } else if (throwable instanceof ServiceThrowable) {
          int code = ((ServiceThrowable) throwable).getCode();
          String msg = throwable.getMessage();
          // Code 477 shows the QR failure dialog with the server message for either layout; its
          // re-unlock button only finishes this screen.
          if (code == 477) {
            showUnlockQrFailureDialog(msg);
          } else {
            CommonDialog.Params.Builder builder = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
                .setMessage(msg);
            builder.setOkButton(R.string.P0_4_D2_3, v -> finish());
            // Every service code shows the server message with an OK that finishes. Code 480 adds
            // a finishing cancel button and replaces OK with a button that only shows a toast.
            // Code 481 adds a title.
            switch (code) {
              case 480:
                builder.setCancelButton(R.string.P0_4_D2_3, v -> finish()).setOkButton(R.string.P1_2_D3_3, new View.OnClickListener() {
                  @Override public void onClick(View v) {
                    ToastUtil.showToast(R.string.debug_toast_still_developing);
                  }
                });
                break;
              case 481:
                builder.setTitle(R.string.P1_2_D7_1);
                break;
            }
            CommonDialog.show(getContext(), builder.build());
          }
        }
      }
    });
  }

  /**
   * The first tick runs 10 s after the command succeeds, and each tick reposts itself 10 s later
   * until the handler is cleared. A tick cancels the previous chain, then goes from user info to
   * the ongoing order, requires its first item to be Confirmed for mBikeCode, then requires the
   * bike to be unlocked. A failed filter drops the emission without error.
   */
  private void startPolling() {
    mHandler.postDelayed(new Runnable() {
      @Override public void run() {
        unsubscribePolling();
        pollSubscription = ApiClient.getUserInfo() //
            .filter(response -> response.data.ongoingOrderId > 0) //
            .flatMap(response -> {
              com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
              order.orderId = String.valueOf(response.data.ongoingOrderId);
              // The context string is the request tag, which cancelUnlockRequest uses to cancel
              // these requests.
              return ApiClient.requestGetOrder(getContext().toString(), order);
            }) //
            .filter(response -> {
              com.renladex.bike.model.response.Order.Item orderItem = //
                  ListUtil.getFirst(response.data.items);
              return orderItem != null && OrderStatus.Confirmed.equals(orderItem.status) //
                  && mBikeCode.equals(orderItem.bikeCode);
            }) //
            .flatMap(response -> {
              com.renladex.bike.model.request.Bike body = new com.renladex.bike.model.request.Bike();
              body.bikeCode = mBikeCode;
              return ApiClient.requestGetBikes(getContext().toString(), body);
            }) //
            .filter(response -> {
              Bike bike = ListUtil.getFirst(response.data.items);
              return bike != null && !bike.isLocked;
            }).subscribe(new Subscriber<GetBikesResponse>() {
                @Override public void onCompleted() {
                }

                // Errors are ignored. The next tick is already queued through the handler, so one
                // failed chain doesn't stop polling.
                @Override public void onError(Throwable e) {
                }

                @Override public void onNext(GetBikesResponse response) {
                  Bike bike = ListUtil.getFirst(response.data.items);
                  successViaPoll = true;
                  if (successViaPush == false) {
                    cleanUpWhenSuccess();
                    displayUnlockSuccess();
                    // Track upload starts only on this polling path. An id that can't be parsed
                    // falls back to 0.
                    AMapLocationService.startUploadTrack(MainApplication.getApplication(), NumericUtil.parseLongFromString(bike.id, 0L));
                  }
                }
              });
          mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
      }
    }, TimeUnit.SECONDS.toMillis(10));
  }

  Subscription pollSubscription;

  private void waitForPushMessage(int countDown) {
    // Example: countDown 30 gives 30000 ms with a tick every 300 ms, about 100 ticks. After 15000
    // ms have passed, percent is 50.
    final long millis = countDown * 1000;
    mCountDownTimer = new CountDownTimer(millis, millis / 100) {
      @Override public void onTick(long millisUntilFinished) {
        long progress = millis - millisUntilFinished;
        int percent = (int) ((float) progress / (float) millis * 100f);
        DebugLog.v("Waiting for unlock result: " + percent + "%.");
        mUnlockBikeLayout.setProgress(percent);
      }

      @Override public void onFinish() {
        DebugLog.d("倒计时结束.");
        // Polling and handler work stop before the final check, so a late poll result can't show
        // success over the failure dialog.
        unsubscribePolling();
        mHandler.removeCallbacksAndMessages(null);

        com.renladex.bike.model.request.Bike body = new com.renladex.bike.model.request.Bike();
        body.bikeCode = mBikeCode;
        ApiClient.requestGetBikes(getContext().toString(), body).subscribe(new Action1<GetBikesResponse>() {
          @Override public void call(GetBikesResponse response) {
            stopBikeAnimation();
            Bike bike = ListUtil.getFirst(response.data.items);
            // A locked kind-2 bike shows the failure dialog if faulty, else the timeout dialog. A
            // locked QR bike shows the failure dialog if isNewLockStatus, else the timeout dialog.
            // A bike that is unlocked or missing shows the QR network dialog.
            if (bike != null && bike.isLocked) {
              if (2 == bike.kind) {
                if (bike.isFaulty) {
                  showUnlockBtFailureDialog();
                } else {
                  showUnlockBtTimeoutDialog();
                }
              } else {
                if (bike.isNewLockStatus) {
                  showUnlockQrFailureDialog(getString(R.string.unlock_failure_message));
                } else {
                  showUnlockQrTimeoutDialog();
                }
              }
            } else {
              showQrNetworkFailureDialog();
            }
          }
        }, new ErrorCodeAction(getContext()) {
            @Override
            public void call(Throwable throwable) {
                stopBikeAnimation();
                // ClientThrowable gets the layout-specific network dialog. Other errors go to
                // ErrorCodeAction's default handling.
                if (throwable instanceof ClientThrowable) {
                  if (mIsBluetoothLayout) {
                    showBtNetworkFailureDialog();
                  } else {
                    showQrNetworkFailureDialog();
                  }
                } else {
                    super.call(throwable);
                }
            }
          });
      }
    };
    mCountDownTimer.start();
  }

  final void unsubscribePolling() {
    if (pollSubscription != null && !pollSubscription.isUnsubscribed()) {
      pollSubscription.unsubscribe();
    }
  }

  private void cancelUnlockRequest() {
    // Cancels every queued request tagged with this context's string, the tag the order and bike
    // lookups use.
    SDKApiClient.getInstance().getmRequestQueue().cancelAll(getContext().toString());
  }

  private void startBikeAnimation() {
    mUnlockBikeLayout.startBikeAnimation();
  }

  final void stopBikeAnimation() {
    mUnlockBikeLayout.stopBikeAnimation();
  }

  private void stopTimer() {
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
      mCountDownTimer = null;
    }
  }

  /**
   * Runs on the first success path. It stops the UI first, then every source that could report
   * success again, then the in-flight tagged requests.
   */
  final void cleanUpWhenSuccess() {
    stopBikeAnimation();
    stopTimer();
    unsubscribePolling();
    mHandler.removeCallbacksAndMessages(null);

    cancelUnlockRequest();
  }

  final void displayUnlockSuccess() {
    mUnlockBikeLayout.displayUnlockSuccess(bikeCommandResponse);
    mUnlockBikeLayout.displayBottomAd(mBottomAd);
    if (mIsBluetoothLayout) {
        // Only the Bluetooth layout plays the success sound from assets.
        LocalFilePlayer.getIns().playAssets("unlock_success.mp3");
    }
  }

  final void showQrNetworkFailureDialog() {
    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
        .setTitle(R.string.unlock_time_out) //
            .setMessage(R.string.please_check_bike)//
        .setOkButton(R.string.return_to_home, v -> MainActivity.launchFrom(getContext())).build();
    CommonDialog.show(getContext(), params);
  }

  /**
   * 蓝牙车网络连接失败
   */
  final void showBtNetworkFailureDialog() {
      CommonDialog.Params params = new CommonDialog.Params.Builder(this).setCancelable(false)//
              .setTitle(R.string.unlock_time_out)//
              .setMessage("请确认您的网络处于连接状态。")//
              .setOkButton(R.string.i_konw, v -> finish())//
              .build();
      CommonDialog.show(this, params);
  }

  private void showUnlockQrTimeoutDialog() {
    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
        .setTitle(R.string.unlock_time_out_long_waiting) //
        .setMessage(R.string.please_check_bike_long_waiting)//
        .setOkButton(R.string.P0_4_D2_3, v -> finish()).build();
    CommonDialog.show(getContext(), params);
  }

    private void showUnlockBtTimeoutDialog() {
        CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
                .setTitle("开锁超时了") //
                .setMessage("请尝试重新开锁。")
                .setCancelButton(R.string.return_to_home, v -> MainActivity.launchFrom(getContext())) //
                .setOkButton(R.string.re_unlock, v -> finish()).build();
        CommonDialog.show(getContext(), params);
    }

  final void showUnlockQrFailureDialog(String errorMessage) {
    CommonDialog.Params params = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
        .setTitle(R.string.unlock_failure) //
        .setMessage(errorMessage)//
        .setCancelButton(R.string.return_to_home, v -> MainActivity.launchFrom(getContext())) //
        .setOkButton(R.string.re_unlock, v -> finish()).build();
    CommonDialog.show(getContext(), params);
  }

  //蓝牙锁开锁错误
  private void showUnlockBtFailureDialog() {
    // True when a Confirmed current order is not single-bike. Then the dialog offers a call to the
    // support number from AppSettings instead of the plain "try another bike" message.
    boolean mayBeBikeFaulty = false;
    Order.Item order = BikeManager.getInstance().getCurOrder();
    if (order != null && !BikeManager.orderIsSingleBike(order) && OrderStatus.Confirmed.equals(order.status)) {
      mayBeBikeFaulty = true;
    }
    CommonDialog.Params params;
    if (mayBeBikeFaulty) {
      params = CommonDialog.paramsBuilder(getContext()).setCancelable(false).setTitle(R.string.dialog_title_lock_error).setMessage(getString
              (R.string
                  .dialog_message_lock_error_format, AppSettings.getInstance().getAppSettings().tel)).setCancelButton(R.string.return_home, v -> MainActivity.launchFrom(getContext())).setOkButton(R.string.call_customer_service, v -> {
        // Finishes before dialling, so returning from the call does not land on this screen.
        finish();
        Util.callServiceTel(getContext());
      }).build();
    } else {
      params = new CommonDialog.Params.Builder(getContext()).setCancelable(false) //
              .setTitle("开锁失败了")
              .setMessage("单车可能出现了故障，请尝试开锁其他单车。")
              .setOkButton(R.string.i_konw, v -> finish()) //
              .build();
    }
    CommonDialog.show(getContext(), params);
  }


  /**
   * 获取广告数据
   *
   * */
  private void requestBottomAds(){
    // Errors are turned into an empty stream, so the subscriber just completes and onError is not
    // reached from upstream failures.
    ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("BikeAdvertGroup")).onErrorResumeNext(throwable -> Observable.<AdGroupsResponse>empty()).subscribe(new Subscriber<AdGroupsResponse>() {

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
            if (data == null || data.items == null) {
                return;
            }
            for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                // Takes the first group at position "UnlockSuccessBottomSuspend" and that group's
                // first ad. The loop stops there even when the group has no ads.
                if ("UnlockSuccessBottomSuspend".equals(adGroup.adPosition)) {
                    List<Ads> adses = adGroup.ads;
                    if(!ListUtil.isEmpty(adses)){
                        mBottomAd = ListUtil.getFirst(adses);
                    }
                    break;
                }
            }
        }
    });
  }
}
