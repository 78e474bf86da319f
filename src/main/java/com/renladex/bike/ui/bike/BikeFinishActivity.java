/*
 * Shows the summary of a finished ride. It fetches one order with its bills and trips, then fills
 * in the price, ride time, discount markers, a parking-fine appeal link and the distance from that
 * order. Launching goes through launchForm, whose static flag blocks a second launch until
 * onDestroy clears it. The loaded order is shared state that several click handlers read, so they
 * depend on refresh having succeeded. Sharing first records the share on the server, then sends a
 * web page message through the WeChat SDK to a chat or to the timeline.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderInclude;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.order.OrderDetailActivity;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.joda.time.DateTime;

import rx.functions.Action1;

public class BikeFinishActivity extends BaseUiActivity{

  /**
   * Intent extra key that carries the order id from launchForm to onCreate.
   */
  private static final String ORDERID = "ORDERID";
  private static final String MESSAGE = "MESSAGE";
  @BindView(R.id.tv_title) TextView tvOrderName;
  @BindView(R.id.tv_reason) TextView tvReason;
  @BindView(R.id.tv_bike_distance) TextView tvBikeDistance;
  @BindView(R.id.tv_bike_time) TextView tvBikeTime;
  @BindView(R.id.tv_display_price) TextView tvDisplayPrice;
  @BindView(R.id.tv_real_price) TextView tvRealPrice;
  @BindView(R.id.tv_real_price0) TextView tvRealPrice0;
  @BindView(R.id.iv_season_ticks_icon) ImageView priceMarker;//标记：是否为季卡价格
  @BindView(R.id.mistake_park) TextView tvMistakePark;
  @BindView(R.id.tvPhoneNumber) TextView tvPhoneNumber;
  @BindView(R.id.llCallService) LinearLayout llCallService;
  @BindView(R.id.bottomview) View bottomView;
  /**
   * Stays null until the request in refresh succeeds; the display methods and the click handlers
   * read it after that.
   */
  private Order.Item order;
  private double amount;
  private String orderId;
  /**
   * Static, so one flag is shared by every instance for the life of the process. It is set on
   * launch and cleared in onDestroy.
   */
  private static volatile boolean isStart = false;

  /**
   * Does nothing while isStart is true, so repeated calls open the screen once. CLEAR_TOP removes
   * activities above an existing instance of this screen instead of stacking another. The map
   * refresh flag is set so the main screen knows to reload its map.
   */
  public static void launchForm(Context context, String orderId) {
    if (!isStart) {
      isStart = true;
      Intent intent = new Intent(context, BikeFinishActivity.class);
      intent.putExtra(ORDERID, orderId);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      context.startActivity(intent);
      MainActivity.setRefreshMapView(true);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_finish_bike);
    ButterKnife.bind(this, this);
    navigationBar.setTitleText(R.string.P1_4_S1_2);
    navigationBar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    TextView view = navigationBar.addRightView(getString(R.string.bike_finish_orderdetail), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (order != null) {
          OrderDetailActivity.launchForm(BikeFinishActivity.this, order);
        }
      }
    });
    view.setTextColor(getResources().getColor(R.color.yellow_2));
    // Must be read before refresh, which sends it in the order request.
    orderId = getIntent().getStringExtra(ORDERID);
    refresh();
    // Opens the fault report for this ride's bike, taking bikeCode from the loaded order and
    // turning lock errors off for that screen.
    RxView.clicks(findViewById(R.id.report_failure)).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        Intent intent = new Intent(getContext(), ReportFailureActivity.class);
        intent.putExtra("bike_code", order.bikeCode);
        intent.putExtra("disable_lock_errors", true);
        startActivity(intent);
      }
    });
    RxView.clicks(findViewById(R.id.take_photo)).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        UpLoadBikeActivity.launchForm(getContext(), orderId);
      }
    });

    // The appeal screen receives the bike code, order id, fine id and amount, all taken from the
    // loaded order. Without an order, a toast is shown instead.
    RxView.clicks(tvMistakePark).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        if (order != null) {
          ApplyDrawbackActivity.launchFrom(getContext(), order.bikeCode, String.valueOf(order.id), order.fineId, order.getAmount());
        } else {
          ToastUtil.showToast("未知异常");
        }
      }
    });

    // When no service number is configured, the whole call-service row is hidden, so the number
    // click below only matters when a number exists.
    String phoneNumber = AppSettings.getInstance().getAppSettings().tel;
    if (!TextUtils.isEmpty(phoneNumber)) {
      tvPhoneNumber.setText(phoneNumber);
    } else {
      llCallService.setVisibility(View.GONE);
    }

    RxView.clicks(tvPhoneNumber).subscribe(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        Util.callServiceTel(getContext());
      }
    });

    UserInfoRequester.refreshUserInfo();
  }

  /**
   * Requests the order by id with bills and trips included, because the price, ticket and share
   * logic iterate those lists. The loading dialog is posted to run later on the UI thread rather
   * than inline.
   */
  private void refresh() {
    com.renladex.bike.model.request.Order model = new com.renladex.bike.model.request.Order();
    model.includes = new OrderInclude[] {OrderInclude.bills, OrderInclude.trips};
    model.orderId = orderId;
    navigationBar.post(new Runnable() {
      @Override
      public void run() {
        showLoadingDialog(getContext());
      }
    });
    ApiClient.requestGetOrder(this, model).subscribe(new Action1<GetOrderResponse>() {
      @Override
      public void call(GetOrderResponse response) {
        dismisLoading();
        // Only the first returned item is used as the order.
        order = response.data.items.get(0);
        // The display methods read the order field, so it must be assigned before they run.
        displayPrice();
        displayBikeTime();
        displaySeasonTicks();
        displayMistakePark();
        displayDistance();
        // When closedNotes equals Admin, ignoring case, the title becomes the billing-error text
        // and the reason line shows the service number. Any other value hides the reason and picks
        // the title from the billing code.
        if (!"Admin".equalsIgnoreCase(order.closedNotes)) {
          tvReason.setVisibility(View.GONE);
          switchTitle(order);
        } else {
          tvOrderName.setText(R.string.bike_finish_charging_error);
          tvReason.setVisibility(View.VISIBLE);
          tvReason.setText(getString(R.string.bike_finish_order_error, AppSettings.getInstance().getAppSettings().tel));
        }
        // The share button is shown only when there is exactly one trip, since both share actions
        // use trips.get(0).
        if (order.trips == null || order.trips.size() > 1 || order.trips.size() == 0) {
          share.setVisibility(View.GONE);
        } else {
          share.setVisibility(View.VISIBLE);
        }
      }
    }, new Action1<Throwable>() {

      @Override
      public void call(Throwable throwable) {
        ToastUtil.showToast(throwable.getMessage());
        // On failure the screen closes, because it has nothing to display without an order.
        finish();
        dismisLoading();
      }
    });

  }

  @BindView(R.id.share) View share;
  private ShareDialog shareDialog;

  /**
   * Shows a dialog with two actions, chat and timeline. Each first reports the first trip's share
   * through putTripShare and sends the message only if that call succeeds; otherwise it shows a
   * share-failure toast.
   */
  @OnClick(R.id.share)
  public void onClickShare() {
    shareDialog = ShareDialog.show(getSupportFragmentManager(), new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ApiClient.putTripShare("" + order.trips.get(0).id).subscribe(new Action1<ResponseModel>() {
              @Override
              public void call(ResponseModel responseModel) {

                share(SendMessageToWX.Req.WXSceneSession);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                ToastUtil.showToast(R.string.share_failure);
              }
            });
          }
        },
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ApiClient.putTripShare("" + order.trips.get(0).id).subscribe(new Action1<ResponseModel>() {
              @Override
              public void call(ResponseModel responseModel) {

                share(SendMessageToWX.Req.WXSceneTimeline);
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                ToastUtil.showToast(R.string.share_failure);
              }
            });
          }
        });
  }

  /**
   * Builds a web page message for the given scene. The page URL is set only for a signed-in user.
   * The launcher icon is converted to bytes for the thumbnail, and the bitmap is recycled once
   * those bytes are taken.
   */
  private void share(int scene) {
    WXWebpageObject webpage = new WXWebpageObject();
    if (LoginLibrary.getInstance().isUserSignedIn()) {
      webpage.webpageUrl = ApiClient.getTripUrl("" + order.trips.get(0).id, "");
    }
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = getString(R.string.share_title);
    msg.description = getString(R.string.share_discription);
    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
    msg.thumbData = BitmapUtil.Bitmap2Bytes(bmp);
    bmp.recycle();
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "1";
    req.message = msg;
    req.scene = scene;
    // 调用api接口，发送数据到微信
    IWXAPI api;
    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
    api.sendReq(req);
  }

  /**
   * A billing code that counts as single-ride gets the single-ride title; every other code gets
   * the package title.
   */
  private void switchTitle(Order.Item order) {
    if (BikeManager.billingCodeIsSingleBike(order.billingCode)) {
      tvOrderName.setText(R.string.single_bike_finish);
    } else {
      tvOrderName.setText(R.string.package_bike_finish);
    }
  }

  public void onEvent(WechatEvent event) {
    if (event.baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Clearing the flag here lets launchForm open this screen again once this instance is gone.
    isStart = false;
  }

  /**
   * Does not call the default back handling; it launches the main screen instead.
   */
  @Override public void onBackPressed() {
    MainActivity.launchFrom(this);
  }

  /**
   * Sums actualAmount over all bills: for example, bills of 1.5 and 0.5 give 2. An empty bill list
   * shows 0.
   */
  private void displayPrice() {
    float price = 0;
    for (Order.Bill item : order.bills) {
      price += item.actualAmount;
    }
    tvDisplayPrice.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finish_bike_price, NumericUtil.doubleRemovedTrailZero(price)));
  }

  /**
   * The duration is rounded up to whole minutes, then split into hours and minutes. For example,
   * 61 min 10 s becomes 62 minutes, which is 1 hour 2 min and uses the hours-and-minutes text.
   * Exactly 120 minutes uses the hours-only text. A zero duration fails both earlier tests and
   * shows 0 hours 0 min.
   */
  private void displayBikeTime() {
    DateTime startAt = order.startedAt;
    DateTime completeAt = order.completedAt;
    long mills = completeAt.getMillis() - startAt.getMillis();
    int m = (int) Math.ceil(mills / 1000.0 / 60.0);
    int hour = m / 60;
    int min = m % 60;
    if (hour == 0 && min > 0) {
      tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_min, min));
    } else if (min == 0 && hour > 0) {
      tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time_only_hour, hour));
    } else {
      tvBikeTime.setText(GoBikeHtml.fromHtml(getContext(), R.string.bike_finsih_bike_time, hour, min));
    }
  }

  /**
   * Sums amount, discount and coupon over the bills and notes whether any bill used a season
   * ticket. If a ticket, a discount or a coupon applies, the summed amount is shown struck through
   * and the second price line appears; otherwise only the plain consumption label is shown.
   */
  private void displaySeasonTicks() {
    boolean useSeasonTicks = false;
    double amount = 0;
    double discount = 0;
    double coupon = 0;
    for (Order.Bill bill : order.bills) {
      if (bill.usedSeasonTicket) {
        useSeasonTicks = true;
      }
      amount += bill.amount;
      discount += bill.discount;
      coupon += bill.coupon;
    }
    boolean hasDiscount = discount > 0 || coupon > 0;
    tvRealPrice0.setVisibility(useSeasonTicks || hasDiscount ? View.VISIBLE : View.GONE);
    tvRealPrice.setText(useSeasonTicks || hasDiscount ? getString(R.string.bike_finish_benciqixingxiaofei_liandou, NumericUtil.doubleRemovedTrailZero(amount)) : getString(R.string.bike_finish_benciqixingxiaofei));
    // With a discount or coupon, the marker switches to the discount image. Otherwise it is
    // visible only for a season ticket and keeps the image it already has.
    if (!hasDiscount) {
      priceMarker.setVisibility(useSeasonTicks ? View.VISIBLE : View.GONE);
    } else {
      priceMarker.setImageResource(R.drawable.bike_finish_discount);
      priceMarker.setVisibility(View.VISIBLE);
    }
    if (useSeasonTicks || hasDiscount) {
      tvRealPrice.getPaint().setAntiAlias(true);//抗锯齿
      // The strike-through flag is ORed into the existing paint flags so that anti-aliasing and
      // other flags stay set.
      tvRealPrice.getPaint().setFlags(tvRealPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
  }

  /**
   * The appeal link is shown only when the order has a positive fine id. This method never hides
   * it, so in every other case it keeps its visibility from the layout.
   */
  private void displayMistakePark() {
    if (!(order == null) && !(order.fineId <= 0)) {
      tvMistakePark.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Below 1000 meters the raw meter count is shown with the meter unit. From 1000 up, the value is
   * converted to kilometres, for example 1500 becomes 1.5, formatted by NumericUtil and then shown
   * with the km unit.
   */
  private void displayDistance() {
    int distance = 0;
    if (order != null) {
      distance = order.getDistance();
    }

    String toShow;
    if (distance < 1000) {
      toShow = distance + getString(R.string.meter);
    } else {
      double dis = distance / 1000.0;
      String fmt1 = NumericUtil.doubleWithTwoTrailZero(dis);
      // The unformatted kilometre value is passed as the fallback for this parse.
      double fmtDis = NumericUtil.parseDoubleFromString(fmt1, dis);
      toShow = NumericUtil.doubleRemovedTrailZero(fmtDis) + getString(R.string.km);
    }
    tvBikeDistance.setText(toShow);
  }
}
