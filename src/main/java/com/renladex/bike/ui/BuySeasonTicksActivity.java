/*
 * Loads the list of season tickets from the server into a grid, lets the user select one tile, and
 * buys that ticket after a confirmation dialog. refresh fills the adapter and clears the
 * selection, onItemClick toggles the selection and stores it in curTick, and onClickBuySeasonTicks
 * posts curTick's id and hands the response to the result screen. The buy button stays disabled
 * until a tile is selected, so the purchase flow can rely on curTick being set. The balance row is
 * redrawn on every resume and on each user-info event, and is hidden when no user is signed in.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.style.ClickableSpan;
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
import com.renladex.bike.ui.adapter.BuySeasonTickAdapter;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.util.NumericUtil;
import com.renladex.bike.util.SpanableUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.article.SDKArticleActivity;
import com.bratarel.loginlib.ui.article.SDKArticleFragment;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.DialogUtil;

import java.util.List;

import rx.functions.Action1;

/**
 * Also serves as the grid's item click listener, so tile taps arrive in onItemClick.
 */
public class BuySeasonTicksActivity extends UserInfoBaseActivity implements AdapterView.OnItemClickListener {

    @BindView(R.id.tv_balance) TextView tvBalance;

    @BindView(R.id.buy_season_ticks_explain)
    TextView buySeasonTicksExplain;
    @BindView(R.id.gv_seasontick)  ExpandableHeightGridView seasonGridView;
    @BindView(R.id.btn_buy_seasontick) TextView btnBuySeasonTicket;

    /**
     * Holds the items from the latest successful query; refresh replaces it each time.
     */
    private List<QuerySeasonTicketReponse.Item> seasonTicks;
    private BuySeasonTickAdapter adapter;
    /**
     * Set only by onItemClick and cleared by refresh; the purchase flow reads its period for the
     * confirmation text and its id for the request.
     */
    QuerySeasonTicketReponse.Item curTick;//选中的季票

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_seasonticks);
        // The activity is passed as both target and source, so the views are looked up in its own
        // content view set just above.
        ButterKnife.bind(BuySeasonTicksActivity.this, BuySeasonTicksActivity.this);
        adapter = new BuySeasonTickAdapter(this);
        seasonGridView.setAdapter(adapter);
        seasonGridView.setOnItemClickListener(this);
        seasonGridView.setExpanded(true);

        navigationBar.setTitleText(R.string.P2_10_S1_11);
        // The right-hand navigation button sends signed-out users to sign-in and signed-in users
        // to the recharge screen.
        navigationBar.addRightView(getString(R.string.P2_10_S1_2), v -> {
            if (!isSignIn()) {
                LoginLibrary.getInstance().goSignIn();
            } else {
                LiandouRechargeActivity.launchFrom(getContext());
            }
        });

        buySeasonTicksExplain.setText(Html.fromHtml(getResources().getString(R.string.P2_10_S1_7)));
        // Makes the link in the HTML explanation clickable in the given color; a tap opens the
        // season ticket regulations article.
        SpanableUtil.addHrefClick(buySeasonTicksExplain, getResources().getColor(R.color.purple_4), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SDKArticleActivity.launchFrom(getContext(), getString(R.string.season_ticks_regulations), SDKArticleFragment.ArticleCode.CardRules);
            }
        });
        // Nothing is selected yet, and the purchase flow needs curTick, so buying is blocked until
        // a tile is tapped.
        btnBuySeasonTicket.setEnabled(false);
        refresh();
    }

    /**
     * Shows a loading dialog and queries the tickets; it is called from onCreate, from the
     * network-error retry buttons and after a rejected purchase.
     */
    final void refresh() {
        showLoadingDialog(BuySeasonTicksActivity.this);
        ApiClient.querySeasonTicket()
                .subscribe(new Action1<QuerySeasonTicketReponse>() {
                    @Override public void call(QuerySeasonTicketReponse querySeasonTicketReponse) {
                        // Each load clears the adapter before adding the new items, so repeated
                        // refreshes never duplicate tiles, and it drops any earlier choice by
                        // clearing curTick and disabling the button.
                        seasonTicks = querySeasonTicketReponse.data.items;
                        adapter.clear();
                        adapter.addAll(seasonTicks);
                        curTick = null;
                        btnBuySeasonTicket.setEnabled(false);
                        dismisLoading();
                    }
                }, new ErrorCodeAction(this) {
                    @Override public void call(Throwable throwable) {
                        dismisLoading();
                        // The helper gets two listeners, the first closing the screen and the
                        // second retrying; only when it returns null does the error go to
                        // ErrorCodeAction's default handling.
                        if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(
                                throwable,
                                BuySeasonTicksActivity.this.getContext(),
                                new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        refresh();
                                    }
                                }) == null) {
                            super.call(throwable);
                        }
                    }
                });
    }

    @Override public void onEvent(UserInfoUpdatedEvent event) {
        refreshLiandou();
    }

    private void refreshLiandou() {
        if (!isSignIn()) {
            ((View) tvBalance.getParent()).setVisibility(View.GONE);
        } else {//用户已经登录到过 进行用户信息的显示
            UserInfo userInfo = MainApplication.getApplication().getUserInfo();
            ((View) tvBalance.getParent()).setVisibility(View.VISIBLE);
            // Balance is creditAmount minus overdraft, each parsed with 0 as the fallback; for
            // example "12.5" and "2" give 10.5, which is formatted by doubleRemovedTrailZero.
            String liandou = NumericUtil.doubleRemovedTrailZero(NumericUtil.parseDoubleFromString(userInfo.creditAmount, 0) - NumericUtil.parseDoubleFromString(userInfo.overdraft, 0));
            tvBalance.setText(GoBikeHtml.fromHtml(getContext(), R.string.P2_1_1_S1_1, liandou));
        }
    }

    @Override protected void onResume() {
        super.onResume();
        refreshLiandou();
    }

    /**
     * Requires both the login library's signed-in state and a cached UserInfo, which lets
     * refreshLiandou read userInfo fields without a null check.
     */
    private boolean isSignIn() {
        UserInfo userInfo = MainApplication.getApplication().getUserInfo();
        return LoginLibrary.getInstance().isUserSignedIn() && userInfo != null;
    }

    @OnClick(R.id.btn_buy_seasontick) public void onClickBuySeasonTicks() {
        if (!isSignIn()) {
            LoginLibrary.getInstance().goSignIn();
        } else {
            // The message shows the selected ticket's period; the listener below runs only when
            // the user confirms.
            DialogUtil.showDialogOkCancel(getContext(),
                    getString(R.string.confirm_buy_season_ticks, NumericUtil.doubleRemovedTrailZero(curTick.period)),
                    getResources().getString(R.string.P1_0_D2_2),
                    getResources().getString(R.string.P1_1_D1_3),
                    new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The purchase request carries only the selected ticket's id.
                            SeasonTick seasonTick = new SeasonTick();
                            seasonTick.id = curTick.id;
                            showLoadingDialog(getContext());
                            ApiClient.postSeasonTick(seasonTick)
                                    .subscribe(new Action1<PostSeasonTicksReponse>() {
                                        @Override public void call(PostSeasonTicksReponse postSeasonTicksReponse) {
                                            dismisLoading();
                                            // On success the result screen is opened in BUY mode
                                            // with the response data, and this screen finishes so
                                            // back does not return to it.
                                            BuySeasonTickReultActivity.launchForm(BuySeasonTicksActivity.this, postSeasonTicksReponse.data, BuySeasonTickReultActivity.Result.BUY);
                                            finish();
                                        }
                                    }, new ErrorCodeAction(getContext()) {
                                        @Override public void call(Throwable throwable) {
                                            dismisLoading();
                                            if (NetWorkErrorDialog.shouldShowNetWorkErrorDialog(
                                                    throwable,
                                                    BuySeasonTicksActivity.this.getContext(),
                                                    new View.OnClickListener() {
                                                        @Override public void onClick(View v) {
                                                            finish();
                                                        }
                                                    },
                                                    new View.OnClickListener() {
                                                        @Override public void onClick(View v) {
                                                            // Retrying from the network dialog reloads the
                                                            // ticket list and does not resend the purchase.
                                                            refresh();
                                                        }
                                                    }) == null) {
                                                // A service error with code 483 shows the server's
                                                // message in a dialog that cannot be dismissed by
                                                // cancel; its button reloads the list. Other errors
                                                // fall back to ErrorCodeAction.
                                                if (throwable instanceof ServiceThrowable && ((ServiceThrowable) throwable).getCode() == 483) {
                                                    CommonDialog.Params params = CommonDialog.paramsBuilder(getContext())
                                                            .setCancelable(false)
                                                            .setMessage(((ServiceThrowable) throwable).getMessage())
                                                            .setOkButton(R.string.P0_4_D2_3, v -> refresh())
                                                            .build();
                                                    CommonDialog.show(getContext(), params);
                                                } else {
                                                    super.call(throwable);
                                                }
                                            }
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Tapping the selected tile clears the adapter selection and disables buying; tapping another
     * tile selects it, stores it in curTick and enables buying.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == adapter.getSelectPos()) {
            adapter.setSelectPos(-1);
            btnBuySeasonTicket.setEnabled(false);
        } else {
            adapter.setSelectPos(position);
            curTick =  adapter.getSelectSeasonTick();
            btnBuySeasonTicket.setEnabled(true);
        }

    }
}
