/*
 * Runs an Alipay payment on a worker thread and reports one parsed result through a static
 * callback. startToPay stores the callback, builds a PayTask from the activity when the channel is
 * Alipay, and starts this IntentService with the channel and order string as extras.
 * onHandleIntent passes Alipay orders to aliPay, which starts a thread that calls PayTask.pay and
 * parses its "key={value};" reply into a PayResultEntity. The callback and the PayTask sit in
 * static fields shared by the caller and the worker, so startToPay must run before the intent is
 * handled, and a second call replaces both.
 */
package com.renladex.bike.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renladex.bike.model.PayResultEntity;
import com.alipay.sdk.app.PayTask;

/**
 * 支付任务
 *
 */
public class JsPayService extends IntentService {
  public static final String ALI_PAYMENT = "Alipay";
  public static final String WX_PAYMENT = "Weixin";
  /**
   * Built in startToPay and read by the worker. It is guarded by the class lock because the worker
   * clears it from another thread, and only when it still holds the task that worker captured.
   */
  private static PayTask alipay = null;
  private final String TAG = JsPayService.class.getSimpleName();
  /**
   * Receives the one result of the latest startToPay. It is set to null after reporting, so a
   * later reply cannot reach an earlier caller.
   */
  private static IPayResultCallback sPayResultCallback;

  /**
   * @param payChannel 支付渠道
   * @param prePayMsg 预支付信息
   * @param callback 支付结果回调
   */
  public static void startToPay(Activity activity, String payChannel, String prePayMsg,
                                IPayResultCallback callback) {

    sPayResultCallback = callback;

    Log.i("JsPayService", "startToPay");

    // payChannel must be non-null. Only the Alipay channel gets a PayTask, and onHandleIntent
    // ignores every other channel.
    if (payChannel.equals(ALI_PAYMENT)) {
      synchronized (JsPayService.class) { alipay = new PayTask(activity); }
    }

    Intent intent = new Intent(activity, JsPayService.class);
    intent.putExtra("payment", payChannel);
    intent.putExtra("order", prePayMsg);
    activity.startService(intent);
  }

  public JsPayService() {
    super("JsPayService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      String payChannel = intent.getStringExtra("payment");
      String prePayStr = intent.getStringExtra("order");
      if (ALI_PAYMENT.equals(payChannel)) {
        aliPay(prePayStr);
      }
    }
  }

  private void aliPay(final String orderInfo) {
    Log.i(TAG, "pay==" + orderInfo);

    if (orderInfo == null) return;

    // Captured so the worker keeps this task even if a later startToPay replaces alipay, and so
    // the clear below drops only its own task.
    final PayTask task = alipay;
    Runnable payRunnable = new Runnable() {
      @Override public void run() {
        String result = task.pay(orderInfo, true);
        Log.i(TAG, "payRESULT==" + result);

        // With no callback set, the result is only logged and alipay is left in place.
        if (sPayResultCallback != null) {
          // An empty or null reply is reported as status "4000" with an empty message.
          if (TextUtils.isEmpty(result)) {
            PayResultEntity payResultEntity = new PayResultEntity(ALI_PAYMENT, "4000", "");
            sPayResultCallback.onPayResult(payResultEntity);
            sPayResultCallback = null;
            synchronized (JsPayService.class) { if (alipay == task) alipay = null; }
          } else {
            // 处理交易请求返回字符串
            String status = null;
            String message = null;
            // Parses entries like "resultStatus={123};memo={abc}" into status "123" and message
            // "abc". A key that never appears leaves its value null.
            for (String item : result.split(";")) {
              String[] datas = item.split("=");
              if (datas.length >= 2) {
                if ("resultStatus".equals(datas[0])) {
                  String value = datas[1];
                  int indexOfStart = value.indexOf("{");
                  int indexOfEnd = value.indexOf("}");
                  // Splitting on "=" keeps only the text before a second "=". A memo such as
                  // "{a=b}" therefore loses its closing brace, and message stays null.
                  if (indexOfStart != -1 && indexOfEnd != -1 && indexOfStart < indexOfEnd) {
                    status = value.substring(indexOfStart + 1, indexOfEnd);
                    Log.i(TAG, "payRESULT==" + status);
                  }
                }
                if ("memo".equals(datas[0])) {
                  String value = datas[1];
                  int indexOfStart = value.indexOf("{");
                  int indexOfEnd = value.indexOf("}");
                  if (indexOfStart != -1 && indexOfEnd != -1 && indexOfStart < indexOfEnd) {
                    message = value.substring(indexOfStart + 1, indexOfEnd);
                    Log.i(TAG, "payRESULT==" + status);
                  }
                }
              }
            }

            PayResultEntity payResultEntity = new PayResultEntity(ALI_PAYMENT, status, message);
            sPayResultCallback.onPayResult(payResultEntity);
            sPayResultCallback = null;
            synchronized (JsPayService.class) { if (alipay == task) alipay = null; }
          }
        }
      }
    };

    Thread payThread = new Thread(payRunnable);
    payThread.start();
  }

  /**
   * Called on the payment worker thread, not the main thread, so UI work in an implementation must
   * be posted back.
   */
  public interface IPayResultCallback {
    void onPayResult(PayResultEntity result);
  }
}
