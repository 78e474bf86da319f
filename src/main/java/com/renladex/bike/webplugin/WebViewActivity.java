/*
 * Shows a web page in a pull-to-refresh WebView and lets its JavaScript call native functions
 * through a bridge named "proxyBridge". onCreate builds the status layout, wires the WebView
 * client, chrome client and JS handlers, reads the launch extras and then loads the page, so the
 * extras' url, title and switches are used both during setup and later by the handlers. Load
 * results from TimeoutWebViewClient drive the top progress bar, an error dialog that closes the
 * screen, and a close button. JS handlers cover going back, opening a page, the clipboard,
 * payment, sharing, native screens, the token, login, location and page configuration. The login
 * and location handlers get their replies through SDKEventBus, and onDestroy unregisters them.
 */
package com.renladex.bike.webplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.model.common.InternalTargetParameters;
import com.renladex.bike.model.common.ShowNativePageData;
import com.renladex.bike.pay.Alipay;
import com.renladex.bike.pay.WXPay;
import com.renladex.bike.service.LocationService;
import com.renladex.bike.ui.dialog.ShareDialog;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.ClipboardManagerUtil;
import com.renladex.bike.util.OpenAdsIntent;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.bratarel.lib.hybrid.jsinterface.LLYJavascriptInterface;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionAddToClipBoardHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionBackHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionDoShareHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetCoordsHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionGetUserTokenHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionHandlerWithCallback;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionOpenPageHandler;
import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionUserLoginHandler;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetCoordsExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackGetUserTokenExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultIntegerExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackResultJsonExecutor;
import com.bratarel.lib.hybrid.jsinterface.jscallback.LLYJsCallbackUserLoginExecutor;
import com.bratarel.lib.hybrid.jsinterface.model.DoShareData;
import com.bratarel.lib.hybrid.jsinterface.model.OpenPageData;
import com.bratarel.lib.hybrid.jsinterface.model.PayData;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.event.SignedInEvent;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ToastUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebViewActivity extends BaseUiActivity {
  private RequestStatusLayout statusLayout;
  private PullToRefreshWebView pullToRefreshWebView;
  protected WebView mWebView;
  private WebViewIntentExtras mIntentExtras;
  private LLYJavascriptInterface mJsInterface;
  private TimeoutWebViewClient mWebViewClient;
  private LLYJsFunctionUserLoginHandler userLoginJsFunctionHandler;
  private LLYJsFunctionGetCoordsHandler getCoordsHandler;

  /**
   * Uses the default extras built by WebViewIntentExtras.newInstance(url), so only the url is
   * chosen by the caller.
   */
  public static void launchFrom(Context context, String url) {
    WebViewActivity.launchFrom(context, WebViewIntentExtras.newInstance(url));
  }

  public static void launchFrom(Context context, WebViewIntentExtras webViewIntentExtras) {
    context.startActivity(launchFromIntent(context, webViewIntentExtras));
  }

  /**
   * The extra key "web_view_intent_extras" must match the key read in configDefaultSettings, or
   * the screen gets no extras there.
   */
  public static Intent launchFromIntent(Context context, WebViewIntentExtras webViewIntentExtras) {
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("web_view_intent_extras", webViewIntentExtras);
    return intent;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The status layout is the whole content view. initView installs the real layout as its normal
    // layout, so findViewById works only after that call.
    statusLayout = new RequestStatusLayout(this);
    setContentView(statusLayout);
    // Order matters: initView sets mWebView, configWebView needs it, configDefaultSettings reads
    // the extras, and loadUrl needs both the client and the extras.
    initView();
    configWebView();
    configDefaultSettings();
    loadUrl();
  }

  private void initView() {
    statusLayout.setNormalLayoutRes(R.layout.fragment_webview);
    statusLayout.setOnRefreshClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // If a page URL already exists, it is reloaded. Otherwise nothing has loaded yet, so the
        // launch url is loaded. Both paths call setStartLoading first.
        if (!TextUtils.isEmpty(mWebView.getUrl())) reload();
        else loadUrl();
      }
    });
    pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_to_refresh_web_view);
    pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
      @Override public void onRefresh(PullToRefreshBase<WebView> pullToRefreshBase) {
        // The pull indicator is dismissed at once rather than when the page finishes. The reload
        // goes straight to the WebView, without setStartLoading.
        pullToRefreshBase.onRefreshComplete();
        pullToRefreshBase.getRefreshableView().reload();
      }
    });
    // Every later step uses this WebView, taken from inside the pull-to-refresh wrapper.
    mWebView = pullToRefreshWebView.getRefreshableView();
  }

  @SuppressLint("AddJavascriptInterface")
  private void configWebView() {
    WebViewUtils.setDefaultWebSettings(getContext(), mWebView.getSettings());
    // The client is given both the activity and the WebView, and it reports load start, error and
    // success to the listener set below.
    mWebViewClient = new TimeoutWebViewClient(this, mWebView);
    mWebViewClient.setOnWebViewLoadResultListener(new TimeoutWebViewClient.OnWebViewLoadResultListener() {
      @Override public void onWebViewLoadStart(String url) {
        topProgressBar.setVisibility(View.VISIBLE);
      }

      @Override public void onWebViewLoadError(int errorCode, String description, String failingUrl) {
        topProgressBar.setVisibility(View.GONE);
        // A finishing activity cannot show a dialog, so the error dialog is skipped then. Its
        // button closes the whole screen.
        if (!isFinishing()) {
          DialogUtil.showDialogOk(getContext(), getString(R.string.unlock_time_out), getString(R.string.dialog_message_time_out_no_network),
              getResources().getString(R.string.i_konw), false, new View.OnClickListener() {
                @Override public void onClick(View view) {
                  finish();
                }
              });
        }
      }

      @Override public void onWebViewLoadSuccess(String url) {
        // A successful load moves the status layout back to its normal content and hides the
        // progress bar.
        statusLayout.setStateNormal();
        topProgressBar.setVisibility(View.GONE);
        showOrHideCloseButton();
      }

      private void showOrHideCloseButton() {
        // The left view is removed on every successful load, so repeated loads never stack close
        // buttons. One is added only when the WebView has history to go back through.
        getNavigationBar().removeLeftView();
        if (mWebView.canGoBack()) {
          View closeBtn = initCloseButton();
          getNavigationBar().addLeftView(closeBtn, new View.OnClickListener() {
            @Override public void onClick(View view) {
              finish();
            }
          });
        }
      }

      private View initCloseButton() {
        // Builds the close icon in code, with 10 dp of padding on each side, converted to pixels
        // for the current display.
        ImageView closeBtn = new ImageView(getContext());
        int padding = DimenUtil.dpToPx(getContext(), 10.0F);
        closeBtn.setPadding(padding, padding, padding, padding);
        closeBtn.setImageResource(R.drawable.common_close_dialog);
        return closeBtn;
      }
    });

    mWebView.setWebViewClient(mWebViewClient);
    mWebView.setWebChromeClient(new WebChromeClientImpl());
    initJavascriptInterface();
    // "proxyBridge" is the global name the page's JavaScript uses to reach every handler added in
    // initJavascriptInterface.
    mWebView.addJavascriptInterface(mJsInterface, "proxyBridge");
  }

  private void configDefaultSettings() {
    // The extras are read only here, after configWebView, so the listeners and handlers see
    // mIntentExtras only when they run later, not while they are being set up.
    mIntentExtras = getIntent().getParcelableExtra("web_view_intent_extras");
    navigationBar.setVisibility(mIntentExtras.showTitleBar ? View.VISIBLE : View.GONE);
    topProgressBar.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(mIntentExtras.defaultTitle)) {
      navigationBar.setTitleText(mIntentExtras.defaultTitle);
    }
    // Pull-to-refresh works only from the top, and only when isPtrEnabled is set. Otherwise the
    // gesture is disabled.
    pullToRefreshWebView.setMode(mIntentExtras.isPtrEnabled ?
        PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
  }

  private void initJavascriptInterface() {
    LLYJavascriptInterface.setLoggingEnabled(false);
    mJsInterface = new LLYJavascriptInterface(mWebView);

    // Each handler below is registered on the same bridge object and answers one JavaScript
    // function by name.
    mJsInterface.addJsHandler(new LLYJsFunctionBackHandler() {
      protected void handleJsFunctionBack() {
        finish();
      }
    });

    mJsInterface.addJsHandler(new LLYJsFunctionOpenPageHandler() {
      protected void handleJsFunctionOpenPage(@NonNull OpenPageData openPageData) {
        if (!TextUtils.isEmpty(openPageData.url)) {
          String url = openPageData.url;
          // Only a url whose host matches the launch url's host, ignoring case, has every "@token"
          // replaced with the current session id. A url on another host keeps the literal text.
          if (hasOwnHost(url)) {
            url = url.replace("@token", LoginLibrary.getInstance().getSessionId());
          }
          // Each openPage call starts a new instance of this screen with the page's header and
          // title, so pages stack as separate activities.
          WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url,
                  openPageData.header, false, openPageData.title, true));
        }
      }
    });

    mJsInterface.addJsHandler(new LLYJsFunctionAddToClipBoardHandler() {
      protected void handleJsFunctionAddToClipBoard(String content, LLYJsCallbackResultIntegerExecutor llyJsCallbackResultIntegerExecutor) {
        ClipboardManagerUtil.saveTextToClipboard(content);
        Toast.makeText(getContext(), R.string.copy_to_Clipboard, Toast.LENGTH_LONG).show();
        // Reports true to the page after every copy, with no check of the copy's result.
        llyJsCallbackResultIntegerExecutor.executeCallback(true);
      }
    });

    mJsInterface.addJsHandler(
        new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultIntegerExecutor>("pay",
            LLYJsCallbackResultIntegerExecutor.class) {

          private final Gson gson = new Gson();

          @Override protected void handleJsFunction(Map<String, Object> functionParamMap,
              final LLYJsCallbackResultIntegerExecutor callbackResultIntegerExecutor) throws Throwable {
            // The loosely typed "data" value is turned back into JSON and parsed as PayData, which
            // maps the nested map onto typed fields. If the result is null, the handler returns
            // without calling back.
            String dataString = gson.toJson(functionParamMap.get("data"));
            PayData payData = gson.fromJson(dataString, PayData.class);

            if (payData == null) return;

            Observable<Alipay.PayResult> observable;

            // The service string picks the payment flow, and both flows emit Alipay.PayResult. Any
            // other value becomes an error observable, so the subscriber reports false.
            if ("Alipay".equals(payData.service)) {
              observable = Alipay.createObservable(WebViewActivity.this, payData.getOrderString());
            } else if ("WeChatApp".equals(payData.service)) {
              observable = WXPay.createObservable(WebViewActivity.this, payData.getOrderString());
            } else {
              observable = Observable.error(new IllegalArgumentException("unsupported pay service"));
            }

            // Payment runs on a new thread, and its result is delivered on the main thread. The
            // callback gets isPaySuccess from onNext, or false from onError.
            observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Alipay.PayResult>() {
                  @Override public void onCompleted() {

                  }

                  @Override public void onError(Throwable e) {
                    if (mWebView != null) {
                      callbackResultIntegerExecutor.executeCallback(false);
                    }
                  }

                  @Override public void onNext(Alipay.PayResult payResult) {
                    if (mWebView != null) {
                      callbackResultIntegerExecutor.executeCallback(payResult.isPaySuccess);
                    }
                  }
                });
          }
        });

    mJsInterface.addJsHandler(new LLYJsFunctionDoShareHandler() {
      protected void handleJsFunctionDoShare(final LLYJsCallbackResultIntegerExecutor executor, @NonNull final DoShareData data) {
        // The dialog's two listeners share the same data and differ only in the scene passed on:
        // chat session for the first, timeline for the second.
        ShareDialog.show(getSupportFragmentManager(), new View.OnClickListener() {
          @Override public void onClick(View v) {//微信
            shareToWeChat(SendMessageToWX.Req.WXSceneSession, data.url, data.pic, data.title, data.desp, executor);
          }
        }, new View.OnClickListener() {
          @Override public void onClick(View v) {//朋友圈
            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, data.url, data.pic, data.title, data.desp, executor);
          }
        });
      }

      private void shareToWeChat(int scene, String url, String pic, String title, String desp, final LLYJsCallbackResultIntegerExecutor executor) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        // The webpage URL is set only for a signed-in user. Otherwise the shared object carries a
        // title, description and thumbnail but no link.
        if (LoginLibrary.getInstance().isUserSignedIn()) {
          webpageObject.webpageUrl = url;
        }
        WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObject);

        wxMediaMessage.title = title;
        wxMediaMessage.description = desp;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        wxMediaMessage.thumbData = BitmapUtil.Bitmap2Bytes(thumb);
        // The bitmap is recycled only after Bitmap2Bytes has copied it into thumbData, so the
        // message keeps the bytes.
        thumb.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "1";
        req.message = wxMediaMessage;
        req.scene = scene;

        IWXAPI wxApi = WXAPIFactory.createWXAPI(WebViewActivity.this, "YOUR_WECHAT_APP_ID", true);

        // The boolean returned by sendReq decides both the toast text and the value passed back to
        // the page.
        boolean shareResult = wxApi.sendReq(req);
        if (mWebView != null) {
          Toast.makeText(getContext(), shareResult ? "分享成功！" : "分享失败，请稍后再试！", Toast.LENGTH_SHORT).show();
          executor.executeCallback(shareResult);
        }
      }
    });

    mJsInterface.addJsHandler(new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultJsonExecutor>("showNativePage",
        LLYJsCallbackResultJsonExecutor.class) {//js打开原生界面

      private final Gson gson = new Gson();

      @Override public void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultJsonExecutor executor) throws Throwable {
        // Calls openInternalIntent with the parsed target and parameters, then reports true.
        ShowNativePageData nativePageData = parseShowNativePageData(functionParamMap);
        if (nativePageData != null) {
          OpenAdsIntent.openInternalIntent(getContext(), nativePageData.target, nativePageData.parameters);
          executor.executeCallback(true);
        }
      }

      private ShowNativePageData parseShowNativePageData(Map<String, Object> functionParamMap) {
        ShowNativePageData result = new ShowNativePageData();
        try {
          // The "parameters" map is round-tripped through JSON into InternalTargetParameters. If a
          // cast or parse throws, the error is logged, and the fields set before the failure are
          // returned as they are.
          result.target = (String) functionParamMap.get("target");
          String parametersStr = gson.toJson(functionParamMap.get("parameters"));
          result.parameters = gson.fromJson(parametersStr, InternalTargetParameters.class);

        } catch (Throwable t) {
          DebugLog.w(Log.getStackTraceString(t));
        }
        return result;
      }
    });

    mJsInterface.addJsHandler(new LLYJsFunctionGetUserTokenHandler() {
      protected void handleJsFunctionGetUserToken(final LLYJsCallbackGetUserTokenExecutor executor, String sessionId) {//回传用户最新的token
        // Only a page of the host this screen was opened with gets the token.
        WebHistoryItem page = mWebView.copyBackForwardList().getCurrentItem();
        if (page == null || !hasOwnHost(page.getUrl())) {
          return;
        }
        // The JavaScript session id is compared with the stored one. Case traces: "abc" against
        // "abc" triggers a renewal; "abc" against "xyz" replies at once; empty against "xyz"
        // replies at once; empty against empty triggers a renewal.
        String localSessionId = LoginLibrary.getInstance().getSessionId();
        boolean isExpired = (TextUtils.isEmpty(sessionId) && TextUtils.isEmpty(localSessionId)) ||
            (!TextUtils.isEmpty(sessionId) && sessionId.equals(localSessionId));
        if (isExpired) {
          requestRenew(localSessionId, executor);
        } else {
          executeCallback(executor);
        }
      }

      private void requestRenew(String sessionId, final LLYJsCallbackGetUserTokenExecutor executor) {
        // The page is answered after a success or API status of 200 or 425, and after any failure.
        // Any other status code gets no reply.
        SDKApiClient.getInstance().requestRenew(sessionId, new ApiCallback<SignInResponse>() {
          @Override
          public void onSuccess(Map<String, String> responseHeaders, SignInResponse data) {
            int statusCode = data.statusCode;
            if (200 == statusCode || 425 == statusCode) {
              executeCallback(executor);
            }
          }

          public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable throwable, String method) {
            executeCallback(executor);
          }

          public void onApiStatusCode(int apiStatusCode, Map<String, String> responseHeaders, String method) {
            if (200 == apiStatusCode || 425 == apiStatusCode) {
              executeCallback(executor);
            }
          }
        });
      }

      final void executeCallback(final LLYJsCallbackGetUserTokenExecutor executor) {
        // Reads the session id and the signed-in flag at call time, then passes them to the page
        // with the version string and the app channel.
        executor.executeCallback(LoginLibrary.getInstance().getSessionId(), LoginLibrary.getInstance().isUserSignedIn(), "2.7.0", MainApplication.getAppChannel());
      }
    });

    userLoginJsFunctionHandler = new LLYJsFunctionUserLoginHandler() {
      private LLYJsCallbackUserLoginExecutor callbackExecutor;

      protected void handleJsFunctionUserLogin(LLYJsCallbackUserLoginExecutor executor) {
        // Each login call replaces the stored executor, so only the latest JavaScript request gets
        // the session id.
        callbackExecutor = executor;

        // Unregistering before registerSticky keeps the handler registered only once, no matter
        // how many times the page calls login.
        if (SDKEventBus.getDefault().isRegistered(this)) {
          SDKEventBus.getDefault().unregister(this);
        }
        SDKEventBus.getDefault().registerSticky(this);
        LoginLibrary.getInstance().goSignIn();
      }

      // Replies only when the event says the user is signed in. Otherwise the page gets no
      // callback.
      public void onEvent(SignedInEvent event) {
        if (event.signInResponseData.isUserSignedIn()) {
          callbackExecutor.executeCallback(event.signInResponseData.getSessionId());
        }
      }
    };
    mJsInterface.addJsHandler(userLoginJsFunctionHandler);

    getCoordsHandler = new LLYJsFunctionGetCoordsHandler() {
      private LLYJsCallbackGetCoordsExecutor callbackExecutor;

      // Follows the same pattern as login: the latest executor is kept, the handler is
      // re-registered once on the bus, and then a location request starts.
      protected void handleJsFunctionGetCoords(LLYJsCallbackGetCoordsExecutor executor) {
        callbackExecutor = executor;

        if (SDKEventBus.getDefault().isRegistered(this)) {
          SDKEventBus.getDefault().unregister(this);
        }
        SDKEventBus.getDefault().registerSticky(this);
        LocationService.getCurrentLocation(WebViewActivity.this);
      }

      public void onEvent(final LocationService.LocationUpdateEvent event) {
        // The callback parameter takes longitude first, then latitude, from the event's location.
        LLYJsCallbackGetCoordsExecutor.LocationCallbackParam locationCallbackParam = LLYJsCallbackGetCoordsExecutor.LocationCallbackParam.newInstance(event.location.getLongitude(), event.location.getLatitude());
        callbackExecutor.executeCallback(locationCallbackParam);
      }
    };
    mJsInterface.addJsHandler(getCoordsHandler);

    mJsInterface.addJsHandler(new LLYJsFunctionHandlerWithCallback<LLYJsCallbackResultJsonExecutor>("configure",
        LLYJsCallbackResultJsonExecutor.class) {//统一配置函数

      private final Gson gson = new Gson();

      @Override public void handleJsFunction(Map<String, Object> functionParamMap, LLYJsCallbackResultJsonExecutor executor) throws Throwable {
        // "data" must be a map. A "header" key toggles the navigation bar, and a non-empty "title"
        // replaces the title text. The call reports true afterwards.
        Map<?, ?> data = (Map<?, ?>) functionParamMap.get("data");
        if (data.containsKey("header")) {
          navigationBar.setVisibility(((Boolean) data.get("header")) ? View.VISIBLE : View.GONE);
        }

        String title = data.containsKey("title") ? (String) data.get("title") : null;
        if (!TextUtils.isEmpty(title)) {
          navigationBar.setTitleText(title);
        }
        executor.executeCallback(true);
      }
    });
  }

  /** Whether url has the host of the page this screen was opened with. */
  private boolean hasOwnHost(String url) {
    String host = Uri.parse(url).getHost();
    // A url with no host, such as one that cannot be parsed into a host, always gives false.
    return host != null && host.equalsIgnoreCase(Uri.parse(mIntentExtras.url).getHost());
  }

  private void loadUrl() {
    // Calls setStartLoading before every load so the client starts tracking the new request.
    mWebViewClient.setStartLoading();
    mWebView.loadUrl(mIntentExtras.url);
  }

  private void reload() {
    mWebViewClient.setStartLoading();
    mWebView.reload();
  }

  @Override protected void onResume() {
    super.onResume();
    // The WebView is paused and resumed together with the activity.
    mWebView.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
    mWebView.onPause();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Clears the bridge handlers, then unregisters the two event handlers if they were registered,
    // so no events reach them after the screen is gone.
    mJsInterface.clearJsHandlers();

    if (SDKEventBus.getDefault().isRegistered(userLoginJsFunctionHandler)) {
      SDKEventBus.getDefault().unregister(userLoginJsFunctionHandler);
    }
    if (SDKEventBus.getDefault().isRegistered(getCoordsHandler)) {
      SDKEventBus.getDefault().unregister(getCoordsHandler);
    }
  }

  @Override public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mWebView != null) {
      // The WebView is destroyed here, once the window is detached, rather than in onDestroy.
      mWebView.destroy();
    }
  }

  @Override public void onBackPressed() {
    // The back key walks through the page history first and leaves the screen only when there is
    // no history left.
    if (mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      // Request code 3 is the one whose grant retries the location request. A denial shows the
      // location-permission toast instead.
      case 3:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          LocationService.getCurrentLocation(this); //再次发起定位请求
        } else {//开启失败，申请权限失败
          ToastUtil.showToast(R.string.llloginsdk_toast_permission_location_denied);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

  private final class WebChromeClientImpl extends WebChromeClient {
    private static final int MAX_PROGRESS = 100;

    @Override public void onProgressChanged(WebView view, int newProgress) {
      // Progress at or above 100 shows 0, so a finished load leaves the bar empty. For example, 45
      // shows 45 and 100 shows 0.
      topProgressBar.setProgress(newProgress >= MAX_PROGRESS ? 0 : newProgress);
    }

    @Override public void onReceivedTitle(WebView view, String title) {
      // The page's own title is used only when no default title was supplied in the extras.
      if (TextUtils.isEmpty(mIntentExtras.defaultTitle)) {
        navigationBar.setTitleText(title);
      }
    }
  }
}
