/*
 * Helpers that show a two-button retry dialog for failed network requests, built with
 * CommonDialog.
 */
package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.view.View;

import com.renladex.bike.api.throwable.ClientThrowable;
import com.bratarel.loginlib.ui.dialog.CommonDialog;

public class NetWorkErrorDialog {

  /**
   * Shows the dialog only for a ClientThrowable. Any other throwable, or null, returns null and
   * shows nothing.
   */
  public static CommonDialog shouldShowNetWorkErrorDialog(Throwable throwable, Context context,
      View.OnClickListener cancelListener, final View.OnClickListener refreshListener) {
    if (throwable instanceof ClientThrowable) {
      return showNetWorkErrorDialog(context, cancelListener, refreshListener);
    }
    return null;
  }

  public static CommonDialog showNetWorkErrorDialog(Context context,
      View.OnClickListener cancelListener, final View.OnClickListener refreshListener) {
    CommonDialog.Params params = new CommonDialog.Params.Builder(context).setTitle("请求失败")
        .setMessage("网络连接中断是否刷新")
        .setCancelButton("取消", cancelListener)
        .setOkButton("刷新", new View.OnClickListener() {

          // Wrapping refreshListener makes null allowed for the refresh action. The cancel
          // listener goes to the builder unwrapped.
          @Override public void onClick(View v) {
            if (refreshListener != null) {
              refreshListener.onClick(v);
            }
          }
        })
        .build();
    return CommonDialog.show(context, params);
  }
}
