/*
 * Presents a screen of buttons, each wired in onCreate to launch another screen or run a canned
 * flow: sign-in, password change, font, main, map and other activities, a payment call on a fixed
 * order string, a bike-stations screen fed from a fixed JSON string, and an upload of a fixed
 * station. The activity registers with SDKEventBus in onCreate and unregisters in onDestroy, and
 * onEvent toasts the session id from a SignedInEvent. The upload button reads the static
 * pointsList, which the static initializer fills before any instance exists.
 */
package com.renladex.bike.ui.temp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.PostBikeStationsRequest;
import com.renladex.bike.api.volleyresponse.BikeStationsResponse;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.BikeStation;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.service.AMapLocationService;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.bike.BikeFinishActivity;
import com.renladex.bike.ui.bike.BikeParkingPhotoActivity;
import com.renladex.bike.ui.station.BikeStationActivity;
import com.renladex.bike.ui.user.AuthenticationActivity;
import com.renladex.bike.ui.user.MyCreditActivity;
import com.google.gson.Gson;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HelloWorldActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister call in onDestroy, so the registration lasts exactly as long as
    // this activity.
    SDKEventBus.getDefault().register(this);
    setContentView(R.layout.activity_hello_world);

    findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        LoginLibrary.getInstance().goSignIn();
      }
    });

    findViewById(R.id.btn_change_password).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ChangePasswordActivity.launchFrom(v.getContext());
      }
    });
    findViewById(R.id.btn_font).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, TempFontActivity.class));
      }
    });

    findViewById(R.id.btn_go_main).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, MainActivity.class));
      }
    });

    findViewById(R.id.btn_alipay_demo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String s =
            "partner=\"PARTNER_ID_PLACEHOLDER\"&seller_id=\"PARTNER_ID_PLACEHOLDER\"&out_trade_no=\"10013689445\"&subject=\"Life购买商品\"&body=\"Life购买商品\"&total_fee=\"6.31\"¬ify_url=\"http://203.0.113.10:8023/Fund/Notifications/10013689445\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&return_url=\"http://203.0.113.10:8023/Fund/Redirections/10013689445\"&it_b_pay=\"1440m\"&sign=\"SIGN_PLACEHOLDER\"&sign_type=\"MD5\"";
        // The payment call is subscribed on a new thread, and its result is observed on the main
        // thread, so the logging and toast below run on the main thread.
        Alipay.createObservable(HelloWorldActivity.this, s)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Alipay.PayResult>() {
              @Override public void call(Alipay.PayResult payResult) {
                DebugLog.d(payResult.toString());
                ToastUtil.showToast(payResult.toString());
                if ("9000".equals(payResult.getResultStatus())) {
                  // 支付成功
                }
              }
            });
      }
    });

    findViewById(R.id.btn_auth_demo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(getApplicationContext(), AuthenticationActivity.class));
      }
    });

    findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, BasicMapActivity.class));
      }
    });

    findViewById(R.id.btn_bike_finish).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, BikeFinishActivity.class));
      }
    });

    findViewById(R.id.btn_view_large_photo).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Builds a Bike by hand with only comments, likedByMe, photoId and photoUrl set, and
        // passes it straight to the photo screen.
        Bike bike = new Bike();
        bike.comments = "月圆之夜紫禁之巅";
        bike.likedByMe = false;
        bike.photoId = "111111";
        bike.photoUrl = "http://attach2.scimg.cn/forum/201411/26/232215f5zvyy0yhzg9d9hs.jpg";
        BikeParkingPhotoActivity.launchFrom(HelloWorldActivity.this, bike);
      }
    });

    findViewById(R.id.btn_view_my_credit).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(HelloWorldActivity.this, MyCreditActivity.class));
      }
    });

    findViewById(R.id.btn_bike_stations).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The location service is started before the station screen opens.
        AMapLocationService.startLocation(v.getContext());
        // Parses a fixed one-item response with Gson into BikeStationsResponse.Data, then copies
        // its items into an ArrayList sized to match, so stations holds the single parsed station
        // when the station screen is launched.
        String s = "{\"count\":1,\"items\":[{\"id\":2925822,\"name\":\"示例路100弄 示例花园\",\"gLongitude\":121.5510332401,\"gLatitude\":31.2106267271,\"totalSpaces\":200,\"points\":[[31.2106435196726,121.550780111339],[31.2107588011,121.551239245205],[31.2106164503432,121.551266368637],[31.2104881217154,121.550847262518]]}]}";
        BikeStationsResponse.Data data =
            new Gson().fromJson(s, BikeStationsResponse.Data.class);
        ArrayList<BikeStation> stations = new ArrayList<>(data.items.size());
        stations.addAll(data.items);
        BikeStationActivity.launchFrom(v.getContext(), stations, 0);
      }
    });

    findViewById(R.id.btn_upload_bike_stations).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Uploading needs a signed-in user; otherwise the click only opens sign-in and returns,
        // and the user must tap again after signing in.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
          LoginLibrary.getInstance().goSignIn();
          return;
        }

        PostBikeStationsRequest requestModel = new PostBikeStationsRequest();
        requestModel.name = "测试停车位1459";
        requestModel.totalSpaces = 1459;
        requestModel.province = "上海市";
        requestModel.city = "上海市";
        requestModel.area = "浦东新区";
        // Each pair in pointsList becomes one row of two doubles, so with the four pairs set
        // below, points is 4 by 2.
        requestModel.points = new double[pointsList.size()][2];
        for (int i = 0; i < requestModel.points.length; i++) {
          Pair<Double, Double> point = pointsList.get(i);
          for (int j = 0; j < requestModel.points[0].length; j++) {
            // The even column takes pair.first and the odd column takes pair.second, so row 1
            // becomes {31.2107, 121.55134}. If pointsList is empty, the outer loop never runs and
            // points[0] is never read.
            if (j % 2 == 0) {
              requestModel.points[i][j] = point.first;
            } else {
              requestModel.points[i][j] = point.second;
            }
          }
        }
        // Success only shows a toast. Failures go to ErrorCodeAction, whose override here adds
        // nothing beyond calling super.
        ApiClient.requestPostBikeStations(requestModel)
            .subscribe(new Action1<ResponseModel>() {
              @Override public void call(ResponseModel responseModel) {
                ToastUtil.showToast("上传成功");
              }
            }, new ErrorCodeAction(v.getContext()){
              @Override public void call(Throwable throwable) {
                super.call(throwable);
              }
            });
      }
    });
  }

  @Override protected void onDestroy() {
    SDKEventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Shows a toast with the session id carried by the signed-in event, received through the
   * registration made in onCreate.
   */
  public void onEvent(SignedInEvent event) {
    Toast.makeText(this, event.signInResponseData.getSessionId(), Toast.LENGTH_SHORT).show();
  }

  /**
   * Shared by every instance and read only by the upload button. The static block below runs when
   * the class is initialized, so the list is filled before any click can happen.
   */
  private static List<Pair<Double, Double>> pointsList = new ArrayList<>();
  static {
    pointsList.add(new Pair<>(31.210677, 121.55083));
    pointsList.add(new Pair<>(31.2107, 121.55134));
    pointsList.add(new Pair<>(31.2107, 121.551571));
    pointsList.add(new Pair<>(31.210677, 121.551426));
  }
}
