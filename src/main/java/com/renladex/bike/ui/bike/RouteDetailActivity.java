/*
 * A web view screen that shows a trip's route page, with a share button for WeChat. launchForm
 * puts the order and trip ids and the page settings into the intent. onCreate reads the ids and
 * adds a share button to the navigation bar that opens ShareDialog with two handlers. Each handler
 * first calls putTripShare, and only when that succeeds does it send the page to a chat session or
 * to the timeline through share. A failure shows a toast.
 */
package com.renladex.bike.ui.bike;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.functions.Action1;

public class RouteDetailActivity extends WebViewActivity {

	private static final String ORDERID = "ORDERID";
	private static final String TRIPID = "TRIPID";

	private String orderId;
	private String tripId;

	private ShareDialog shareDialog;

	public static void launchForm(Context context, String tripId, String orderId) {
		Intent intent = new Intent(context, RouteDetailActivity.class);
		intent.putExtra(ORDERID, orderId);
		intent.putExtra(TRIPID, tripId);
		// The page URL includes the current session id, so the page opens as the signed-in user.
		String url = ApiClient.getTripUrl(tripId, LoginLibrary.getInstance().getSessionId());
		WebViewIntentExtras webViewIntentExtras = WebViewIntentExtras.newInstance(url, true, false, context.getString(R.string.route_detail));
		intent.putExtra("web_view_intent_extras", webViewIntentExtras);
		context.startActivity(intent);
	}

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids are read after super.onCreate, and the share handlers below read tripId when
		// they are tapped.
		orderId = getIntent().getStringExtra(ORDERID);
		tripId = getIntent().getStringExtra(TRIPID);

		navigationBar.addRightView(getString(R.string.share), new View.OnClickListener() {
			@Override public void onClick(View v) {
				shareDialog = ShareDialog.show(getSupportFragmentManager(), new View.OnClickListener() {
					@Override public void onClick(View v) {
						// The share goes out only after the server accepts putTripShare; any error
						// goes to shareFailureAction.
						ApiClient.putTripShare(tripId).subscribe(new Action1<ResponseModel>() {
							@Override public void call(ResponseModel responseModel) {
								share(SendMessageToWX.Req.WXSceneSession);
							}
						}, shareFailureAction);
					}
				}, new View.OnClickListener() {
					@Override public void onClick(View v) {
						ApiClient.putTripShare(tripId).subscribe(new Action1<ResponseModel>() {
							@Override public void call(ResponseModel responseModel) {
								share(SendMessageToWX.Req.WXSceneTimeline);
							}
						}, shareFailureAction);
					}
				});
			}
		});
	}

	/**
	 * Shared by both share handlers, so every failure shows the same toast.
	 */
	private Action1<Throwable> shareFailureAction = new Action1<Throwable>() {
		@Override public void call(Throwable throwable) {
			ToastUtil.showToast(R.string.share_failure);
		}
	};

	private void share(int scene) {
		WXWebpageObject webPage = new WXWebpageObject();
		// The shared link is built with an empty session id, so it does not carry the user's
		// session. When the user is not signed in, webpageUrl is left unset.
		if (LoginLibrary.getInstance().isUserSignedIn()) {
			webPage.webpageUrl = ApiClient.getTripUrl(tripId, "");
		}
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = getString(R.string.route_detail_share_friends_title);
		msg.description = getString(R.string.invite_description);
		// The launcher icon is turned into bytes for the thumbnail, and the bitmap is recycled
		// once those bytes are taken.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
		msg.thumbData = BitmapUtil.Bitmap2Bytes(thumb);
		thumb.recycle();
		//发送给朋友圈 SendMessageToWX.Req.WXSceneTimeline;好友SendMessageToWX.Req.WXSceneSession
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Every request uses the same transaction string, "1".
		req.transaction = "1";
		req.message = msg;
		req.scene = scene;
		// A new API instance is created for each share, with signature checking turned on by the
		// third argument.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		api.sendReq(req);
	}
}
