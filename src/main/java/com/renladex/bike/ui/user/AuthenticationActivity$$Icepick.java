/*
 * Saves the activity's authType into a Bundle and reads it back, using SerializableBundler under a
 * key prefixed with the activity's class name. restore returns before touching the field when
 * there is no saved state, so a fresh launch keeps authType null until onCreate reads the intent.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationActivity$$Icepick<T extends AuthenticationActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.AuthenticationActivity$$Icepick.", BUNDLERS);
  static {
    BUNDLERS.put("authType", new SerializableBundler());
  }
  @Override public void restore(T target, Bundle state) {
    if (state == null) return;
    target.authType = (com.renladex.bike.ui.user.AuthenticationActivity.AuthType) H.getWithBundler(state, "authType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putWithBundler(state, "authType", target.authType);
  }
}
