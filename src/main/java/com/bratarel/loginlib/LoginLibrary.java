/*
 * Holds the login SDK's process-wide state in one lazily created singleton: the application
 * context, the credential kind, an encrypted preferences file and the latest sign-in data. init
 * must run first, because most public methods call checkInitialized and throw a RuntimeException
 * otherwise. The screen-launching methods start activities, and the request methods hand work to
 * SDKApiClient. Sign-in and renew results come back through saveSignInResponseData, which replaces
 * the in-memory copy and persists it. Sign-out goes through MySignOutCallback, which clears the
 * in-memory data and the stored preferences before the caller hears about it.
 */
package com.bratarel.loginlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.bratarel.loginlib.api.SDKApiClient;
import com.bratarel.loginlib.api.callback.SignOutCallback;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.crash.SDKUncaughtExceptionHandler;
import com.bratarel.loginlib.model.Profile;
import com.bratarel.loginlib.model.enums.MemberCredentialKind;
import com.bratarel.loginlib.model.response.PutProfileResponse;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.model.response.SignInResponse;
import com.bratarel.loginlib.model.response.SignOutResponse;
import com.bratarel.loginlib.ui.changepassword.ChangePasswordActivity;
import com.bratarel.loginlib.util.SDKSharedPreferencesUtil;
import com.securepreferences.SecurePreferences;
import com.squareup.leakcanary.RefWatcher;

public class LoginLibrary {

    private static final String TAG = LoginLibrary.class.getSimpleName();

    /** meta-data key in AndroidManifest.xml. */
    private static final String META_DATA_KEY_APPLICATION_TYPE = "application_type";

    /** Valid options for META_DATA_KEY_APPLICATION_TYPE' value in AndroidManifest.xml. */
    private static final String[] VALID_APPLICATION_TYPE_VALUE = {"WiFi", "LiCai", "Life", "LianDou", "Bike"};

    public static final boolean MOCK_VERI_CODE = false;

    /** SDK 的单例对象 */
    private static volatile LoginLibrary instance;

    /** SDK是否已初始化。(确保调用任意接口之前已调用init(Context)方法。) */
    private boolean initialized;

    /** 当前应用的类型。由{@link #META_DATA_KEY_APPLICATION_TYPE}进行声明。 */
    public String sApplication;
    public long lRequestId;

    private Context applicationContext;

    private MemberCredentialKind memberCredentialKind;

    private SignInResponse.Data signInResponseData;

    @Nullable private RefWatcher refWatcher;

    private SecurePreferences mPreferences;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one instance is created even when several threads
     * race on the first call.
     */
    public static LoginLibrary getInstance() {
        if (instance == null) {
            synchronized (LoginLibrary.class) {
                if (instance == null) {
                    instance = new LoginLibrary();
                }
            }
        }
        return instance;
    }

    private LoginLibrary() {}

    /**
     * Only the first call has any effect; later calls, even with another context or credential
     * kind, return without changing state. The application context is kept rather than the passed
     * one, so the singleton does not hold an Activity.
     */
    public void init(Context context, MemberCredentialKind memberCredentialKind) {
        if (!initialized) {
            initialized = true;

            applicationContext = context.getApplicationContext();
            this.memberCredentialKind = memberCredentialKind;
            // Encrypted preferences returned by getLoginLibrarySharedPreferences and cleared on
            // sign-out.
            mPreferences = new SecurePreferences(applicationContext, "", "lllogin_sdk_prefs");
            // Starts from the sign-in data last stored through SDKSharedPreferencesUtil, which
            // saveSignInResponseData and a failed sign-out write.
            signInResponseData = SDKSharedPreferencesUtil.getLatestSignInResponseData();

            // This step can throw, so a missing or invalid application_type stops init here.
            loadApplicationTypeMetaData(context);

            // Replaces the process-wide default handler for every thread, including any handler
            // the host app set earlier.
            Thread.setDefaultUncaughtExceptionHandler(new SDKUncaughtExceptionHandler(context));
        }
    }

    private void checkInitialized() {
        if (!initialized) {
            throw new RuntimeException("The init(Context) method must be called before all operations.");
        }
    }

    /**
     * Reads application_type from the manifest's application meta-data and requires it to be one
     * of VALID_APPLICATION_TYPE_VALUE. The comparison is case-sensitive: "Bike" passes, while
     * "bike" throws IllegalArgumentException.
     */
    private void loadApplicationTypeMetaData(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all, and the resulting
            // NullPointerException is rethrown below with a clearer message. A bundle that lacks
            // the key just yields null.
            sApplication = appInfo.metaData.getString(META_DATA_KEY_APPLICATION_TYPE);
        } catch (PackageManager.NameNotFoundException e) {
            // Only logged: sApplication stays null, so the check below then fails with
            // IllegalArgumentException.
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            throw new NullPointerException("\"application_type\" meta-data must be defined in AndroidManifest.xml");
        }

        boolean isValidType = false;
        for (String type : VALID_APPLICATION_TYPE_VALUE) {
            if (type.equals(sApplication)) {
                isValidType = true;
                break;
            }
        }

        if (!isValidType) {
            String validApplicationTypes = "\"" + VALID_APPLICATION_TYPE_VALUE[0] + "\", " +
                    "\"" + VALID_APPLICATION_TYPE_VALUE[1] + "\", " +
                    "\"" + VALID_APPLICATION_TYPE_VALUE[2] + "\".\n";

            throw new IllegalArgumentException("\"application_type\" value must be one of the following: " + validApplicationTypes);
        }
    }

    /* 对用户的接口方法 */

    /** 进入登录界面 */
    public void goSignIn() {
        checkInitialized();

        LoginEntryActivity.launchFrom(applicationContext);
    }

    /** 进入注册界面 */
    public void goRegister() {
        checkInitialized();

        // Same entry activity as goSignIn; the extra true argument is what marks this as the
        // registration entry.
        LoginEntryActivity.launchFrom(applicationContext, true);
    }

    /** 进入修改密码界面 */
    public void goChangePassword() {
        checkInitialized();

        ChangePasswordActivity.launchFrom(applicationContext);
    }

    /** 匿名登录，直接处理返回结果。 */
    public void requestAnonymousSignIn() {
        checkInitialized();

        // Fire-and-forget: errors are ignored and no result reaches the caller. On success the new
        // data replaces the stored session.
        SDKApiClient.getInstance().requestAnonymousSignIn(new ApiCallback<SignInResponse>() {

            @Override
            public void onSuccess(SignInResponse response) {
                final SignInResponse.Data data = response.getData();
                // 保存匿名登录返回的数据
                saveSignInResponseData(data);
            }

            @Override
            public void onError(@Nullable VolleyError error, String errorMessage) {
            }
        });
    }

    /** 静默登录。 */
    public void requestRenew() {
        // Allows one retry: the first failure calls the private overload with false, and that
        // call's failure is dropped.
        requestRenew(true);
    }

    /** Retries once on error when retryOnError is true. */
    private void requestRenew(final boolean retryOnError) {
        checkInitialized();

        // SDKApiClient.requestRenew queues this request rather than sending it, so these callbacks
        // run only after its inner renew succeeds and the request is replayed.
        SDKApiClient.getInstance().requestRenew(getInstance().getSessionId(), new ApiCallback<SignInResponse>() {
            @Override
            public void onSuccess(SignInResponse response) {
                final SignInResponse.Data data = response.getData();
                // 保存静默登录返回的数据
                saveSignInResponseData(data);
            }

            @Override
            public void onError(VolleyError error, String errorMessage) {
                // retryOnError is false on the retried call, so at most two attempts are made from
                // here.
                if (retryOnError) {
                    requestRenew(false);
                }
            }
        });

    }

    /** 登出。 */
    public void requestSignedOut() {
        requestSignedOut(null);
    }

    /** 登出。 */
    public void requestSignedOut(@Nullable final SignOutCallback signOutCallback) {
        checkInitialized();

        // The wrapper clears the stored session before forwarding to the caller's callback, which
        // may be null.
        SDKApiClient.getInstance().requestSignedOut(new MySignOutCallback(signOutCallback));
    }

    /**
     * Reports every outcome through the optional listener. On success it passes the server
     * response, and on failure a PutProfileResponse carrying only the error message. When profile
     * is null it sends no request and passes a bare ResponseModel.
     */
    public void requestPutProfile(Profile profile, @Nullable final ResultCallbackListener callbackListener) {
        checkInitialized();

        if (profile != null) {
            SDKApiClient.getInstance().requestPutProfile(profile, new ApiCallback<PutProfileResponse>() {

                @Override
                public void onSuccess(PutProfileResponse response) {
                    if (callbackListener != null) {
                        callbackListener.onResultCallbackListener(response);
                    }
                }

                @Override
                public void onError(VolleyError error, String errorMessage) {
                    if (callbackListener != null) {
                        PutProfileResponse errorResponse = new PutProfileResponse();
                        errorResponse.message = errorMessage;
                        callbackListener.onResultCallbackListener(errorResponse);
                    }
                }
            });
        } else {
            if(callbackListener != null) {
                callbackListener.onResultCallbackListener(new ResponseModel());
            }
        }
    }

    public MemberCredentialKind getMemberCredentialKind() {
        checkInitialized();

        return memberCredentialKind;
    }

    public boolean isMemberCredentialKindMobile() {
        checkInitialized();

        // Putting the constant first keeps this false, instead of throwing, when init was given a
        // null credential kind.
        return MemberCredentialKind.Mobile.equals(memberCredentialKind);
    }

    public boolean isMemberCredentialKindEmail() {
        checkInitialized();

        return MemberCredentialKind.Email.equals(memberCredentialKind);
    }

    public SignInResponse.Data getSignInResponseData() {
        checkInitialized();

        return signInResponseData;
    }

    public String getSessionId() {
        checkInitialized();

        // Returns "" rather than null when no sign-in data is stored, so callers can test the
        // result with TextUtils.isEmpty. A null id inside stored data is passed through unchanged.
        return signInResponseData != null ? signInResponseData.getSessionId() : "";
    }

    public String getUserLoginMobile() {

        checkInitialized();

        return signInResponseData != null ? signInResponseData.getUserLoginMobile() : "";
    }

    public String getNickName() {
        checkInitialized();

        // Empty string when either the sign-in data or its profile is missing.
        return signInResponseData != null && signInResponseData.getProfile() != null ? signInResponseData.getProfile().nickname : "";
    }

    public boolean isUserSignedIn() {
        checkInitialized();

        return signInResponseData != null && signInResponseData.isUserSignedIn();
    }

    public boolean hasSessionId() {
        // Relies on getSessionId for the initialization check; true only for a non-null, non-empty
        // id.
        return !TextUtils.isEmpty(getSessionId());
    }

    /** Use saveSignInResponseData(SignInResponse.Data) instead. */
    @Deprecated
    public void saveSessionId(String sessionId, String mobile) {
        // NO OP.
    }

    /**
     * The one place where sign-in, renew and anonymous results become current: the in-memory copy
     * is replaced, and the same object is persisted for the next init. Null is accepted and stored
     * as given.
     */
    public void saveSignInResponseData(SignInResponse.Data data) {
        checkInitialized();

        signInResponseData = data;

        SDKSharedPreferencesUtil.saveLatestSignInResponseData(data);
    }

    /** get application context set in init method. */
    public Context getApplicationContext() {
        checkInitialized();

        return applicationContext;
    }

    public SharedPreferences getLoginLibrarySharedPreferences() {
        checkInitialized();

        return mPreferences;
    }

    public interface ResultCallbackListener {

        public void onResultCallbackListener(ResponseModel responseModel);
    }

    /**
     * Wraps the caller's optional SignOutCallback so local session data is cleared whatever the
     * caller passes. As an inner class it reaches the singleton's fields directly.
     */
    private class MySignOutCallback implements SignOutCallback {

        @Nullable
        private final SignOutCallback signOutCallback;

        public MySignOutCallback(@Nullable SignOutCallback callback) {
            signOutCallback = callback;
        }

        @Override
        public void preSignOut() {
            checkInitialized();

            final LoginLibrary instance = LoginLibrary.getInstance();
            // 登出时清空SharedPreferences中本地保存的返回数据。
            final SharedPreferences preferences = instance.getLoginLibrarySharedPreferences();
            // commit writes synchronously, so the preferences are already empty when the caller's
            // preSignOut runs.
            preferences.edit().clear().commit();
            // 清空内存中存储的登录数据。
            instance.signInResponseData = null;

            if (signOutCallback != null) {
                signOutCallback.preSignOut();
            }
        }

        @Override
        public void onSignOutSuccess(SignOutResponse signOutResponse) {
            // Nothing is cleared here; on the success path clearing is left to preSignOut.
            if (signOutCallback != null) {
                signOutCallback.onSignOutSuccess(signOutResponse);
            }
        }

        @Override
        public void onSignOutFailed(VolleyError error, String msg) {
            // The caller is told first, then both memory and the persisted copy are cleared, so
            // after a failed sign-out the user is treated as signed out.
            if (signOutCallback != null) {
                signOutCallback.onSignOutFailed(error, msg);
            }

            // 登出失败时也清空保存的数据
            signInResponseData = null;
            SDKSharedPreferencesUtil.saveLatestSignInResponseData(null);
        }
    }

    public void watchObject(final Object watchedReference) {
        // Does nothing while refWatcher is null, and the initialization check is made only when a
        // watcher is present.
        if (refWatcher != null) {
            checkInitialized();
            refWatcher.watch(watchedReference);
        }
    }
}
