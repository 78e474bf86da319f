/*
 * Turns an error from an RxJava error callback into a user-facing response: a ServiceThrowable
 * whose code matches one of the listed values gets a CommonDialog built and shown on the stored
 * context, and every other error goes on without one. call(Throwable) picks the dialog, then every
 * branch ends in call(Throwable, boolean), which routes the error by type to callService,
 * callClient or callUnKnow, with a flag saying whether a dialog was shown. Those hooks and
 * onClickOK/onClickCancel are public and empty here, so a subclass can override them to react. The
 * button lambdas call onClickOK or onClickCancel, some after launching a screen.
 */
package com.renladex.bike.rx;

import android.app.Activity;
import android.content.Context;

import com.renladex.bike.R;
import com.renladex.bike.api.throwable.ClientThrowable;
import com.renladex.bike.api.throwable.ServiceThrowable;
import com.renladex.bike.event.BillRulesChanagedEvent;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.user.wallet.CashDepositRechargeActivity;
import com.renladex.bike.ui.user.wallet.LiandouRechargeActivity;
import com.renladex.bike.util.Util;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.dialog.CommonDialog;
import com.bratarel.loginlib.util.ToastUtil;

import rx.functions.Action1;

/**
 * Being an Action1<Throwable>, an instance can be passed where RxJava expects an error action. One
 * instance holds one context for all dialogs and screen launches it triggers.
 */
public class ErrorCodeAction implements Action1<Throwable> {

    /**
     * Used to build and show dialogs, as the source for the launchFrom calls and the service call,
     * and, for code 482, as the Activity to finish.
     */
    private Context context;

    public ErrorCodeAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Throwable throwable) {
        // The stack trace is printed for every error before any branching, so errors that get no
        // dialog are still logged.
        throwable.printStackTrace();
        if (throwable instanceof ServiceThrowable) {
            // Stays null unless a code in the chain below matches. The null check after the chain
            // uses it to decide both whether to show a dialog and which dispose flag to pass on.
            CommonDialog.Params dialogParams = null;
            ServiceThrowable bikeThrowable = (ServiceThrowable) throwable;
            // Known service status codes get a dialog; everything else is passed on undisposed
            int statusCode = bikeThrowable.getCode();
            // Both buttons reach the hooks. On OK, onClickOK runs first and Util.callServiceTel
            // follows it.
            if (statusCode == 492) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.contact_service, view -> {
                            onClickOK(throwable);
                            Util.callServiceTel(context);
                        })
                        .setCancelButton(R.string.P0_4_D2_3, v -> onClickCancel(throwable))
                        .build();
            } else if (bikeThrowable.getCode() == 465) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setTitle(R.string.P1_0_D9_1)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            // The screen is launched before onClickOK, so an override of the hook
                            // runs after MainActivity has been started.
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (bikeThrowable.getCode() == 466) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setTitle(R.string.P1_0_D8_1)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> onClickOK(throwable))
                        .build();
            } else if (bikeThrowable.getCode() == 467) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> onClickOK(throwable))
                        .build();
            } else if (bikeThrowable.getCode() == 482) {
                // This dialog is not cancelable and never calls onClickOK. Its only button
                // finishes the host Activity unless it is MainActivity, so with MainActivity or a
                // non-Activity context the button does nothing in this code.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setCancelable(false)
                        .setOkButton(R.string.i_konw, view -> {
                            if (context instanceof Activity) {
                                Activity act = (Activity) context;
                                if (!(act instanceof MainActivity)) {
                                    act.finish();
                                }
                            }
                        }).build();
            } else if (bikeThrowable.getCode() == 483) {
                // The event is posted as soon as the error is handled, before the dialog is shown
                // and whether or not a button is pressed.
                SDKEventBus.getDefault().post(new BillRulesChanagedEvent());
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 461) {
                // The message is read through the cast bikeThrowable, which is the same object as
                // throwable, so the text matches the other branches.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setMessage(bikeThrowable.getMessage())
                        .setCancelButton(R.string.P0_4_D2_3, v -> onClickCancel(throwable))
                        .setOkButton(R.string.P2_10_D1_3, view -> {
                            LiandouRechargeActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 468) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> onClickOK(throwable))
                        .build();
            } else if (statusCode == 462) {
                // OK opens CashDepositRechargeActivity and then calls onClickOK; the cancel button
                // only calls onClickCancel.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P1_0_D12_3, view -> {
                            CashDepositRechargeActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelButton(R.string.P1_1_S1_2, v -> onClickCancel(throwable))
                        .build();
            } else if (statusCode == 481) {
                // setCancelable(false) is set twice on the builder with the same value; this
                // branch also adds a title.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, view -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .setCancelable(false)
                        .setTitle(R.string.P1_2_D7_1)
                        .build();
            } else if (statusCode == 480) {
                // The roles are swapped compared with most branches: the cancel button opens
                // MainActivity before onClickCancel, while OK only shows a toast before onClickOK.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setCancelButton(R.string.P0_4_D2_3, v -> {
                            MainActivity.launchFrom(context);
                            onClickCancel(throwable);
                        })
                        .setOkButton(R.string.P1_2_D3_3, v -> {
                            ToastUtil.showToast(R.string.debug_toast_still_developing);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 476) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 479) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 4704) {
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(throwable.getMessage())
                        .setOkButton(R.string.P0_4_D2_3, v -> {
                            MainActivity.launchFrom(context);
                            onClickOK(throwable);
                        })
                        .build();
            } else if (statusCode == 900) {
                // Unlike every other branch, the message is a fixed string resource rather than
                // the throwable's message. Neither button reaches onClickOK or onClickCancel, and
                // the cancel button has a null listener.
                dialogParams = new CommonDialog.Params.Builder(context)
                        .setCancelable(false)
                        .setMessage(R.string.payresult_unknown)
                        .setCancelButton(R.string.P0_4_D2_3, null)
                        .setOkButton(R.string.call_service_tel, v -> Util.callServiceTel(context))
                        .build();
            }

            // For example, a ServiceThrowable with code 466 gets a dialog followed by
            // call(throwable, true), while code 400 leaves dialogParams null and goes to
            // call(throwable, false). Only codes in the chain above can produce true.
            if (dialogParams != null) {
                CommonDialog.show(context, dialogParams);
                // This call follows show directly. The button lambdas reach the hooks only when
                // pressed, which is a separate path from this one.
                call(throwable, true);
            } else
                call(throwable, false);
        } else if (throwable instanceof ClientThrowable) {
            // ClientThrowable and any other type both pass false here; the split mirrors the type
            // routing done again in call(Throwable, boolean).
            call(throwable, false);
        } else
            call(throwable, false);
    }

    /**
     * Receives every ServiceThrowable with the flag from call(Throwable): true when a dialog was
     * shown for its code, otherwise false.
     */
    public void callService(ServiceThrowable throwable, boolean dispose) {

    }

    /**
     * Reached for each ClientThrowable, and the router always passes false to it.
     */
    public void callClient(ClientThrowable throwable, boolean dispose) {

    }

    /**
     * The fallback for any Throwable that is neither a ServiceThrowable nor a ClientThrowable; it
     * also always gets false.
     */
    public void callUnKnow(Throwable throwable, boolean dispose) {

    }

    /**
     * Called from the OK lambdas of most dialog branches, after any screen launch or toast in that
     * lambda. Code 492 is the exception, where onClickOK runs before the service call; codes 482
     * and 900 never call it.
     */
    public void onClickOK(Throwable throwable) {

    }

    /**
     * Called from the cancel lambdas of codes 492, 461, 462 and 480. Code 900's cancel button has
     * a null listener and never reaches it.
     */
    public void onClickCancel(Throwable throwabl) {

    }

    /**
     * Routes by runtime type. The dispose argument is forwarded only on the ServiceThrowable path;
     * the other two paths receive a literal false.
     */
    public void call(Throwable throwable, boolean dispose) {
        if (throwable instanceof ServiceThrowable) {
            callService((ServiceThrowable) throwable, dispose);
        } else if (throwable instanceof ClientThrowable) {
            callClient((ClientThrowable) throwable, false);
        } else
            callUnKnow(throwable, false);
    }
}
