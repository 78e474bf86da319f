/*
 * Lets a signed-in user submit a real name and identity number for verification and, on success,
 * moves the host to the recharge step. afterViews wires three streams: clicks on the confirm
 * button send the form through ApiClient.modifyUserInfo, changes to the identity field enable or
 * disable that button, and the passport link opens a separate screen. The remaining-attempts tip
 * is drawn through setTips, first from the stored user info and then again from each answer that
 * is not verified. The pending request is kept in verifySubscription so onDestroy can drop it.
 */
package com.renladex.bike.ui.user;

import android.text.Html;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.model.request.PutUserInfo;
import com.renladex.bike.settings.AppSettings;
import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseFragment;
import com.bratarel.loginlib.util.StringUtils;
import com.bratarel.loginlib.util.ToastUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class AuthFragment extends BaseFragment {
    @BindView(R.id.et_name)
    EditText etRealName;
    @BindView(R.id.et_identity) EditText etIdentifyCard;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tvPassportAuth)
    TextView mTVPassportAuth;
    /**
     * Holds the most recent verification request so onDestroy can cancel it; it stays null until
     * the first submit.
     */
    private Subscription verifySubscription;

    @Override
    protected int layoutId() {
        return R.layout.fragment_auth;
    }

    @Override
    protected void afterViews() {
        super.afterViews();
        // Views must be bound before anything below touches them, including setTips.
        ButterKnife.bind(this, getRootView());
        // The sign-in check runs before the user info is read, and the early return stops the rest
        // of the setup on a screen that is closing.
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            getActivity().finish();
            return;
        }
        setTips(MainApplication.getApplication().getUserInfo().availableVerifiedCount);
        RxView.clicks(findViewById(R.id.btn_confirm)).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                // Even though the identity check below can disable the button, empty fields are
                // still refused here, with no request and no message.
                if (etRealName.getText().length() > 0 && etIdentifyCard.getText().length() > 0) {
                    PutUserInfo userInfo = new PutUserInfo();
                    userInfo.realName = etRealName.getText().toString();
                    userInfo.idCardNo = etIdentifyCard.getText().toString();
                    userInfo.isRealNameVerified = true;
                    showLoadingDialog(getActivity());
                    verifySubscription = ApiClient.modifyUserInfo(userInfo).subscribeOn(AndroidSchedulers.mainThread())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Action1<UserInfoResponse>() {
                                 @Override
                                 public void call(UserInfoResponse userInfoResponse) {
                                     dismisLoading();
                                     // A verified answer marks step 2 on the host, which must be
                                     // an AuthenticationActivity for the cast to succeed, and
                                     // swaps this fragment for RechargeFragment; otherwise the tip
                                     // shows the attempts count from the answer.
                                     if (userInfoResponse.data.isRealNameVerified) {
                                         ((AuthenticationActivity) getActivity()).setStepViewSelected(2);
                                         getFragmentManager().beginTransaction().replace(R.id.fl_container, new RechargeFragment()).commitAllowingStateLoss();
                                     } else {
                                         setTips(userInfoResponse.data.availableVerifiedCount);
                                     }
                                     // The server message is toasted for both outcomes.
                                     ToastUtil.showToast(userInfoResponse.message);
                                 }
                             }, new Action1<Throwable>() {
                                 @Override
                                 public void call(Throwable throwable) {
                                     // Both the success and the failure path close the loading
                                     // dialog.
                                     dismisLoading();
                                     ToastUtil.showToast(throwable.getMessage());
                                 }
                             });
                }
            }
        });
        RxTextView.textChanges(etIdentifyCard).map(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence charSequence) {
                // Runs on each change to the identity field and reads the name field as it stands
                // at that moment; the identity text is upper-cased before the check, and the name
                // must have at least two characters.
                return StringUtils.isValiIdCardNo(etIdentifyCard.getText().toString().toUpperCase())
                        && etRealName.getText().length() > 1;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                findViewById(R.id.btn_confirm).setEnabled(aBoolean);
            }
        });

        RxView.clicks(mTVPassportAuth).subscribe(new Action1<Void>() {
            @Override
            public void call(Void v) {
                PassportAuthActivity.launchFrom(getContext());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An answer that comes after the screen is gone has no host to show it.
        if (verifySubscription != null) {
            verifySubscription.unsubscribe();
        }
    }

    /**
     * Picks one of three tips by comparing count with the configured realNameCount. With a maximum
     * of 3: count 2 gives the red remaining-attempts text, count 3 or more the grey default text,
     * and count 0 or below the red failure text carrying the configured phone number.
     */
    private void setTips(int count){
        int max = AppSettings.getInstance().getAppSettings().realNameCount;
        if (count < max && count > 0) {
            tvTip.setText(getString(R.string.auth_times, count + ""));
            tvTip.setTextColor(getResources().getColor(R.color.text_red));
        } else if (count >= max) {
            // Only this text is parsed as HTML, so markup in the resource is rendered.
            tvTip.setText(Html.fromHtml(getString(R.string.auth_times_default, count + "")));
            tvTip.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            tvTip.setText(getResources().getString(R.string.auth_failure,
                                                   AppSettings.getInstance()
                                                             .getAppSettings().tel));
            tvTip.setTextColor(getResources().getColor(R.color.text_red));
        }
    }
}
