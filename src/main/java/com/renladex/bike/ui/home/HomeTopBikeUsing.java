/*
 * Shows the rented bike's state in the home screen's top area, switching between a single-ride
 * panel (elapsed minutes and running price) and a package-time panel (remaining time). refresh()
 * reads the current order and bike from BikeManager, picks the panel and starts a timer. The
 * timers share timeSubscribe, so starting one cancels the other. When package time runs out, a
 * locked bike is returned through cancelDailyBike and an unlocked one gets a dialog, while
 * refresh() on an already-expired package moves the order to single-ride billing. The package
 * panel's finish button sends a Bluetooth lock command with retry dialogs for known server errors.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.BikeCommandResponse;
import com.renladex.bike.api.volleyresponse.PutAndPostOrderResponse;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.BikeCommand;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.rx.TimerObservable;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.ui.dialog.HelpLockBtAfterOpenWifiDialogFragment;
import com.renladex.bike.ui.weight.BatteryView;
import com.renladex.bike.util.NetworkUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.ui.widget.LabelEditTextView;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeTopBikeUsing extends LinearLayout {

  @BindView(R.id.singleusing) HomeTopSingleUsing homeTopSingleUsingBike;
  @BindView(R.id.dailyusing) HomeTopDailyUsing homeTopDailyUsing;
  @BindView(R.id.tv_appeal) TextView tvAppeal;
  @BindView(R.id.lable1) LabelEditTextView lable1;
  @BindView(R.id.lable2) LabelEditTextView lable2;
  @BindView(R.id.batteryview) BatteryView batteryView;
  @BindView(R.id.viewswitcher) FrameLayout viewSwitcher;
  @BindView(R.id.tv_bike_status) TextView tvBikeStatus;

  /**
   * The one active timer: countDailyBikeTime and countSingleBikeTime each unsubscribe whatever is
   * here before storing their own, and reset() stops it without touching any views.
   */
  Subscription timeSubscribe;
  private HomeTopPopWindow homeTopPopWindow;
  private Bike bike;
  /**
   * Copied from the current order in refresh() and null when there is no order;
   * countSingleBikeTime passes it to the price calculation.
   */
  private String billingCode; // 单次计费的标识
  private MainActivity activity;
  private boolean stopCountTime; //停止计时
  private Order.Item order; //订单
  private CommonDialog packageTimeBikeFinishDialog;  //包时车提醒时间到了的dialog
  public CommonDialog biekFinishDialog;  //还车提醒的dialog

  public HomeTopBikeUsing(Context context) {
    super(context);
    initView();
  }

  public HomeTopBikeUsing(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    // Taken once at construction from the MainActivity singleton; later dialogs and the finish
    // screen launch use this reference.
    activity = MainActivity.getInstance();
    LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_using_bike, this);
    // Binding must follow the inflate so the @BindView fields exist before the listener below is
    // attached to the package panel's button.
    ButterKnife.bind(this);

    // Reads the order and bike from BikeManager at click time rather than from the cached fields,
    // and asks for an unforced lock.
    homeTopDailyUsing.getFinishBtn().setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
          HomeTopBikeUsing.this.requestLockBluetooth(BikeManager.getInstance().getCurOrder(),
              BikeManager.getInstance().getCurBike(), false);
      }
    });
  }

  //显示单次骑行
  private void showHomeTopSingleUsingBike() {
    // Relies on refresh() having already set bike and order. lable1 is hidden here, and refresh()
    // sets its text afterwards anyway.
    homeTopSingleUsingBike.setVisibility(View.VISIBLE);
    homeTopDailyUsing.setVisibility(View.GONE);
    lable1.setVisibility(GONE);
    lable1.setLableText(getContext().getString(R.string.P1_0_4_S1_1));
    lable2.setLableText(getContext().getString(R.string.P2_3_S1_2));
    // Bike kind 2 is labelled as a smart bike and any other kind as a plain bicycle, the same rule
    // used for the battery view in refresh().
    tvBikeStatus.setText(getContext()
        .getString(R.string.single_bike_recharging,
            bike.kind == 2 ? "智能车" : "自行车"));

    //当前租车界面显示的应该是当前用车车辆的车辆标识
    lable2.setText(BikeManager.getInstance().getCurBike().code);
    homeTopSingleUsingBike.refresh();
    //单次骑行 开始计时
    countSingleBikeTime(TimeUtil.getMillis(order.startedAt));
  }

  public void refresh() {

    // Runs on the UI thread 200 ms later. setSelected(true) is what lets a marquee TextView
    // scroll. When AppSettings has no data, the marquee keeps whatever text it had.
    postDelayed(new Runnable() {
      @Override public void run() {
        TextView tvMarquee = (TextView) findViewById(R.id.tv_use_bike_marquee);
        tvMarquee.setSelected(true);

        if (AppSettings.getInstance().getAppSettings() != null) {
          String amount = NumericUtil.doubleRemovedTrailZero(
              AppSettings.getInstance().getAppSettings().parkingFineAmount);

          // The fine amount has trailing zeros removed before it is put into the marquee format
          // string.
          String content = String.format(getString(R.string.home_top_marquee_content), amount);

          tvMarquee.setText(content);
        }
      }
    }, 200);

    order = BikeManager.getInstance().getCurOrder();
    bike = BikeManager.getInstance().getCurBike();
    billingCode = order != null ? order.billingCode : null;

    // bike is used without a null check, so BikeManager must have a current bike whenever
    // refresh() is called.
    if (bike.kind == 2) {
      batteryView.setVisibility(View.VISIBLE);
      batteryView.setBatteryQuantity(bike.powerBattery, null, null, null);

      findViewById(R.id.tv_use_bike_marquee).setVisibility(View.VISIBLE);
    } else {
      batteryView.setVisibility(View.GONE);

      findViewById(R.id.tv_use_bike_marquee).setVisibility(View.GONE);
    }

    // Chooses the panel: a single-ride billing code gets the single panel, a package with
    // countdown <= 0 (e.g. 0) is converted to single-ride billing, any other package gets the
    // countdown panel, and with no order only the timer is stopped.
    if (order != null) {
      //现在的订单为单次骑行还是包时骑行
      if (BikeManager.getInstance().isSingleBike(billingCode)) {
        //单次骑行
        showHomeTopSingleUsingBike();
        // Set after showHomeTopSingleUsingBike, which hid lable1, so this text only shows if
        // something else makes the label visible.
        lable1.setText(getContext().getString(R.string.P1_0_1_S5_6));
      } else {
        if (order.countdown <= 0) {
          //包时 时间到 自动下车
          retrunToSingleBike();
        } else {
          //包时骑行 未超时
          showHomeTopDailyUsing(order);
        }
      }
    } else {
      reset();
    }
  }

    /**
     * 停止计时.
     */
    public void reset() {
        if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
            timeSubscribe.unsubscribe();
        }
  }

  //包时租车  包时期间
  public void showHomeTopDailyUsing(Order.Item order) {
    // Stored because the countdown's expiry dialog reads willCompleteAt and cancelDailyBike reads
    // the id and billingCode from this field.
    this.order = order;
    homeTopSingleUsingBike.setVisibility(View.GONE);
    homeTopDailyUsing.setVisibility(View.VISIBLE);
    lable1.setVisibility(VISIBLE);
    lable1.setLableText(getContext().getString(R.string.P1_6_S1_5));
    lable1.setText(BikeManager.getInstance().getCurRentalBillingRules().name);
    lable2.setLableText(getContext().getString(R.string.P2_3_S1_2));
    lable2.setText(order.bikeCode);
    homeTopDailyUsing.refresh();

    // The status text depends on the lock state, and for a locked bike also on the kind (2 gives
    // the Bluetooth wording, others the scan wording).
    if (bike.isLocked()) {
      tvBikeStatus.setText(getContext()
          .getString(R.string.packge_bike_locked,
              bike.kind == 2 ? getContext().getString(R.string.bluetooth_bike)
                  : getContext().getString(R.string.scan_bike)));
    } else {
      tvBikeStatus.setText(getContext()
          .getString(R.string.package_bike_unlock,
              bike.kind == 2 ? "智能车" : "自行车"));
    }

    //包时骑行 开始计时
    countDailyBikeTime(order.countdown);
  }

  public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
    this.homeTopPopWindow = homeTopPopWindow;
    // Forwarded to both child panels. cancelDailyBike's success path and retrunToSingleBike
    // dereference this window, so it must be set before either can run.
    homeTopSingleUsingBike.setHomeTopPopWindow(homeTopPopWindow);
    homeTopDailyUsing.setHomeTopPopWindow(homeTopPopWindow);
  }

    /**
   * @param isForced - if force to bikeFinished.
     */
  public void cancelDailyBike(final boolean fromUser,final boolean isForced) {
    com.renladex.bike.model.request.Order order = new com.renladex.bike.model.request.Order();
    order.billingCode = this.order.billingCode;
    // The request model takes the id as a string, so the numeric id is concatenated with "".
    order.id = this.order.id + "";
    order.status = OrderStatus.Completed;
    order.isForced = isForced;

    BikeManager.getInstance().modifyOrder(order).subscribe(new Action1<PutAndPostOrderResponse>() {
      @Override public void call(PutAndPostOrderResponse getOrderResponse) {
        MainActivity.getInstance().dismisLoading();
        // On success BikeManager state is refreshed and the pop window is reset before the finish
        // screen opens with the returned order id.
        BikeManager.getInstance().refresh(null, null);
        homeTopPopWindow.reset();
        BikeFinishActivity.launchForm(activity, getOrderResponse.data.id + "");
      }
    }, new Action1<Throwable>() {
      @Override public void call(Throwable throwable) {
        MainActivity.getInstance().dismisLoading();
          if (throwable instanceof ServiceThrowable) {
            ServiceThrowable bikeThrowable = (ServiceThrowable) throwable;
            if(bikeThrowable.getCode() == 471 && !fromUser){
              // For an automatic return the cached bike is marked unlocked, and no message is
              // shown.
              bike.isLocked = false;
              return;
            }
            if(bikeThrowable.getCode() == 471 && fromUser){
              DialogUtil.showDialogOk(activity,
                  bikeThrowable.getMessage(),
                  getResources().getString(R.string.P0_4_D2_3),
                  true,
                  null);
              return;
            }
            //4702: 车辆位置异常
            if(bikeThrowable.getCode() == 4702){
              showNotStopIegalLocation();
              return;
            }
          }
          ToastUtil.showToast(throwable.getMessage());
      }
    });
  }

  //返回到单次骑行和包时 超时的时候 自动变回单次骑行
  private void retrunToSingleBike() {
    // The single-ride billing code follows the bike kind: kind 1 gives "Time30" and every other
    // kind gives "Time30B". The matching tab is then selected.
    String billingCode;
    if (bike.kind == 1) {
      billingCode = "Time30";
    } else {
      billingCode = "Time30B";
    }
    activity.selectTab(billingCode);
    // Changes BikeManager's current order in place. Start and creation times move to the package
    // end time, so single-ride billing counts from the moment the package expired.
    Order.Item item = BikeManager.getInstance().getCurOrder();
    item.startedAt = order.willCompleteAt;
    item.createdAt = order.willCompleteAt;
    item.billingCode = billingCode;
    com.renladex.bike.model.response.Order.Bill bill = new com.renladex.bike.model.response.Order.Bill();
    bill.billingCode = billingCode;
    // Season-ticket users get a bill with unit price 0.0, and others get the rule's unit price.
    // The rule lookup must find this code, or the unitLength read throws.
    bill.usedSeasonTicket =
        BikeManager.getInstance().isSeasonTickUser() ? true : false;
    bill.startedAt = item.startedAt;
    bill.unitLength =
        MainActivity.getInstance().getRentaBillingRuleByCode(billingCode).unitLength;
    bill.unitPrice = bill.usedSeasonTicket ? 0.0
        : MainActivity.getInstance().getRentaBillingRuleByCode(billingCode).unitPrice;
    // The new bill is appended to the order's existing bills instead of replacing them, and
    // startBike then lets the pop window continue from this modified order.
    BikeManager.getInstance().getCurOrder().bills.add(bill);
    homeTopPopWindow.startBike();
  }

  //开始包时计时
  private void countDailyBikeTime(final double endTime) {
    if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
      timeSubscribe.unsubscribe();
    }
    timeSubscribe = TimerObservable.createReverseSecObservable(endTime)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override public void call(Integer integer) {
            // Each tick gives the remaining seconds. For example, 3725 becomes hour 3725/3600=1,
            // minute (3725%3600)/60=2 and second 125%60=5, shown as 01:02:05.
            int continueTime = integer; //单位秒
            if (continueTime > 0) {
              String hour = String.format("%02d", getHour(continueTime));
              String min = String.format("%02d", getMin(continueTime));
              String s = String.format("%02d", getSec(continueTime));
              homeTopDailyUsing.timeView.setTime(hour, min, s);
            } else {
              // At zero a locked bike is returned automatically (not from the user, forced).
              // Otherwise any earlier expiry dialog is dismissed first, so only one is shown, the
              // expiry time appears in MM-dd HH:mm, and the user info is refreshed.
              homeTopDailyUsing.timeView.setTime("00", "00", "00");                 //包时的时间到了 车的状态 如果是锁上 那就自动还车， 如果是没锁 算超时
              if(bike.isLocked){
                  cancelDailyBike(false,true);
              }else {
                  String title = getContext().getString(R.string.packgetime_has_finished);
                  if (packageTimeBikeFinishDialog != null && packageTimeBikeFinishDialog.isShowing()) {
                      packageTimeBikeFinishDialog.dismiss();
                  }
                  packageTimeBikeFinishDialog = DialogUtil.showDialogOk(activity,
                          String.format(title,
                                  TimeUtil.getFormattedTime(order.willCompleteAt, "MM-dd HH:mm")),
                          getContext().getString(R.string.P1_0_1_D5_2),
                          getResources().getString(R.string.P0_4_D2_3),
                          true,
                          null);
                  UserInfoRequester.refreshUserInfo();
              }


              // The timer is stopped after the zero branch, so the return or dialog fires only
              // once even if the timer keeps emitting.
              if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
                timeSubscribe.unsubscribe();
              }
            }
          }
        });
  }

  /**
   * Dialog for error 4702. Its OK button repeats the return as a forced user action, and cancel
   * just closes it.
   */
  private void showNotStopIegalLocation() {
    final CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
        .setTitle(R.string.dialog_title_error_code_4702)
        .setMessage(GoBikeHtml.fromHtml(getContext(), R.string.dialog_message_error_code_4702))
        .setOkButton(R.string.dialog_ok_error_code_4702, new OnClickListener() {
          @Override public void onClick(View view) {
            cancelDailyBike(true,true);
          }
        })
        .setCancelButton(R.string.P1_1_S1_2, null)
        .build();
    CommonDialog.show(getContext(), params);
  }

  //app 计算 单次骑行 费用时间（秒）
  private void countSingleBikeTime(long startTime) {
    if (timeSubscribe != null && !timeSubscribe.isUnsubscribed()) {
      timeSubscribe.unsubscribe();
    }
    // Ticks carry elapsed seconds since startTime. onBackpressureDrop discards ticks the main
    // thread has not handled yet instead of queueing them.
    timeSubscribe = TimerObservable.createSurplusSecObservable(startTime)
        .observeOn(AndroidSchedulers.mainThread())
        .onBackpressureDrop()
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
          @Override public void call(Integer integer) {
            double liandou =
                BikeManager.getInstance().getCurRentalBillingRules().unitPrice;
            // A started minute counts as a whole one: 0 s and 59 s give 1, 60 s gives 2, and 125 s
            // gives 3.
            int min = integer / 60 + 1;
            double price =
                BikeManager.getInstance().calculateOrderPrice(integer, billingCode);
            //更新时间和价钱
            homeTopSingleUsingBike.setDriveMessage(
                NumericUtil.doubleRemovedTrailZero(liandou),
                min + "",
                NumericUtil.doubleRemovedTrailZero(price));
          }
        }, new Action1<Throwable>() {
          // A timer error is only printed, and the display keeps its last values.
          @Override public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
  }

  private int getHour(int sec) {
    return sec / 3600;
  }

  private int getMin(int sec) {
    return (sec % 3600) / 60;
  }

  private int getSec(int sec) {
    // Because 3600 is a multiple of 60, this is the same as sec % 60.
    return (sec % 3600) % 60;
  }

  private String getString(int res) {
    return getContext().getString(res);
  }

  /**
   * Acts only for a Confirmed order on an unlocked kind-2 bike and otherwise only logs a warning.
   * While the request runs, the finish button is disabled and shows processing text. Success hides
   * the button. A ClientThrowable shows a non-cancelable timeout dialog, code 4701 offers a forced
   * retry or an unforced retry depending on Wi-Fi, and other errors become toasts.
   */
  private void requestLockBluetooth(final Order.Item order, final Bike bike,
      final boolean forced) {
    if (order != null
        && OrderStatus.Confirmed.equals(order.status)
        && bike != null
        && !bike.isLocked()
        && 2 == bike.kind) {
      MainActivity.getInstance().showLoadingDialog(getContext());

      // Saved before the processing text replaces it, so both the success and the error path can
      // restore it.
      final CharSequence normalText = homeTopDailyUsing.getFinishBtn().getText();
      homeTopDailyUsing.getFinishBtn().setEnabled(false);
      homeTopDailyUsing.getFinishBtn()
          .setText(getString(R.string.bike_stations_lock_button_processing));

      BikeCommand bikeCommand =
          new BikeCommand.Builder(BikeCommand.CommandCode.Lock).bikeId(bike.id)
              .bikeCode(bike.code)
              .billingCode(order.billingCode)
              .isForced(forced)
              .build();

      ApiClient.requestPostBikeCommand(bikeCommand)
          .subscribe(new Action1<BikeCommandResponse>() {
            @Override public void call(BikeCommandResponse response) {
              MainActivity.getInstance().dismisLoading();

              homeTopDailyUsing.getFinishBtn().setVisibility(View.INVISIBLE);
              homeTopDailyUsing.getFinishBtn().setEnabled(true);
              homeTopDailyUsing.getFinishBtn().setText(normalText);
              ToastUtil.showToast(getString(R.string.toast_lock_bluetooth_bike_success_not_single));
            }
          }, new Action1<Throwable>() {
            @Override public void call(Throwable throwable) {
              MainActivity.getInstance().dismisLoading();

              homeTopDailyUsing.getFinishBtn().setEnabled(true);
              homeTopDailyUsing.getFinishBtn().setText(normalText);

              if (throwable instanceof ClientThrowable) {
                final CommonDialog.Params params =
                    CommonDialog.paramsBuilder(getContext())
                        .setCancelable(false)
                        .setTitle(getString(R.string.unlock_time_out))
                        .setMessage(getString(R.string.dialog_message_time_out_no_network))
                        .setOkButton(getString(R.string.P0_4_D2_3), null)
                        .build();
                CommonDialog.show(getContext(), params);
              } else if (throwable instanceof ServiceThrowable
                  && 4701 == ((ServiceThrowable) throwable).getCode()) {
                final CommonDialog.Params params =
                    CommonDialog.paramsBuilder(getContext())
                        .setCancelable(true)
                        .setShowClose(true)
                        .setTitle(getString(R.string.dialog_title_error_code_4701))
                        .setMessage(throwable.getMessage())
                        .setCancelButton(R.string.dialog_cancel_error_code_4701,
                            new OnClickListener() {
                              @Override public void onClick(View v) {
                                // The cancel-labelled button retries the lock with forced set to
                                // true.
                                requestLockBluetooth(order, bike, true);
                              }
                            })
                        .setOkButton(getString(R.string.dialog_ok_error_code_4701),
                            new OnClickListener() {
                              @Override public void onClick(View v) {
                                // With Wi-Fi on, a toast is shown and the lock is retried at once.
                                // Otherwise a help dialog is shown, and its button triggers the
                                // same unforced retry.
                                if (NetworkUtil.isWifiEnabled(getContext())) {
                                  ToastUtil.showToast(R.string.lock_bt_after_open_wifi);
                                  requestLockBluetooth(order, bike, false);
                                } else {
                                  HelpLockBtAfterOpenWifiDialogFragment.showDialog(
                                      activity.
                                          getSupportFragmentManager(),
                                      R.drawable.dialog_help_lock_bt_after_open_wifi,
                                      getString(R.string.wifi_already_enabled_lock_bt),
                                      new OnClickListener() {
                                        @Override public void onClick(View v) {
                                          requestLockBluetooth(order, bike, false);
                                        }
                                      });
                                }
                              }
                            })
                        .build();
                CommonDialog.show(getContext(), params);
              } else {
                ToastUtil.showToast(throwable.getMessage());
              }
            }
          });
    } else {
      DebugLog.w("【找停车位-锁车】: 订单或单车状态有误.");
    }
  }

  public void setOnTroubleClickListener(OnClickListener l) {
    // These delegates check for null because the bound views are cleared to null on unbind.
    if (homeTopSingleUsingBike != null) {
      homeTopSingleUsingBike.setOnClickTroubleTip(l);
    }
  }

  public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener l) {
    if (homeTopSingleUsingBike != null) {
      homeTopSingleUsingBike.setOnReportFailureListener(l);
    }
  }

  public void setOnShowCountDownListener(HomeTopSingleUsing.OnShowCountDownListener l) {
    if (homeTopSingleUsingBike != null) {
      homeTopSingleUsingBike.setOnShowCountDownListener(l);
    }
  }

  public void endReportCountDown() {
    if (homeTopSingleUsingBike != null) homeTopSingleUsingBike.endLimitCountDown();
  }
}
