/*
 * Sends the login SDK's HTTP requests through one lazily created Volley queue shared by the whole
 * process. Each request method wraps its arguments in an ApiRequest subclass and hands it to
 * performRequest, which logs and enqueues it. addRetryRequest holds requests that need a fresh
 * session in pendingRetries. It starts a single anonymous sign-in for status 401 or a renew for
 * 402, and replays the held requests once that succeeds. The first getInstance call needs
 * LoginLibrary.init to have run, because the constructor reads its application context.
 */
package com.bratarel.loginlib.api;

import android.support.annotation.Nullable;

import com.renladex.bike.api.okhttp3.OkHttp3Stack;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.api.request.ApiRequest;
import com.bratarel.loginlib.api.request.ArticlesRequest;
import com.bratarel.loginlib.api.request.GetProfileRequest;
import com.bratarel.loginlib.api.request.MemberCredentialsRequest;
import com.bratarel.loginlib.api.request.PasswordRecoveriesRequest;
import com.bratarel.loginlib.api.request.PasswordRequest;
import com.bratarel.loginlib.api.request.PutProfileRequest;
import com.bratarel.loginlib.api.request.RegisterRequest;
import com.bratarel.loginlib.api.request.SignInRequest;
import com.bratarel.loginlib.api.request.SignOutRequest;
import com.bratarel.loginlib.api.request.ValidateVeriCodesRequest;
import com.bratarel.loginlib.api.request.VeriCodesRequest;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberVeriCodeBusinessKind;
import com.bratarel.loginlib.model.request.VeriCodes;
import com.bratarel.loginlib.model.response.Articles;
import com.bratarel.loginlib.model.response.GetProfileResponse;
import com.bratarel.loginlib.model.response.MemberCredentialsResponse;
import com.bratarel.loginlib.model.response.PasswordRecoveriesResponse;
import com.bratarel.loginlib.model.response.PasswordResponse;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.ValidateVeriCodesResponse;
import com.bratarel.loginlib.model.response.VeriCodesResponse;
import com.bratarel.loginlib.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * SDK API client
 *
 */
public class SDKApiClient {

    public static final boolean isTestUrl = false;
    public static final String BASE_URL;
    public static final boolean isSSLVerify = true;
    public static final String BASE_SYSTEM_URL;

    static {
        // Both base URLs can be overridden by JVM system properties read once at class load. Later
        // changes to those properties have no effect, because the fields are final.
        BASE_URL = System.getProperty("loginlib.baseUrl", "https://api-membership.vendor.example");
        BASE_SYSTEM_URL = System.getProperty("loginlib.baseSystemUrl", "https://api-infrastructures.vendor.example");
    }

    private static volatile SDKApiClient mApiClient;

    private RequestQueue mRequestQueue;
    /**
     * Double-checked locking on the volatile field. The first call builds the request queue, so it
     * needs LoginLibrary to be initialized.
     */
    public static SDKApiClient getInstance() {

        if (mApiClient == null) {
            synchronized (SDKApiClient.class) {
                if (mApiClient == null) {
                    mApiClient = new SDKApiClient();
                }
            }
        }

        return mApiClient;
    }

    private SDKApiClient() {
        boolean isSupported = false;
        try {
            // Builds a HurlStack with the SDK's own SSL socket factory, and any exception is
            // caught. If LoginLibrary is not initialized, the same check throws again from the
            // fallback below and escapes the constructor.
            mRequestQueue = Volley.newRequestQueue(LoginLibrary.getInstance().getApplicationContext(), new HurlStack(null, SslHelper.buildSSLSocketFactory(LoginLibrary.getInstance().getApplicationContext())));
            isSupported = true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(e.getMessage());
        }
        DebugLog.i("init verify https:" + isSupported);
        // Fall back to the OkHttp stack when the SSL socket factory could not be built.
        if (!isSupported) {
            mRequestQueue = Volley.newRequestQueue(LoginLibrary.getInstance().getApplicationContext(), new OkHttp3Stack());
        }
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }


    /**
     * Sign-in, anonymous sign-in and renew all build a SignInRequest; the constructor overload
     * chosen by the arguments decides which one.
     */
    public void requestSignIn(String mobile, String password, ApiCallback<SignInResponse> callback) {
        final ApiRequest request = new SignInRequest(mobile, password, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestAnonymousSignIn(ApiCallback<SignInResponse> callback) {
        final ApiRequest request = new SignInRequest(callback);
        performSecRequestIfNecessary(request);
    }

    /**
     * Does not send at once. With a null session id it queues a null placeholder and starts an
     * anonymous sign-in, so the caller's callback never runs. Otherwise the request joins the 402
     * queue and is sent only after requestRenewInner succeeds. The isUserSignedIn argument is not
     * read on the 402 path.
     */
    public void requestRenew(String sessionId, ApiCallback<SignInResponse> callback) {
        if(LoginLibrary.getInstance().getSessionId() == null) {
            addRetryRequest(null, HttpsURLConnection.HTTP_UNAUTHORIZED, false);
        } else {
            final ApiRequest request = new SignInRequest(sessionId, callback);
            addRetryRequest(request, 402, LoginLibrary.getInstance().isUserSignedIn());
        }
    }

    /**
     * Sends the renew directly, without queueing, so the renew that unblocks pendingRetries is not
     * itself held back.
     */
    private void requestRenewInner(String sessionId, ApiCallback<SignInResponse> callback) {
        final ApiRequest request = new SignInRequest(sessionId, callback);
        performSecRequestIfNecessary(request);
    }

    /**
     * 登出。
     *
     * @param callback
     */
    public void requestSignedOut(SignOutCallback callback) {

        final ApiRequest request = new SignOutRequest(callback);
        performSecRequestIfNecessary(request);
    }

    public void requestMemberCredentials(String code, ApiCallback<MemberCredentialsResponse> callback) {

        final ApiRequest request = MemberCredentialsRequest.newInstance(code, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPostMembers(String mobile, String password, String veriCode, ApiCallback<SignInResponse> callback) {

        final ApiRequest request = new RegisterRequest(mobile, password, veriCode, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPostPasswordRecoveries(String mobile, String newPassword, String veriCode, ApiCallback<PasswordRecoveriesResponse> callback) {

        final ApiRequest request = new PasswordRecoveriesRequest(mobile, newPassword, veriCode, callback);
        performSecRequestIfNecessary(request);
    }


    public void requestPostVeriCodes(String mobile, VeriCodes body, ApiCallback<VeriCodesResponse> callback) {

        final ApiRequest request = new VeriCodesRequest(mobile, body, callback);
        performSecRequestIfNecessary(request);
    }


    public void requestGetVeriCodes(String code, boolean isEmail, MemberVeriCodeBusinessKind businessKind, String veriCode, ApiCallback<ValidateVeriCodesResponse> callback) {

        final ApiRequest request = ValidateVeriCodesRequest.newInstance(code, isEmail, businessKind, veriCode, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestChangePassword(String mobile, String password, String newPassword, ApiCallback<PasswordResponse> callback) {

        final ApiRequest request = new PasswordRequest(mobile, password, newPassword, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestGetProfile(Object tag, ApiCallback<GetProfileResponse> callback) {
        final ApiRequest request = new GetProfileRequest(tag, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestPutProfile(Profile profile, ApiCallback<PutProfileResponse> callback) {
        final ApiRequest request = new PutProfileRequest(profile, callback);
        performSecRequestIfNecessary(request);
    }

    public void requestGetArticles(Object tag, ApiCallback<Articles> callback, String articlesUrl) {
        final ApiRequest request = new ArticlesRequest(tag, callback, articlesUrl);
        // Unlike the other calls, this one goes straight to performRequest and takes the articles
        // URL from the caller.
        performRequest(request);
    }


    public void getMockVeriCode(String verikind, final MemberVeriCodeBusinessKind businessKind, Response.Listener<JSONObject> responseListener) {
    }


    public void performRequest(ApiRequest request) {
        // Null requests are skipped silently, which lets the null placeholders in pendingRetries
        // be replayed without extra checks.
        if (request != null) {
            DebugLog.v(request.toString());
            mRequestQueue.add(request);
        }
    }

    public void performSecRequestIfNecessary(ApiRequest apiRequest) {
        // Delegates straight to performRequest with no extra step; most request methods route
        // through it.
        performRequest(apiRequest);
    }

    public void cancelAll(Object tag) {
        // A null tag is ignored rather than passed to the queue.
        if (tag != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * List of apiRequest that are pending because a successful sign in or renew
     * request has not completed.
     */
    private List<ApiRequest> pendingRetries = new ArrayList<>();

    /**
     * Holds a request until the session is refreshed. The entry that makes the list non-empty
     * starts the refresh, and later calls only append. For example, three 401 requests arriving
     * together trigger one anonymous sign-in and are all replayed after it. Both status codes
     * share the list, so a 402 arriving during a 401 refresh waits for that sign-in instead of
     * starting a renew. Other status codes are ignored.
     */
    public void addRetryRequest(@Nullable ApiRequest request, int statusCode, final boolean isHandle401) {

        if(statusCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            // request may be null here; performRequest skips null entries when they are replayed.
            // A request added with isHandle401 false is kept as null so it is not resent.
            pendingRetries.add(isHandle401 ? request : null);
            // A size of 1 means the list was empty, so no refresh is in flight yet.
            if(pendingRetries.size() == 1) {
                // requestAnonymousSignIn to solve 401 http code.
                // HttpsURLConnection.HTTP_UNAUTHORIZED: 401
                requestAnonymousSignIn(new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(SignInResponse response) {

                        SignInResponse.Data data = response.getData();
                        // The session is saved before replaying, so the stored session is current
                        // before any held request is resent.
                        LoginLibrary.getInstance().saveSignInResponseData(data);

                        // Requests added with isHandle401 false were stored as null and are
                        // skipped here.
                        for (ApiRequest pending : pendingRetries) {
                            SDKApiClient.getInstance().performRequest(pending);
                        }
                        // The list is cleared only after the replay, so the next 401 starts a new
                        // refresh.
                        pendingRetries.clear();
                    }

                    @Override
                    public void onError(VolleyError error, String errorMessage) {
                        // Drop the pending requests so that a later retry can sign in again.
                        pendingRetries.clear();
                    }
                });
            }
        } else if(statusCode == 402) {
            // The 402 path stores the request as given and does not read isHandle401.
            pendingRetries.add(request);
            if(pendingRetries.size() == 1) {
                // requestRenewInner to solve 402 http code.
                requestRenewInner(LoginLibrary.getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
                    @Override
                    public void onSuccess(SignInResponse response) {

                        SignInResponse.Data data = response.getData();
                        LoginLibrary.getInstance().saveSignInResponseData(data);

                        for (ApiRequest pending : pendingRetries) {
                            SDKApiClient.getInstance().performRequest(pending);
                        }

                        pendingRetries.clear();
                    }

                    @Override
                    public void onError(VolleyError error, String errorMessage) {
                        // Drop the pending requests so that a later retry can renew again.
                        pendingRetries.clear();
                    }
                });
            }
        }
    }

    public static String getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: a relative URL "/x" yields BASE_URL followed by "/x", with no
        // separator added or removed.
        return BASE_URL + relativeUrl;
    }

    public static String getBaseSystemUrl(String relativeUrl) {
        // Same concatenation as getAbsoluteUrl, but against BASE_SYSTEM_URL.
        return BASE_SYSTEM_URL + relativeUrl;
    }

}
