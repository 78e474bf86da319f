/*
 * Copies the activity's @State fields into an Android Bundle and back, each under its field name
 * with a class-name prefix held by the helper. String and File fields use the helper's typed
 * getters and putters. The list and map fields go through custom bundlers, looked up by field name
 * in a static map. restore returns at once on a null bundle, so a fresh launch keeps the field
 * initialisers.
 */
package com.renladex.bike.ui.user;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TipOffActivity$$Icepick<T extends TipOffActivity> extends Injector.Object<T> {
  /**
   * Field name to bundler; getWithBundler and putWithBundler look up these same names, so each key
   * here must match the string passed at those calls.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  static { BUNDLERS.put("imageUrl", new StringArrayBundler()); }
  static { BUNDLERS.put("urlPathMap", new MapBundler()); }
  static { BUNDLERS.put("clazzs", new SerializableListBundler()); }
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.user.TipOffActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state == null) {
      return;
    }
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.imageUrl = (List<String>) H.getWithBundler(state, "imageUrl");
    target.bikeCode = H.getString(state, "bikeCode");
    target.urlPathMap = (Map<String, String>) H.getWithBundler(state, "urlPathMap");
    target.clazzs = (List<com.renladex.bike.model.response.FeedbackCategorie.FeedbackCategoryClass>) H.getWithBundler(state, "clazzs");
    target.selectedClazzId = H.getString(state, "selectedClazzId");
    // The parent injector runs after this class's fields on restore, and before them in save.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putWithBundler(state, "imageUrl", target.imageUrl);
    H.putString(state, "bikeCode", target.bikeCode);
    H.putWithBundler(state, "urlPathMap", target.urlPathMap);
    H.putWithBundler(state, "clazzs", target.clazzs);
    H.putString(state, "selectedClazzId", target.selectedClazzId);
  }
}
