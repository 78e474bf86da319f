/*
 * The riding panel. refresh() chooses between a free-limit countdown and a tip, based on the
 * current bike's kind, the freeChargeLimit setting and the current order's start time. The
 * countdown is an inner CountDownTimer that updates a text each second and passes each tick to the
 * FreeLimitDialog opened from the lock-now text; when it finishes, the tip replaces the countdown.
 * showCountDownUI swaps the two layouts and tells an optional listener. Callers supply the trouble
 * and report-failure listeners, which are used by the tip link and the dialog. setDriveMessage
 * formats three values for the drive message view.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.RequiresApi;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.model.response.Order;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.dialog.FreeLimitDialog;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.util.DebugLog;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class HomeTopSingleUsing extends LinearLayout {
    private Bike bike;

    private HomeTopPopWindow homeTopPopWindow;

    @BindView(R.id.bike_info) TopViewDriveMessageView drivemessageView;

    @BindView(R.id.vsContent) RelativeLayout mVSContent;

    @BindView(R.id.spBig) View mSPBig;
    @BindView(R.id.spSmall) View mSPSmall;

    @BindView(R.id.tvCheckCountDown) TextView mTVCheckCountDown;
    @BindView(R.id.tvLockRightNow) TextView mTVLockRightNow;

    @BindView(R.id.rlLimit) RelativeLayout mRLLimit;
    @BindView(R.id.rlNoLimit) RelativeLayout mRLNoLimit;

    @BindView(R.id.tv) TextView tvTip;
    @BindView(R.id.tv_appeal) TextView tvAppeal;

    private FreeLimitCountDownTimer mFreeLimitCountDown;

    private OnShowCountDownListener mShowCountDownListener;

    FreeLimitDialog.OnReportFailureListener mReportListener;

    View.OnClickListener mTroubleListener;

    private FreeLimitDialog mLimitDialog;


    public HomeTopSingleUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopSingleUsing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }


    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_single_using,this);
        ButterKnife.bind(this, this);
    }


    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

    /**
     * With a limit of 300 s, an order started 120 s ago counts down 180 s. One started 400 s ago
     * gets the tip. One whose start is in the future counts down the full 300 s. A missing setting
     * or a limit of 0 or less also gets the tip.
     */
    public void refresh() {

        // Kind 1 never counts down: any running timer is cancelled, and the underlined appeal link
        // is shown.
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            showCountDownUI(false);
            endLimitCountDown();

            tvTip.setText(R.string.P1_0_1_S5_2);

            // setFlags replaces all the paint's flags, which clears anti-aliasing, so it is set
            // again on the next line.
            tvAppeal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            tvAppeal.getPaint().setAntiAlias(true);

            tvAppeal.setVisibility(VISIBLE);
        } else {
            int time = 0;
            if (AppSettings.getInstance().getAppSettings() != null
                    && AppSettings.getInstance().getAppSettings().freeChargeLimit != null) {
                // 整个的接口返回的时间是以秒为单位的
                time = AppSettings.getInstance().getAppSettings().freeChargeLimit.cache;
            }
            if (time > 0) {
                Order.Item order = BikeManager.getInstance().getCurOrder();
                // Without an order there is no start time to measure from, so the tip is shown and
                // nothing else runs.
                if (null == order) {
                    DebugLog.i("should not be here");
                    showBtBikeTipInfo();
                    return;
                }

                DateTime start = order.startedAt;
                DateTime now = DateTime.now();
                if (start == null) {
                    showBtBikeTipInfo();
                } else {
                    // Elapsed time in whole seconds. Integer division truncates, so 2,500 ms gives
                    // 2.
                    long timeLine = new Duration(start, now).getMillis() / 1000;
                    DebugLog.i(String.format(Locale.getDefault(),
                            "order starting for %d, config is %d", timeLine, time));
                    // When the elapsed time equals the limit exactly, the remaining time is 0, and
                    // a CountDownTimer started with 0 ms calls onFinish at once, which shows the
                    // tip.
                    if (timeLine > time) {
                        showBtBikeTipInfo();
                    } else {
                        if (timeLine < 0) {
                            //可能时间推迟的原因到时当前时间还比订单开始时间小
                            timeLine = time;
                        } else {
                            // The time left is the limit minus the elapsed seconds, e.g. 300 − 120
                            // = 180.
                            timeLine = Math.abs(time - timeLine);
                        }

                        DebugLog.i("order left time : " + timeLine);

                        showCountDownUI(true);

                        // Seconds are converted to milliseconds for the timer, with one tick every
                        // 1,000 ms, e.g. 180 s becomes 180,000 ms.
                        startLimitCountDown(timeLine * 1000, 1000);
                    }
                }
            } else {
                showBtBikeTipInfo();
            }

        }

    }

    /**
     * true shows the limit layout and the large spacer, and false shows the no-limit layout and
     * the small spacer. The listener hears the choice in both cases.
     */
    private void showCountDownUI(boolean isShow) {

        if (isShow) {
            mRLLimit.setVisibility(VISIBLE);
            mRLNoLimit.setVisibility(GONE);

            mSPBig.setVisibility(VISIBLE);
            mSPSmall.setVisibility(GONE);

            // Only the first click in each 600 ms window opens the dialog. The dialog gets the
            // report listener current at click time and is kept so ticks can reach it.
            RxView.clicks(mTVLockRightNow)
                    .throttleFirst(600, TimeUnit.MILLISECONDS)
                    .subscribe(aVoid -> {
                        mLimitDialog = FreeLimitDialog.show(getContext());
                        mLimitDialog.setReportListener(mReportListener);
                    });
        } else {
            mRLLimit.setVisibility(GONE);
            mRLNoLimit.setVisibility(VISIBLE);

            mSPBig.setVisibility(GONE);
            mSPSmall.setVisibility(VISIBLE);

            // Only the reference is cleared, so later ticks stop reaching a dialog that may still
            // be open.
            mLimitDialog = null;
        }

        if (mShowCountDownListener != null) {
            mShowCountDownListener.onShowCountDown(isShow);
        }

    }

    /**
     * Any running timer is cancelled first so only one counts down. The full seconds are shown at
     * once, e.g. 180,000 ms shows 180, before the first tick arrives.
     */
    private void startLimitCountDown(long millisInFuture, long countDownInterval) {
        endLimitCountDown();

        mTVCheckCountDown.setText(getResources().getString(R.string.home_top_single_using_countdown_unit, millisInFuture / 1000));
        mFreeLimitCountDown = new FreeLimitCountDownTimer(millisInFuture, countDownInterval);
        mFreeLimitCountDown.start();
    }

    /**
     * Cancels the timer and clears the field, so later calls do nothing until a new countdown
     * starts.
     */
    public void endLimitCountDown() {
        if(mFreeLimitCountDown != null) {
            mFreeLimitCountDown.cancel();
            mFreeLimitCountDown = null;
        }
    }


    /**
     * Leaves the countdown layout, which also notifies the countdown listener. The tip link passes
     * tvTip to the trouble listener when one is set, and the appeal link is hidden.
     */
    private void showBtBikeTipInfo() {
        showCountDownUI(false);

        tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.home_top_single_using_tip));
        SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.yellow_1), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(mTroubleListener != null) {
                    mTroubleListener.onClick(tvTip);
                }
            }
        });
        tvAppeal.setVisibility(GONE);
    }

    public void setOnClickTroubleTip(View.OnClickListener l) {
        mTroubleListener = l;
    }

    public void setOnReportFailureListener(FreeLimitDialog.OnReportFailureListener listener) {
        mReportListener = listener;
    }

    public void setOnShowCountDownListener(OnShowCountDownListener listener) {
        mShowCountDownListener = listener;
    }

    /**
     * The billing rule code of the current rental selects the rule whose unitLength is divided by
     * 60 for the burned string, e.g. 1800 gives 30. The current rental rules and the rule found by
     * that code must be non-null.
     */
    public void setDriveMessage(String burned, String time, String fee) {
        String rentalCode = BikeManager.getInstance().getCurRentalBillingRules().code;
        double unitLength = MainActivity.getInstance().getRentaBillingRuleByCode(rentalCode).unitLength;

        Spanned burnedStr = GoBikeHtml.fromHtml(getContext(),
                R.string.P1_0_4_S2_5,
                NumericUtil.doubleRemovedTrailZero(burned),
                NumericUtil.doubleRemovedTrailZero(unitLength / 60));
        Spanned timeStr =  GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_9, time);
        Spanned feeStr;

        // The two branches differ only in the last argument, which is true when the rental uses
        // season tickets.
        if(BikeManager.getInstance().hasUseSeasonTicks(rentalCode)){
            feeStr = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, fee, R.drawable.home_top_season_tick_icon, true);
        } else {
            feeStr = GoBikeHtml.fromHtml(getContext(), R.string.P1_0_1_S5_7, fee, R.drawable.home_top_season_tick_icon, false);
        }

        drivemessageView.setText(burnedStr, timeStr, feeStr);
    }

    /**
     * Only kind 1 opens the feedback form, with the reason "BillingError". Clicks for other kinds
     * are ignored.
     */
    @OnClick(R.id.tv_appeal)
    public void tvAppealClick() {
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "BillingError");
        }
    }


    public interface OnShowCountDownListener {
        void onShowCountDown(boolean isShow);
    }

    private final class FreeLimitCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture
         *      The number of millis in the future from the call to {@link #start()}
         *      until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval
         *      The interval along the way to receive
         *      {@link #onTick(long)} callbacks.
         */
        public FreeLimitCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Milliseconds are truncated to whole seconds, e.g. 179,400 gives 179. The same number
         * goes to the text and to the open dialog.
         */
        @Override public void onTick(long millisUntilFinished) {
            int second = (int)(millisUntilFinished / 1000);
            DebugLog.i("onTick " + second);

            mTVCheckCountDown.setText(getResources()
                    .getString(R.string.home_top_single_using_countdown_unit, second));
            if(mLimitDialog != null) {
                mLimitDialog.onTick(second);
            }
        }

        /**
         * Any open dialog is dismissed and dropped before the layout switches to the tip.
         */
        @Override public void onFinish() {
            DebugLog.i("tick finish");
            if(mLimitDialog != null) {
                mLimitDialog.dismiss();
                mLimitDialog = null;
            }
            showBtBikeTipInfo();
        }
    }
}
