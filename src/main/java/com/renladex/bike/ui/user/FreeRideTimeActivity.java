/*
 * Shows the user's total and today's free ride time in whole minutes, plus an explanation of the
 * daily cap from app settings. onCreate paints the user info the application already holds, then
 * asks UserInfoRequester for a fresh copy. Updated data arrives in onEvent as a
 * UserInfoUpdatedEvent and goes through the same refreshUserInfoDisplay. The navigation bar's
 * right button opens FreeRideTimeDetailsActivity.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.userinfo.UserInfoRequester;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.UserInfoBaseActivity;
import com.renladex.bike.util.NumericUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.concurrent.TimeUnit;

public class FreeRideTimeActivity extends UserInfoBaseActivity {

    public static void launchFrom(Context from) {
        Intent intent = new Intent(from, FreeRideTimeActivity.class);
        from.startActivity(intent);
    }

    @BindView(R.id.tv_free_time) TextView tvFreeTime;
    @BindView(R.id.tv_free_time_today) TextView tvFreeTimeToday;
    @BindView(R.id.free_ride_explain) TextView tvFreeRideExplain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_9_S1_1);
        getNavigationBar().addRightView(getString(R.string.P2_1_S1_2), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreeRideTimeDetailsActivity.launchFrom(getContext());
            }
        });
        setContentView(R.layout.activity_free_ride_time);
        ButterKnife.bind(this);
        // The cached copy is drawn first, and the refreshed one replaces it when the event
        // arrives.
        refreshUserInfoDisplay(MainApplication.getApplication().getUserInfo());
        UserInfoRequester.refreshUserInfo();

        // The daily limit is divided by 60 before formatting, so a limit of 1800 becomes 30.
        tvFreeRideExplain.setText(getResources()
                                          .getString(R.string.P2_9_S1_4,
                                                     NumericUtil.doubleRemovedTrailZero(AppSettings.getInstance()
                                                                                        .getAppSettings().dayFreeDurationUpperLimit / 60)));
        findViewById(R.id.btn_bottom).setVisibility(View.GONE);
    }

    @Override
    public void onEvent(UserInfoUpdatedEvent event) {
        refreshUserInfoDisplay(event.userInfo);
    }

    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        ToastUtil.showToast(R.string.debug_toast_still_developing);
    }

    private void reset() {
        tvFreeTime.setText("0");
        tvFreeTimeToday.setText("0");
    }

    /**
     * Both fields are zeroed before the null check, so missing user info leaves 0 in each.
     */
    private void refreshUserInfoDisplay(UserInfo userInfo) {
        reset();
        if (userInfo == null) {
            return;
        }

        // The string is parsed with 0.0 as the fallback, truncated to whole seconds and then
        // floored to minutes: "125.7" gives 125 seconds and 2 minutes.
        long totalTimeInSec = (long) NumericUtil.parseDoubleFromString(userInfo.freeDuration,
                                                                       0.0);
        long totalTimeInMin = TimeUnit.SECONDS.toMinutes(totalTimeInSec);
        tvFreeTime.setText(String.valueOf(totalTimeInMin));

        long todayTimeInSec = (long) NumericUtil.parseDoubleFromString(userInfo.freeDurationToday,
                                                                       0.0);
        long todayTimeInMin = TimeUnit.SECONDS.toMinutes(todayTimeInSec);
        tvFreeTimeToday.setText(String.valueOf(todayTimeInMin));
    }
}
