/*
 * Shows an invitation tip taken from an ad group and shares an invite web page to WeChat. onCreate
 * binds views, registers with SDKEventBus and starts the ad request. The subscription is kept so
 * that onDestroy can unsubscribe it, and onDestroy also unregisters from the bus. The response is
 * searched for the MessgeInInvitation position, and the title of its first ad becomes the tip.
 * share builds a web page message with the launcher icon as thumbnail and sends it with the scene
 * number chosen by the clicked button.
 */
package com.renladex.bike.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.event.WechatEvent;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.response.Ads;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.ListUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InviteActivity extends BaseUiActivity
{

    @BindView(R.id.tvInvitationTip)
    TextView mTVInvitationTip;

    private Subscription mAdSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);
        ButterKnife.bind(this);
        SDKEventBus.getDefault().register(this);

        navigationBar.setTitleText(R.string.invite_friend);

        requestMessgeInInvitation();
    }

    /**
     * Bound to the wechatmoments view; in the WeChat SDK, scene 1 is the timeline (Moments) scene.
     */
    @OnClick(R.id.wechatmoments) public void onClickWechat()
    {
        share(1);
    }

    /**
     * Bound to the wechat view; scene 0 is the WeChat chat session scene.
     */
    @OnClick(R.id.wechat) public void onClickWechatMoments()
    {
        share(0);
    }

    /*
    * 邀请页面消息，对应
    * adPosition=MessgeInInvitation
    * adGroup=CouponRelatedMessageGroup
    * */
    private void requestMessgeInInvitation(){
        // Errors are replaced by an empty observable, so a failed request just completes and the
        // tip keeps its layout text.
        mAdSubscription = ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(new Func1<Throwable, Observable<AdGroupsResponse>>()
                {
                    @Override
                    public Observable<AdGroupsResponse> call(Throwable throwable)
                    {
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>()
                {
                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponse)
                    {
                        AdGroupsResponse.Data data = adGroupsResponse.data;
                        // A response without data or items leaves the tip as it is.
                        if(data == null || data.items == null){
                            return;
                        }else{
                            for(AdGroupsResponse.Data.AdGroup adGroup: data.items){
                                // Only the first group whose adPosition equals this literal is
                                // used; the break skips any later ones.
                                if("MessgeInInvitation".equals(adGroup.adPosition)){
                                    processMessageInInvitation(adGroup);
                                    break;
                                }
                            }
                        }
                    }
                });
    }

    private void processMessageInInvitation(AdGroupsResponse.Data.AdGroup adGroup)
    {
        DebugLog.i("processMessageInInvitation");
        ArrayList<Ads> adsList = adGroup.ads;
        // With no ads in the group, the tip is not changed.
        if(ListUtil.isEmpty(adsList)){
            DebugLog.i("ads list is empty");
            return;
        }else{
            // Only the first ad in the list is used, and its data title is the text shown.
            Ads bean = (Ads) ListUtil.getFirst(adsList);
            if(bean == null){
                DebugLog.i("ads is null");
                return;
            }else{
                final String tip = bean.data.title;
                // The text is set on the UI thread; when the caller is already on it, as through
                // the observeOn above, the Runnable runs right away.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mTVInvitationTip.setText(tip);
                    }
                });
                return;
            }
        }
    }

    private void share(int what)
    {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        String nickname = MainApplication.getApplication().getUserInfo().nickName;
        // The invite URL is built only for a signed-in user, from the member id turned into a
        // string and the nickname. Otherwise webpageUrl stays unset.
        if(LoginLibrary.getInstance().isUserSignedIn()){
            webpage.webpageUrl = ApiClient.getInviteUrl(""+LoginLibrary.getInstance().getSignInResponseData().getMemberId(),nickname);
        }
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The nickname fills the title's format argument.
        msg.title = getResources().getString(R.string.invite_share_title_format,nickname);
        msg.description = getString(R.string.invite_description);

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        // The PNG bytes are taken before recycle frees the bitmap; recycling first would leave
        // nothing to compress.
        msg.thumbData = Bitmap2Bytes(thumb);
        thumb.recycle();
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Every share uses the same fixed transaction value of 1.
        req.transaction = "1";  /* transaction字段用于唯一标识一个请求*/
        req.message = msg;
        // The scene comes from the clicked button: 0 or 1.
        req.scene = what;
        // 调用api接口发送数据到微信
        IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.sendReq(req);
    }

    /**
     * Receives WechatEvent values. The activity registers with SDKEventBus in onCreate and
     * unregisters in onDestroy, and a zero errCode changes nothing here.
     */
    public void onEvent(WechatEvent event)
    {
        if (event.baseResp.errCode == 0)
        {

        }
    }

    /**
     * PNG is lossless, so the quality of 100 is ignored. The byte size follows the bitmap's size,
     * with no scaling.
     */
    private byte[] Bitmap2Bytes(Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mAdSubscription != null)
        {
            mAdSubscription.unsubscribe();
        }

        // The check avoids unregistering an object the bus does not hold.
        if (SDKEventBus.getDefault().isRegistered(this))
        {
            SDKEventBus.getDefault().unregister(this);
        }
    }
}
