/*
 * Hosts the two-step flow of identity verification and deposit recharge, showing either
 * AuthFragment or RechargeFragment in fl_container under a step indicator. The step to open comes
 * from the launch intent set by launchForm, or from saved state restored into authType. No
 * fragment is added until an app-settings request answers, and a failure can offer to close the
 * screen or retry the same request. AuthFragment calls back into setStepViewSelected when it hands
 * over to recharge.
 */
package com.renladex.bike.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.dialog.NetWorkErrorDialog;
import com.renladex.bike.ui.weight.AuthenticationStepView;

import icepick.State;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 实名认证，充值押金
 */
public class AuthenticationActivity extends BaseUiActivity {
    /**
     * AUTH opens the verification step; any other value, including null, is treated as RECHARGE by
     * requetAppSettings.
     */
    public enum AuthType {
        AUTH, RECHARGE
    }

    //跳转参数
    private static final String AUTHTYPE = "AUTHTYPE";

    @BindView(R.id.stepview)
    AuthenticationStepView stepView;

    @State(SerializableBundler.class)
    AuthType authType;

    private Subscription settingsSubscription;

    /**
     * The enum travels as a Serializable extra under AUTHTYPE and is read back with
     * getSerializableExtra in onCreate.
     */
    public static void launchForm(Context context, AuthType type) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(AUTHTYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this,this);
        // The intent is read only while authType is still null, so a value already set from saved
        // state takes priority.
        if (authType == null) {
            authType = (AuthType) getIntent().getSerializableExtra(AUTHTYPE);
        }
        navigationBar.setBackgroundColor(getResources().getColor(R.color.purple_2));
        stepView.setImageViewBackgroudColor(getResources().getColor(R.color.purple_1));
        stepView.setSelectedDrawable(R.drawable.auth_drawable);
        // Called last, so the step view and navigation bar are already configured when any
        // callback runs.
        requetAppSettings();
    }

    private void requetAppSettings() {
        // Only the success callback below closes this dialog.
        showLoadingDialog(this);
        settingsSubscription = com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings()
                   .subscribe(
                           new Action1<AppSettings>() {
                               @Override
                               public void call(AppSettings appSettings) {
                                   dismisLoading();
                                   // The title and step follow authType: step 1 with AuthFragment
                                   // for AUTH, step 2 with RechargeFragment otherwise.
                                   if (authType == AuthType.AUTH) {
                                       navigationBar.setTitleText(R.string.P0_2_S1_13);
                                       setStepViewSelected(1);
                                       // The container check stops a retry, or a recreated
                                       // activity that already holds a fragment, from stacking a
                                       // second one; commitAllowingStateLoss lets the add go
                                       // through even if the answer arrives after state was saved.
                                       if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                                           getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new AuthFragment()).commitAllowingStateLoss();
                                       }
                                   } else {
                                       navigationBar.setTitleText(R.string.P2_0_S3_2);
                                       setStepViewSelected(2);
                                       if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
                                           getSupportFragmentManager().beginTransaction().add(R.id.fl_container, new RechargeFragment()).commitAllowingStateLoss();
                                       }
                                   }
                               }
                           },
                           new ErrorCodeAction(AuthenticationActivity.this) {
                               @Override
                               public void call(Throwable throwable) {
                                   super.call(throwable);
                               }

                               @Override
                               public void call(Throwable throwable, boolean dispose) {
                                   super.call(throwable, dispose);
                                   // The network-error dialog is offered only for errors that
                                   // ErrorCodeAction reports as not disposed; its first listener
                                   // finishes the activity and its second calls requetAppSettings
                                   // again, which shows the loading dialog again.
                                   if (!dispose) {
                                       NetWorkErrorDialog.shouldShowNetWorkErrorDialog(throwable,
                                                                                       getContext(),
                                                                                       new View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View view) {
                                                                                               finish();
                                                                                           }
                                                                                       },
                                                                                       new View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View view) {
                                                                                               requetAppSettings();
                                                                                           }
                                                                                       });
                                   }
                               }
                           }
                   );
    }


    /**
     * The positions used here are 1 for verification and 2 for recharge.
     */
    public void setStepViewSelected(int pos) {
        stepView.selected(pos);
    }

    @Override
    protected void onDestroy() {
        // A settings request still in flight is cancelled before the base class tears down, so its
        // callbacks are not delivered to the destroyed activity.
        if (settingsSubscription != null) {
            settingsSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
