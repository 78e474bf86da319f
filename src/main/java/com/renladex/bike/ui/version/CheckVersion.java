/*
 * Asks the server for version information and, if the activity is still alive, either shows an
 * update dialog or reports that the app is current. checkVersion calls startCheck, then sends the
 * request with ad parameters as a query string. Each callback returns early if the activity is
 * gone or finishing. Otherwise it calls successCheck and then showUpdateSpecDialog or
 * alreadyLatestVersion, or shows an error toast and calls failedCheck. Subclasses supply these
 * four hooks.
 */
package com.renladex.bike.ui.version;

import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.VersionResponse;
import com.renladex.bike.ui.dialog.DialogFragmentCheckVersion;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class CheckVersion {

    /**
     * Held weakly so a pending request does not keep the activity alive.
     */
    protected WeakReference<BaseActivity> activityWeakReference;

    /**
     * Rejects null up front so the reference starts filled; garbage collection can still clear it
     * later.
     */
    public CheckVersion(BaseActivity activity) {
        if (activity == null) {
            throw new NullPointerException("BaseActivity is null");
        }
        activityWeakReference = new WeakReference<>(activity);
    }

    /**
     * True when the reference is missing, has been cleared, or the activity is finishing.
     */
    protected boolean isActivityFinishing() {
        return activityWeakReference == null || getActivity() == null || getActivity().isFinishing();
    }

    protected BaseActivity getActivity() {
        return activityWeakReference.get();
    }

    public void checkVersion() {
        startCheck();
        ApiClient.requestCheckVersion(getActivity().toString(),new ApiCallback<VersionResponse>() {
            @Override
            public void onSuccess(Map<String, String> responseHeaders, VersionResponse response) {
                if (isActivityFinishing()) return;
                successCheck();
                VersionResponse.Version version = response.data;
                if (hashNewVersion(version)) {
                    showUpdateSpecDialog(version);
                } else {
                    alreadyLatestVersion();
                }
            }

            @Override
            public void onFailure(int statusCode, final Map<String, String> responseHeaders, Throwable error, String msg) {
                if (isActivityFinishing()) return;
                ResponseErrorHandler.showNetworkFailureToast(statusCode,error);
                failedCheck();
            }

            @Override
            public void onApiStatusCode(int apiStatusCode, final Map<String, String> responseHeaders, String apiStatusMsg) {
                if (isActivityFinishing()) return;
                ResponseErrorHandler.showApiStatusToast(apiStatusCode,apiStatusMsg);
                failedCheck();
            }
        }, getVersionParams());
    }

    /**
     * Serializes the application's ad parameter map with StringUtil.mapToString; the request
     * receives it as its last argument.
     */
    private String getVersionParams() {
        Map<String, Object> parameters = MainApplication.getApplication().getAdsParamsMap();
        String adsParam = StringUtil.mapToString(parameters);
        return adsParam;
    }

    /**
     * If show throws, for example after the activity state is saved, the dialog is added again
     * through a transaction committed allowing state loss, unless the activity is finishing.
     */
    private void showUpdateSpecDialog(VersionResponse.Version data) {
        DialogFragmentCheckVersion fragment = DialogFragmentCheckVersion.instance(data);
        try {
            fragment.show(getActivity().getSupportFragmentManager(), "DialogFragmentCheckVersion");
        } catch (Exception e) {
            if (!getActivity().isFinishing()) {
                getActivity().getSupportFragmentManager()
                        .beginTransaction().add(fragment, "DialogFragmentCheckVersion")
                        .commitAllowingStateLoss();
            }
        }
    }

    abstract void startCheck();

    abstract void failedCheck();

    abstract void successCheck();

    abstract void alreadyLatestVersion();

    /**
     * Versions are not ordered: any code other than exactly "2.7.0" counts as new, including a
     * null code, because versionCodeEquals("2.7.0", null) is false.
     */
    private boolean hashNewVersion(VersionResponse.Version version) {
        if (version == null) return false;
        if (versionCodeEquals("2.7.0", version.code)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断版本
     */
    public static boolean versionCodeEquals(String local, String server) {
        // Exact string match only; when StringUtil.isEmpty reports local empty, the result is
        // false whatever server holds.
        if (!StringUtil.isEmpty(local)) {
            if (local.equals(server)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
