/*
 * Fetches the signed-in user's profile, caches it and broadcasts changes. refreshUserInfo returns
 * an empty Observable when called off the main thread, when no user is signed in, or while a
 * request is pending. Otherwise it chains ApiClient.getUserInfo with a flatMap that stores a
 * changed profile through SnappyDBUtil, sets it on MainApplication and posts UserInfoUpdatedEvent.
 * The static isRefreshing flag is shared by all calls. The optional loading dialog is shown before
 * the request and dismissed on success or error.
 */
package com.renladex.bike.api.userinfo;

import android.util.Log;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.UserInfoResponse;
import com.renladex.bike.event.UserInfoUpdatedEvent;
import com.renladex.bike.model.response.UserInfo;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.ThreadUtil;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserInfoRequester {
    private static final String LOG_TAG = "UserInfoRequester";
    /**
     * The flag is static, so one pending refresh blocks new refreshes from every caller.
     */
    private static boolean isRefreshing;

    /**
     * Fire-and-forget variant: it subscribes with empty handlers, so the request runs and errors
     * are swallowed instead of being thrown as OnErrorNotImplementedException.
     */
    public static void refreshUserInfo() {
        refreshUserInfo(false, null).subscribe(new Action1<UserInfoResponse>() {
            public void call(UserInfoResponse userInfoResponse) {

            }
        }, new Action1<Throwable>() {
            public void call(Throwable throwable) {

            }
        });
    }

    public static Observable<UserInfoResponse> refreshUserInfoObservable() {
        return refreshUserInfo(false, null);
    }

    public static Observable<UserInfoResponse> refreshUserInfo(final boolean showLoading, final BaseUiActivity activity) {
        // These three checks run when the method is called, not at subscription, so isRefreshing
        // only blocks a call once an earlier Observable has been subscribed.
        if (!ThreadUtil.isMainThread()) {
            Log.w("UserInfoRequester", "refreshUserInfo() must be called on main thread.");
            return Observable.empty();
        }
        if (!LoginLibrary.getInstance().isUserSignedIn()) {
            DebugLog.w("请先登录.");
            return Observable.empty();
        }
        if (isRefreshing) {
            DebugLog.w("Previous request pending, skip new request.");
            return Observable.empty();
        }
        if (showLoading && activity != null) {
            activity.showLoadingDialog(activity);
        }
        // The flag is set on subscribe and cleared in flatMap on success, in doOnError on failure
        // and on unsubscribe.
        return ApiClient.getUserInfo().flatMap(new Func1<UserInfoResponse, Observable<UserInfoResponse>>() {
            public Observable<UserInfoResponse> call(UserInfoResponse userInfoResponse) {
                UserInfoRequester.isRefreshing = false;
                if (showLoading && activity != null) {
                    activity.dismisLoading();
                }
                UserInfo userInfo = SnappyDBUtil.getUserInfoFromCache();
                // When the response equals the cached profile, nothing is saved, difWithServerTime
                // is not recomputed and no event is posted.
                if ((userInfo == null) || (!userInfo.equals(userInfoResponse.data))) {
                    userInfoResponse.data.difWithServerTime = UserInfo.calculatedifWithServerTime(userInfoResponse.data);
                    SnappyDBUtil.saveUserInfoToCache(userInfoResponse.data);
                    // The profile is reread after saving, so MainApplication and the event hold
                    // the cached copy rather than the network object.
                    userInfo = SnappyDBUtil.getUserInfoFromCache();
                    MainApplication.getApplication().setUserInfo(userInfo);
                    UserInfoUpdatedEvent event = new UserInfoUpdatedEvent();
                    event.userInfo = userInfo;
                    EventBus.getDefault().post(event);
                } else {
                    DebugLog.v("User info not changed, do not post event.");
                }
                // The response is passed on unchanged, whether or not the profile differed.
                return Observable.just(userInfoResponse);
            }
        }).doOnError(new Action1<Throwable>() {
            public void call(Throwable throwable) {
                UserInfoRequester.isRefreshing = false;
                if (showLoading && activity != null) {
                    activity.dismisLoading();
                }
            }
        }).doOnSubscribe(new Action0() {
            public void call() {
                UserInfoRequester.isRefreshing = true;
            }
        }).doOnUnsubscribe(new Action0() {
            public void call() {
                UserInfoRequester.isRefreshing = false;
            }
        });
    }
}
