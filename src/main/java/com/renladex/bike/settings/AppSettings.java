/*
 * Lazily created singleton that caches the app-settings response. requetAppSettings returns the
 * cached response unless refresh is forced; otherwise it fetches through ApiClient and stores the
 * result in flatMap before re-emitting it. getAppSettings reads that cache. destroy clears both
 * the cache and the instance, so the next getInstance builds a fresh one.
 */
package com.renladex.bike.settings;

import com.renladex.bike.api.ApiClient;

import rx.Observable;
import rx.functions.Func1;

/*
 * AppSettings类
 */
public class AppSettings {

  private static AppSettings appSettings;

  private com.renladex.bike.model.response.AppSettings appConfig;

  private AppSettings() {
  }

  public static AppSettings getInstance() {
    if (appSettings == null) {
      appSettings = new AppSettings();
    }
    return appSettings;
  }

  public com.renladex.bike.model.response.AppSettings.Data getAppSettings() {
    // With no cached response, or no data in it, this returns a new empty Data. Callers never get
    // null, but changes made to that Data are not kept.
    if (appConfig == null || appConfig.data == null) {
      return new com.renladex.bike.model.response.AppSettings.Data();
    } else {
      return appConfig.data;
    }
  }

  public Observable<com.renladex.bike.model.response.AppSettings> requetAppSettings() {
    return requetAppSettings(false);
  }

  public Observable<com.renladex.bike.model.response.AppSettings> requetAppSettings(boolean forceRefresh) {
    if (!forceRefresh && appConfig != null) {
      return Observable.just(appConfig);
    }
    return ApiClient.getAppSettings().flatMap(new Func1<com.renladex.bike.model.response.AppSettings, Observable<com.renladex.bike.model.response.AppSettings>>() {
      @Override public Observable<com.renladex.bike.model.response.AppSettings> call(
          com.renladex.bike.model.response.AppSettings appSettings) {
        // The cache is filled only when the request emits a response. A failed request leaves the
        // previous value.
        appConfig = appSettings;
        return Observable.just(appSettings);
      }
    });
  }

  public void destroy() {
    appConfig = null;
    appSettings = null;
  }
}
