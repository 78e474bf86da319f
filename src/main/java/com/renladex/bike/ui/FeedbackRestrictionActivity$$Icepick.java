/*
 * Saves and restores the activity's photo file, uploaded image URL list and path-to-URL map
 * through a state Bundle. A static map pairs each field key with the bundler that converts its
 * value, and the helper is built from that map and a prefix string naming this class. save writes
 * the superclass state first and then the three fields. restore reads the three fields back and
 * then hands over to the superclass.
 */
package com.renladex.bike.ui;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.bundle.SerializableListBundler;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackRestrictionActivity$$Icepick<T extends FeedbackRestrictionActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper helper;
  static {
    // These keys must be the same strings that save and restore use, or the helper cannot find the
    // bundler for a field.
    BUNDLERS.put("imagePath", new SerializableBundler());
    BUNDLERS.put("imageUrl", new SerializableListBundler());
    BUNDLERS.put("urlMap", new MapBundler());
    helper = new Injector.Helper("com.renladex.bike.ui.FeedbackRestrictionActivity$$Icepick.", BUNDLERS);
  }

  @Override public void restore(T target, Bundle state) {
    // A null state, as on a first launch, leaves the fields at their field initializers.
    if (state == null) return;
    target.imagePath = (File) helper.getWithBundler(state, "imagePath");
    target.imageUrl = (List<String>) helper.getWithBundler(state, "imageUrl");
    target.urlMap = (Map<String, String>) helper.getWithBundler(state, "urlMap");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putWithBundler(state, "imagePath", target.imagePath);
    helper.putWithBundler(state, "imageUrl", target.imageUrl);
    helper.putWithBundler(state, "urlMap", target.urlMap);
  }
}
