/*
 * Shows the user's season ticket state and lets them renew it by buying one of the offered ticket
 * options. onCreate fills the expiry time and the remaining-time text from the cached UserInfo,
 * then calls refresh, which loads the options into the grid and clears any selection. Tapping a
 * grid item stores it in curTick and enables the confirm button; confirming asks once more, posts
 * the renewal, and either opens the result screen or handles the error codes 461 (offer to
 * recharge) and 483 (dialog whose OK reloads the options). The balance line is recomputed in
 * onResume and on each UserInfoUpdatedEvent.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.request.SeasonTick;
import com.renladex.bike.model.response.PostSeasonTicksReponse;
import com.renladex.bike.model.response.QuerySeasonTicketReponse;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.adapter.MySeasonTickAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.TimeUtil;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;

import rx.functions.Action1;

public class SeasonTicketActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener{
    /**
     * Options from the last successful querySeasonTicket call, in the order the grid shows them.
     */
    private List<QuerySeasonTicketReponse.Item> seasonTicks;
    private MySeasonTickAdapter adapter;
    @BindView(R.id.gv_seasontick) ExpandableHeightGridView gridView;
    @BindView(R.id.tv_seasonTicketexpiry)TextView tvSeasonTicketExpiry;
    @BindView(R.id.tv_balance)TextView tvBalance;
    @BindView(R.id.tv_time)TextView tvTime;
    @BindView(R.id.btn_confirm) TextView btnConfirm;
    /**
     * Option chosen in the grid; refresh resets it to null, and the confirm button is enabled only
     * after onItemClick sets it.
     */
    QuerySeasonTicketReponse.Item curTick;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tongpiao);
        ButterKnife.bind(this);
        adapter = new MySeasonTickAdapter(this);
        gridView.setAdapter(adapter);
        // Expanded mode lets the grid show all options rather than scrolling on its own.
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(this);

        navigationBar.setTitleText(R.string.P2_11_S1_1);

        // The right-hand navigation action opens the recharge screen.
        navigationBar.addRightView(getResources().getString(R.string.P2_1_S1_7), new View.OnClickListener() {
            @Override public void onClick(View v) {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        });

        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        // Absolute expiry, shown in a fixed date-time pattern.
        tvTime.setText(TimeUtil.getFormattedTimeISO(userInfo.seasonTicketExpiry, "yyyy-MM-dd HH:mm:ss"));
        // The countdown is treated as seconds and rounded up to whole minutes; for example 3601 s
        // gives ceil(60.02) = 61 minutes.
        int totalMinute = (int) Math.ceil((double) userInfo.seasonTicketCountDown
                / 60);
        // 61 minutes gives 1 hour, and the remainder below keeps 1 minute; under one hour the
        // minutes are kept whole.
        int totalHour = totalMinute / 60;
        if (totalHour > 0) {
            totalMinute = totalMinute % 60;
        }
        // Whole days; the branches below pick the text form from days, leftover hours and leftover
        // minutes.
        int totalDay = totalHour / 24;
        if (totalDay > 0) {
            // Exactly one day: 86400 s gives 1440 minutes, 24 hours and 0 minutes, shown as 24
            // hours rather than as 1 day.
            if (totalDay == 1  && totalMinute == 0 && totalHour % 24 == 0) { // 1天整
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                        R.string.seasonticks_time_only_hour,
                        R.drawable.tongpiao_date,
                        totalHour));
            } else if (totalHour % 24 > 0) {// 1天+
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                        R.string.P2_11_S1_2,
                        R.drawable.tongpiao_date,
                        totalDay, totalHour % 24));
            } else {//只有天
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                        R.string.seasonticks_time_only_day,
                        R.drawable.tongpiao_date, totalDay));
            }
        } else {
            // Under one hour only minutes are shown; a countdown of 0 gives 0 minutes.
            if (totalHour < 1) { // < 1 小时
                tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                        R.string.seasonticks_time_only_min,
                        R.drawable.tongpiao_date,
                        totalMinute));
            } else {
                if (0 == totalMinute) { // 整数小时
                    tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                            R.string.seasonticks_time_only_hour,
                            R.drawable.tongpiao_date,
                            totalHour));
                } else {// 几小时零几分
                    // Hours and minutes, for example 3601 s gives 1 hour 1 minute.
                    tvSeasonTicketExpiry.setText(GoBikeHtml.fromHtml(getContext(),
                            R.string.seasonticks_time_max_hour,
                            R.drawable.tongpiao_date,
                            totalHour, totalMinute));
                }
            }
        }
        // Disabled until a grid item is picked; refresh disables it again.
        btnConfirm.setEnabled(false);
        refresh();
    }

    /**
     * Reloads the options, replaces the grid contents and drops the selection, so a stale curTick
     * is never submitted after a reload.
     */
    final void refresh() {
        showLoadingDialog(this);
        ApiClient.querySeasonTicket().subscribe(new Action1<QuerySeasonTicketReponse>() {
            @Override public void call(QuerySeasonTicketReponse rsp) {
                seasonTicks = rsp.data.items;
                adapter.clear();
                adapter.addAll(seasonTicks);
                curTick = null;
                btnConfirm.setEnabled(false);
                dismisLoading();
            }
        }, new ErrorCodeAction(getContext()){
            @Override public void call(Throwable throwable) {
                dismisLoading();
                // When the network-error helper returns non-null nothing more is done here; its
                // cancel button closes the screen and its OK button retries refresh. Any other
                // error goes to the default ErrorCodeAction handling.
                if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable, getContext(), new View.OnClickListener() {
                    @Override public void onClick(View v) {//取消
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override public void onClick(View v) {//确定
                        refresh();
                    }
                }) != null) {
                    //就是网络错误
                } else {
                    super.call(throwable);
                }
            }
        });

    }

    /**
     * Fired when user info changes elsewhere, for example after a recharge, so the balance line
     * follows it.
     */
    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refreshLiandou();
    }

    @Override protected void onResume() {
        super.onResume();
        refreshLiandou();
    }

    /**
     * Balance is credit minus overdraft, with a value that cannot be parsed counted as 0.0; for
     * example 12.5 minus 2 gives 10.5, shown without trailing zeros.
     */
    private void refreshLiandou() {
        UserInfo info = MainApplication.getApplication().getUserInfo();
        String lianDou = NumericUtil.doubleRemovedTrailZero(NumericUtil.parseDoubleFromString(info.creditAmount,0.0) - NumericUtil.parseDoubleFromString(info.overdraft,0.0));
        tvBalance.setText(GoBikeHtml.fromHtml(SeasonTicketActivity.this, R.string.P2_1_1_S1_1, lianDou));
    }

    /**
     * Relies on curTick being set, which holds because the button is only enabled after a grid
     * selection; the dialog text shows the selected option's period.
     */
    @OnClick(R.id.btn_confirm) public void onClickConfirm(){
        DialogUtil.showDialogOkCancel(
                getContext(),
                getString(R.string.confirm_renew_season_ticks, NumericUtil.doubleRemovedTrailZero(curTick.period)),
                getResources().getString(R.string.P1_0_D2_2),
                getResources().getString(R.string.P1_1_D1_3),
                new View.OnClickListener() {
                    @Override public void onClick(View v) {

                        // The request carries only the id of the chosen option.
                        SeasonTick req = new SeasonTick();
                        req.id = curTick.id;
                        showLoadingDialog(getContext());
                        ApiClient.postSeasonTick(req)
                                .subscribe(new Action1<PostSeasonTicksReponse>() {
                                               @Override public void call(PostSeasonTicksReponse rsp) {
                                                   dismisLoading();
                                                   // On success the result screen opens in RENEW mode
                                                   // with the response data.
                                                   BuySeasonTickReultActivity
                                                           .launchForm(SeasonTicketActivity.this,
                                                                   rsp.data, BuySeasonTickReultActivity.Result.RENEW);
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            @Override public void call(Throwable throwable) {
                                                dismisLoading();
                                                throwable.printStackTrace();
                                                // Only ServiceThrowable carries a server code;
                                                // anything else just shows its message.
                                                if (throwable instanceof ServiceThrowable) {
                                                    ServiceThrowable t = (ServiceThrowable) throwable;
                                                    int code = t.getCode();
                                                    // Code 461 shows the server message with a button
                                                    // that opens recharge.
                                                    if (code == 461) {
                                                        DialogUtil.showDialogOkCancel(getContext(), t.getMessage(),
                                                                getResources().getString(R.string.P0_4_D2_3),
                                                                getResources().getString(R.string.go_recharge_liandou),
                                                                new View.OnClickListener() {
                                                                    @Override public void onClick(View v) {
                                                                        LiandouRechargeActivity.launchFrom(
                                                                                getContext());
                                                                    }
                                                                });
                                                    } else if (code == 483) {
                                                        // Code 483 shows a dialog that cannot be cancelled,
                                                        // whose OK reloads the option list through refresh.
                                                        CommonDialog.Params params = CommonDialog.paramsBuilder(getContext()).setCancelable(false).setMessage(t.getMessage()).setOkButton(R.string.P0_4_D2_3, view -> refresh()).build();
                                                        CommonDialog.show(getContext(), params);
                                                    } else {
                                                        ToastUtil.showToast(throwable.getMessage());
                                                    }
                                                } else {
                                                    ToastUtil.showToast(throwable.getMessage());
                                                }
                                            }
                                        }
                                );
                    }
                });
    }

    /**
     * Tapping the selected item again deselects it (position -1) and disables confirm; curTick
     * keeps its old value, but the disabled button prevents it from being submitted.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == adapter.getSelectPos()){
            adapter.setSelectPos(-1);
            btnConfirm.setEnabled(false);
        }else{
            adapter.setSelectPos(position);
            curTick = adapter.getSelectSeasonTick();
            btnConfirm.setEnabled(true);
        }
    }
}
