/*
 * Screen shown after a successful deposit, with a cash-back message from settings, a button that
 * finishes the activity, a warm tips text and an ad image. onCreate binds the views and then
 * starts two independent requests. The articles callback picks the article whose code matches
 * REQUEST_TIPS_CODE and puts its HTML body on the UI thread. The ad request delivers on the main
 * thread and stores the chosen Ads in the image view's tag so the click listener can open it.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.util.ImageLoader;
import com.renladex.bike.util.OpenAdsIntent;
import com.renladex.bike.util.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RechargeSuccessActivity extends BaseUiActivity {
    TextView tvRechargeSuccess;
    /**
     * The same code is sent as a request parameter and used again to pick the matching article out
     * of the response, compared case-insensitively.
     */
    private static final String REQUEST_TIPS_CODE="DepositSuccessWarmPrompt";
    TextView mTVWarmTips;

    SimpleDraweeView mSDVAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);
        navigationBar.setTitleText(R.string.recharge_success);
        tvRechargeSuccess=(TextView)findViewById(R.id.tv_recharge_cash_back);
        // firstForegiftCreditAmount is formatted into the string resource and rendered as HTML.
        tvRechargeSuccess.setText(Html.fromHtml(getString(R.string.recharge_suucess_cash_back,AppSettings.getInstance().getAppSettings().firstForegiftCreditAmount)));
        RxView.clicks(findViewById(R.id.btn_bottom))
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                       finish();
                    }
                });
        mTVWarmTips=(TextView)findViewById(R.id.tvWarmTips);
        mSDVAd=(SimpleDraweeView)findViewById(R.id.sdvAd);
        // The tag stays empty until requestAd stores an ad, so taps before then, or after a failed
        // ad request, do nothing.
        mSDVAd.setOnClickListener(v-> {
                Ads ads = (Ads) mSDVAd.getTag();
                if (ads != null) {
                    OpenAdsIntent.openIntent(getContext(), ads);
                }
        });
        // Both requests write into mTVWarmTips and mSDVAd, so those fields have to be assigned
        // before this point.
        requestWarmTips();
        requestAd();
    }

    private void requestWarmTips(){
        ApiClient.requestGetArticles(toString(), new ApiCallback<Articles>() {
            @Override
            public void onSuccess(Map<String, String> headers, Articles response) {
                // A null response, null data or empty item list leaves the tips text at its layout
                // default.
                if(response==null||response.data==null){
                    return;
                }
                final ArrayList<Articles.Data.Article> items=response.data.items;
                if(ListUtil.isEmpty(items)){
                    return;
                }
                Articles.Data.Article tarticle=null;
                for(Articles.Data.Article atc:items){
                    // Items with no code are skipped rather than compared, which avoids calling
                    // toLowerCase on null.
                    if(atc==null||TextUtils.isEmpty(atc.code)){
                        continue;
                    }
                    // Both sides are lowercased, so an item code of "depositsuccesswarmprompt"
                    // also matches; the first match ends the search.
                    if(REQUEST_TIPS_CODE.toLowerCase().equals(atc.code.toLowerCase())){
                        tarticle=atc;
                        break;
                    }
                }
                if(tarticle!=null&&!TextUtils.isEmpty(tarticle.body)){
                    final String tips=tarticle.body;
                    // The body is copied into a final local for the lambda, and the text is set
                    // through runOnUiThread so the view is touched on the UI thread whichever
                    // thread delivers onSuccess.
                    runOnUiThread(()-> mTVWarmTips.setText(Html.fromHtml(tips)));
                }
            }

            // Failures and status-code callbacks are ignored, so the tips text simply stays as
            // laid out.
            public void onFailure(int statusCode, Map<String, String> headers, Throwable throwable, String errorResponse) {

            }

            public void onApiStatusCode(int statusCode, Map<String, String> headers, String rawJsonResponse) {

            }
        },getRequestParams());
    }

    /**
     * The map holds code and application "Bike" and is turned into one string by
     * StringUtil.mapToString; HashMap gives no fixed key order.
     */
    private String getRequestParams(){
        final Map<String, Object> param = new HashMap<>();
        param.put("code", REQUEST_TIPS_CODE);
        param.put("application","Bike");
        return StringUtil.mapToString(param);
    }

    public void requestAd(){
        DebugLog.i("requestAd~~");
        // Work is subscribed on a new thread and observed on the main thread, which is why onNext
        // can set the image view directly.
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("DepositRechargeGroup"))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                        DebugLog.i("onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; no ad is stored and the image keeps its layout
                        // default.
                        DebugLog.w("onError:" + e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse) {
                        DebugLog.i("onNext");
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        if(data==null||ListUtil.isEmpty(data.items)){
                            return;
                        }
                        for (AdGroupsResponse.Data.AdGroup adGroup:data.items){
                            // Only the first group whose adPosition is DepositSuccessTop is used,
                            // and the loop breaks even when that group's first ad is null or has
                            // no data.
                            if("DepositSuccessTop".equals(adGroup.adPosition)){
                                Ads ads=(Ads)ListUtil.getFirst(adGroup.ads);
                                if(ads!=null&&ads.data!=null){
                                    // The tag is set before the image load so a tap opens the same
                                    // ad whose image is shown.
                                    mSDVAd.setTag(ads);
                                    ImageLoader.displayImage(mSDVAd,ads.data.imageUrl);
                                }
                                break;
                            }
                        }
                    }
                });
    }
}
