package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;

public class AboutActivity extends BaseUiActivity {

  @BindView(R.id.name_and_icon) TextView tvNameIcon;
  @BindView(R.id.paragraph_4) TextView tvCustomerService;
  @BindView(R.id.copyright) View copyright;

  public static void launchFrom(Context context) {
    final Intent starter = new Intent(context, AboutActivity.class);
    context.startActivity(starter);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getNavigationBar().setTitleText(R.string.P2_8_4_S1_1);
    setContentView(R.layout.activity_about);
    // Must come after setContentView so the annotated views exist to be found.
    ButterKnife.bind(this);
    tvNameIcon.setText(getString(R.string.app_name) + " V2.7.0");
    displayCustomerServiceInfo();
    setMultiClickListener();
  }

  private void displayCustomerServiceInfo() {
    final String telphone = AppSettings.getInstance().getAppSettings().tel;
    final String qq = AppSettings.getInstance().getAppSettings().qq;

    URLSpan span = new URLSpan("") {
      @Override
      public void onClick(View widget) {
        final Spanned message = GoBikeHtml.fromHtml(getContext(), R.string.llloginsdk_fragment_me_call_customer, telphone);
        DialogUtil.showDialogOkCancel(getContext(),
                message,
                getString(R.string.P1_0_D2_2),
                getString(R.string.call), new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    Util.callServiceTel(getContext());
                  }
                });
      }
    };

    // The string resource is formatted with the phone and QQ values, then parsed as HTML so its
    // markup becomes styled spans in the text view.
    tvCustomerService.setText(Html.fromHtml(getString(R.string.P2_8_4_S1_4, telphone, qq)));
    SpanableUtil.addHrefClickCustomTel(this, tvCustomerService, getResources().getColor(R.color.purple_4));
  }

  /**
   * Counts rapid taps on one view and runs a task when the count reaches DO_STUFF_TAP. All its
   * state lives in the instance that the installed click listener captures.
   */
  static final class ChannelEasterEgg {
    // 用来触发事件的连续点击次数
    private static final int DO_STUFF_TAP    = 7;
    // 相邻两次点击，时间间隔设置为800ms，超过这个时间间隔，连续点击无效，tapCount清零
    private static final long MAX_TAP_INTERVAL = 800;

    /**
     * 点击次数达到DO_STUFF_TAP时执行的任务。
     */
    private Runnable mRunnable;
    /**
     * 上一次点击发生的时间。
     * 用于计算相邻的两次点击是否在MAX_TAP_INTERVAL时间内。
     * 如超出此间隔，则去掉之前所有点击，tapCount回复到初始值。
     */
    private long lastTapTime;
    /**
     * 点击次数计数，即连续点击棋子计数。
     * 随着有效点击（指两次点击时间间隔最大不超过MAX_TAP_INTERVAL）发生而递增；
     * 随着无效点击发生而被重置。
     */
    private int tapCount;


    public ChannelEasterEgg(View target, Runnable runnable) {
      init(target, runnable);
    }

    /**
     * A null target does nothing. A null runnable clears any existing listener on the target
     * instead of installing one.
     */
    private void init(View target, Runnable runnable) {
      if (target != null) {
        if (runnable == null) {
          target.setOnClickListener(null);
        } else {
          mRunnable = runnable;
          reset();
          target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              long tempTime = System.currentTimeMillis();
              // A lastTapTime of 0 means no earlier tap, so the first tap never resets. Example:
              // taps at 1000, 1500 and 2400 ms count 1 and 2; the 900 ms gap before the third
              // exceeds 800, so the count resets and the third tap counts as 1.
              if (lastTapTime > 0 && tempTime - lastTapTime > MAX_TAP_INTERVAL) {
                reset();
              }
              lastTapTime = tempTime;
              tapCount += 1;

              DebugLog.v("After: lastTapTime = " + lastTapTime
                      + ", tapCount = " + tapCount
                      + "\n");

              // Checked with equality because reset runs right after firing. The seventh valid tap
              // runs the task, and an eighth starts a new count at 1.
              if (tapCount == DO_STUFF_TAP) {
                mRunnable.run();
                reset();
              }
            }
          });
        }
      }
    }

    private void reset() {
      // Zero doubles as the no-previous-tap marker that onClick tests.
      lastTapTime = 0;
      tapCount = 0;
    }
  }

  private void setMultiClickListener() {
    new ChannelEasterEgg(copyright, new Runnable() {
      @Override
      public void run() {
        String appChannel = MainApplication.getAppChannel();
        DialogUtil.showDialogOk(getContext(), getString(R.string.channel, appChannel), getString(R.string.P1_1_D1_3), true, null);
      }
    });
  }
}
