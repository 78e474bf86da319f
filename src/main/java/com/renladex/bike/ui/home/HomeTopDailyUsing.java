/*
 * A vertical panel that shows a time view, a finish button and a tip line, with their content set
 * by refresh() from the current bike's kind and lock state, which it reads from BikeManager. Each
 * clickable tip opens the feedback form with the bike code and a failure reason. The views exist
 * only after initView has run in the constructor, so refresh() must be called later, and again
 * whenever the bike's state changes.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.weight.HomeTopTimeView;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class HomeTopDailyUsing extends LinearLayout {
    @BindView(R.id.timeview) HomeTopTimeView timeView;
    @BindView(R.id.btn_bike_finish) Button btnFinishBike;
    @BindView(R.id.tv_tip) TextView tvTip;

    private HomeTopPopWindow homeTopPopWindow;

    public HomeTopDailyUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopDailyUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopDailyUsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopDailyUsing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_daily_using,this);
        ButterKnife.bind(this, this);
        // The time view's description is cleared and its text view set to GONE, so it takes no
        // space in this panel.
        timeView.setDesText(null);
        timeView.getDesTextView().setVisibility(View.GONE);
    }

    /**
     * getCurBike() is dereferenced with no check, so a current bike must exist. For a kind other
     * than 1 or 2 nothing is touched, and the views keep whatever the previous call left.
     */
    public void refresh() {
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            // Kind 1 never shows the finish button. INVISIBLE keeps its space in the layout,
            // unlike GONE.
            btnFinishBike.setVisibility(View.INVISIBLE);
            if (!BikeManager.getInstance().getCurBike().isLocked) {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_cannotlock_tip));
                // The span makes the link in the tip's HTML clickable in white. The click reads
                // the current bike again, so it reports the bike current at click time, with the
                // reason "CanNotLock".
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotLock");
                    }
                });
            } else {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_cannotunlock_tip));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotUnLock");
                    }
                });
            }
        }

        else if (BikeManager.getInstance().getCurBike().kind == 2) {
            // Kind 2 shows the finish button only while the bike is unlocked.
            if (!BikeManager.getInstance().getCurBike().isLocked()) {
                btnFinishBike.setVisibility(View.VISIBLE);
            } else {
                btnFinishBike.setVisibility(View.INVISIBLE);
            }

            if (BikeManager.getInstance().getCurBike().isLocked()) {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.bluetoothlock_using_unlock_tip));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotUnLock");
                    }
                });
            } else {
                // The unlocked tip gets no click handler, and setText drops any span left by an
                // earlier call.
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_bluetoothlock_cannotlock_tip));
            }

        }
    }

    @Deprecated
    public Observable<Void> getFinishClickObserver() {
        // Emits an item for each click on the finish button; callers that need the button itself
        // use getFinishBtn().
        return RxView.clicks(btnFinishBike)
                .doOnError(throwable -> {
                    RxView.clicks(btnFinishBike);
                });
    }

    public Button getFinishBtn() {
        return btnFinishBike;
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }

}
