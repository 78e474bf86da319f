/*
 * Settings menu that routes to the personal info, feedback, appeal, restricted-road report, cache
 * clearing and about screens, and handles sign-out. Entries that need an account send signed-out
 * users to sign-in instead. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so it can receive the cache-cleaning result. The logout button's state is worked out
 * at creation from the sign-in state and the current ride order.
 */
package com.renladex.bike.ui.user.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.api.volleyresponse.GetOrderResponse;
import com.renladex.bike.event.CleanCache;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.request.Order;
import com.renladex.bike.service.CleanCacheService;
import com.renladex.bike.ui.FeedbackRestrictionActivity;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

import rx.functions.Action1;

public class SettingsActivity extends BaseUiActivity {

    public static void launchFrom(Context context) {
        Intent intent = new Intent(context,SettingsActivity.class);
        context.startActivity(intent);
    }

    @BindView(R.id.btn_logout)
    TextView btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the bus stops holding and calling this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
        getNavigationBar().setTitleText(R.string.P2_8_S1_1);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        // Tapping logout only opens an OK/Cancel dialog; requestSignedOut runs from the confirm
        // button's listener.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showDialogOkCancel(getContext(), getString(R.string.dialog_title_logout),
                        getResources().getString(R.string.P1_0_D2_2),
                        getResources().getString(R.string.P2_8_S2_1),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestSignedOut();
                            }
                        });
            }
        });
        refreshSignOutButtonStatus();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The button is hidden when nobody is signed in. If BikeManager's current order has status
     * Confirmed, the button stays disabled with the riding text, so the account cannot be signed
     * out during a ride. Otherwise the button is enabled with the normal logout text.
     */
    private void refreshSignOutButtonStatus(){

        btnLogout.setVisibility(LoginLibrary.getInstance().isUserSignedIn()?View.VISIBLE:View.GONE);
        //如果正在骑车
        if(BikeManager.getInstance().getCurOrder()!=null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)){
            btnLogout.setEnabled(false);
            btnLogout.setText(R.string.P2_8_S3_1);
            return;
        }else{
            btnLogout.setEnabled(true);
            btnLogout.setText(R.string.P2_8_S2_1);
        }
    }

    @OnClick(R.id.personal_info)
    public void onClickPersonalInfo(View view) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        }else{
            PersonalInfoActivity.launchFrom(getContext());
        }
    }

    @OnClick(R.id.feedback)
    public void onClickFeedback(View view) {
        SettingsFeedbackActivity.launchFrom(getContext());

    }

    @OnClick(R.id.appeal)
    public void onClickAppeal(View view) {
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            LoginLibrary.getInstance().goSignIn();
        }else{
            SettingsAppealActivity.launchFrom(getContext());
        }

    }

    /**
     * Unlike the other guarded entries, this one also requires cached user info, so a signed-in
     * session whose info has not loaded is sent to sign-in too.
     */
    @OnClick(R.id.report_limited_road)
    public void onClickReportLimitedRoad(View view) {
        if (!LoginLibrary.getInstance().isUserSignedIn() || null==MainApplication.getApplication().getUserInfo()) {
            LoginLibrary.getInstance().goSignIn();
        }else{
            startActivity(new Intent(this, FeedbackRestrictionActivity.class));
        }
    }

    @OnClick(R.id.clear_cache)
    public void onClickClearCache(View view) {
        // Cache cleaning runs in a service, and its result comes back as a CleanCache event.
        CleanCacheService.startActionCache(SettingsActivity.this);
    }

    @OnClick(R.id.about)
    public void onClickAbout(View view) {
        AboutActivity.launchFrom(getContext());
    }

    /**
     * EventBus calls this on the main thread for each CleanCache post, and it formats the event's
     * message into the toast text.
     */
    public void onEventMainThread(CleanCache cc) {
        ToastUtil.showToast(StringUtil.formatString(this, R.string.setting_clean_cache_msg, cc.getMsg()));
    }
    /**
     * Fetches an order by id and disables the logout button with the riding text if the first
     * returned item is Confirmed; errors show a toast.
     */
    @Deprecated
    private void requestOngoingOrder(long orderId){

        showLoadingDialog(getContext());
        Order order = new Order();
        order.orderId = String.valueOf(orderId);
        ApiClient.requestGetOrder(getContext().toString(),order)
                .subscribe(new Action1<GetOrderResponse>() {
                    @Override
                    public void call(GetOrderResponse order) {
                        dismisLoading();
                        com.renladex.bike.model.response.Order.Item ongoingOrder = ListUtil.getFirst(order.data.items);
                        if(ongoingOrder!=null && OrderStatus.Confirmed.equals(ongoingOrder.status)){
                            btnLogout.setEnabled(false);
                            btnLogout.setText(R.string.P2_8_S3_1);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismisLoading();
                        ToastUtil.showToast(throwable.getMessage());
                    }
                });
    }
    /**
     * Shows the loading dialog for the request, and each of the three callbacks dismisses it.
     */
    private void requestSignedOut() {
        showLoadingDialog(getContext());
        LoginLibrary.getInstance().requestSignedOut(new SignOutCallback() {


            public void onSignOutSuccess(Map<String, String> mHeaders, SignOutResponse signOutResponse) {
                dismisLoading();
                //这是退出账号，并不是提出当前订单，所以登出按钮需要隐藏；
                btnLogout.setVisibility(View.GONE);
                // User info is cleared before the event is posted, so listeners such as
                // PersonalInfoActivity see the application's user info already set to null.
                goMainActivity();
                //用户账号退出，清理用户信息
                MainApplication.getApplication().setUserInfo(null);
                SnappyDBUtil.clearCachedUserInfo();
                UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
                EventBus.getDefault().post(event);
            }

            // An API-level refusal and a transport failure use different toast helpers from
            // ResponseErrorHandler.
            public void onSignOutFailure(int apiStatusCode, String rawResponse) {
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(apiStatusCode,rawResponse);
            }

            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String rawResponse) {
                dismisLoading();
                ResponseErrorHandler.showNetworkFailureToast(statusCode,throwable);
            }
            private void goMainActivity() {
                Intent intent = new Intent(SettingsActivity.this.getContext(), MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought
                // forward and the activities above it, this one included, are finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SettingsActivity.this.startActivity(intent);
            }
        });
    }

}
