/*
 * Handles clicks from the menu pop-up over the map. Each click first hides the menu container and
 * unchecks the menu checkbox, then dispatches on the clicked view's id to a screen, a dialog or a
 * web page. It reads state kept on the enclosing MainActivity, such as the menu views and the last
 * location point. It also reads global singletons for the current bike and order, the user info
 * and the sign-in state. Branches that need a signed-in user, or a known location with no order in
 * progress, fall back to sign-in or a toast.
 */
package com.renladex.bike.ui;

import android.content.Intent;
import android.view.View;

import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.common.AppConstants;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.ui.dialog.HelpViewPagerDialogFragment;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.user.TipOffActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.ToastUtil;

class MainActivity$4 implements View.OnClickListener {
    final MainActivity this$0;

    MainActivity$4(MainActivity this$0) {
        this.this$0 = this$0;
    }

    public void onClick(View v) {
        // The menu is closed before the switch, so every click leaves the menu hidden and the
        // checkbox off, including clicks on ids that have no case.
        this.this$0.mMenuPopViewContainer.setVisibility(View.INVISIBLE);
        this.this$0.cbMapMenu.setChecked(false);
        switch (v.getId()) {
            case R.id.failure:
                this.this$0.goReportFailureActivity();
                return;
            case R.id.feedback:
                SettingsFeedbackActivity.launchFrom(this.this$0.getContext());
                return;
            case R.id.help:
                // Shows the help pager over AppConstants.HELP_IMAGE_RESOURCES. Its click callback
                // routes back to _lambda$onClick$0 on this listener, and show is given a null tag.
                HelpViewPagerDialogFragment.newInstance(AppConstants.HELP_IMAGE_RESOURCES, MainActivity$4$$Lambda$1.lambdaFactory$(this)).show(this.this$0.getSupportFragmentManager(), null);
                return;
            case R.id.money_incorrect:
                // Opens feedback filled in with the current bike's code and the fixed labels
                // "Failure" and "BillingError". getCurBike() must return a bike here, or reading
                // code throws.
                FeedbackActivity.launchForm(this.this$0.getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "BillingError");
                return;
            case R.id.searchLocation:
                // Search needs both a known location point and no current order. For example, if a
                // location is known but an order is active, the toast P1_0_D5_1 is shown instead.
                if (this.this$0.mMyLocationPoint != null && BikeManager.getInstance().getCurOrder() == null) {
                    String city;
                    LocationInfo locationInfo = MainApplication.getApplication().getAppLocation();
                    // The city is passed as null when the application has no location info yet.
                    if (locationInfo != null) {
                        city = locationInfo.getCity();
                    } else {
                        city = null;
                    }
                    // Started for a result with REQUEST_CODE_SEARCHLOCATION, so the outcome
                    // returns through the activity's result callback.
                    SearchLocationActivity.launchFromForResult(this.this$0, this.this$0.mMyLocationPoint, true, MainActivity.REQUEST_CODE_SEARCHLOCATION, city);
                    return;
                }
                ToastUtil.showToast(R.string.P1_0_D5_1);
                return;
            case R.id.season_ticket:
                // Defaults to false, so a signed-out user, or one with no user info, is sent to
                // the purchase screen.
                boolean hasSeasonTicket = false;
                if (LoginLibrary.getInstance().isUserSignedIn() && MainApplication.getApplication().getUserInfo() != null) {
                    hasSeasonTicket = MainApplication.getApplication().getUserInfo().hasSeasonTicket();
                }
                if (hasSeasonTicket) {
                    this.this$0.startActivity(new Intent(this.this$0.getContext(), SeasonTicketActivity.class));
                    return;
                } else {
                    this.this$0.startActivity(new Intent(this.this$0.getContext(), BuySeasonTicksActivity.class));
                    return;
                }
            case R.id.tipoff:
                // A signed-out user is sent to sign-in, and the tip-off screen is not opened.
                if (LoginLibrary.getInstance().isUserSignedIn()) {
                    TipOffActivity.launchFrom(this.this$0.getContext());
                    return;
                } else {
                    LoginLibrary.getInstance().goSignIn();
                    return;
                }
            case R.id.charge_my_phone:
                // Opens ApiClient.MOBILE_CHARGE_URL in the in-app web view, titled with string
                // P1_13_S1_1.
                WebViewActivity.launchFrom(this.this$0.getContext(), WebViewIntentExtras.newInstance(ApiClient.MOBILE_CHARGE_URL, true, false, this.this$0.getString(R.string.P1_13_S1_1)));
                return;
            default:
                return;
        }
    }

    // Opens the user guide when the "know more" page of the help dialog is clicked.
    static void _lambda$onClick$0(MainActivity$4 menuClickListener, int resId) {
        // Any other page id is ignored.
        if (resId == R.drawable.dialog_help_know_more) {
            UserGuideActivity.launchFrom(menuClickListener.this$0.getContext());
        }
    }
}
