/*
 * Keeps the activity's mImage photo file across recreation by writing it into the Bundle as a
 * Serializable on save and reading it back on restore, under keys prefixed with this class name.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PassportAuthActivity$$Icepick<T extends PassportAuthActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.PassportAuthActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means no saved state, so restore leaves every field untouched.
    if (state == null) {
      return;
    }
    target.mImage = (File) H.getSerializable(state, "mImage");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "mImage", target.mImage);
    
  }
}
