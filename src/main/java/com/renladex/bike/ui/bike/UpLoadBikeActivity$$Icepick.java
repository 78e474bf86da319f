/*
 * Saves and restores UpLoadBikeActivity's photo files and order id across recreation. save writes
 * the superclass's entries first and then the two File fields as Serializable and orderId as a
 * String. restore reads the same keys back and then lets the superclass restore its entries. A
 * null bundle, as on a first launch, restores nothing. The key strings must match between save and
 * restore.
 */
package com.renladex.bike.ui.bike;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpLoadBikeActivity$$Icepick<T extends UpLoadBikeActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  /**
   * Built with a class-name prefix string and the bundler map; every key passed to H is a plain
   * field name.
   */
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.bike.UpLoadBikeActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.takePhotoPath = (File) H.getSerializable(state, "takePhotoPath");
    target.orderId = H.getString(state, "orderId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putSerializable(state, "takePhotoPath", target.takePhotoPath);
    H.putString(state, "orderId", target.orderId);
  }
}
