/*
 * Copies the report activity's five @State fields into a Bundle and back under fixed key names,
 * through one shared helper built with this class's name as a key prefix. The map and string-list
 * fields go through the custom bundlers registered in the static block, while the int, String and
 * File fields use the helper's typed get and put calls. save writes the superclass's state before
 * these fields, and restore reads these fields before handing the state up.
 */
package com.renladex.bike.ui.report;

import android.os.Bundle;

import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ReportFailureActivity$$Icepick<T extends ReportFailureActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("com.renladex.bike.ui.report.ReportFailureActivity$$Icepick.", BUNDLERS);
  static {
    BUNDLERS.put("urlPathMap", new MapBundler());
    BUNDLERS.put("imageUrl", new StringArrayBundler());
  }

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a first launch, so the fields keep their initial values, such as
    // expandedPosition staying -1.
    if (state == null) { return; }
    target.expandedPosition = H.getInt(state, "expandedPosition");
    target.mBikeCode = H.getString(state, "mBikeCode");
    target.urlPathMap = H.getWithBundler(state, "urlPathMap");
    // getSerializable returns a Serializable, so the stored photo file is cast back to File.
    target.imagePath = (File) H.getSerializable(state, "imagePath");
    target.imageUrl = H.getWithBundler(state, "imageUrl");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "expandedPosition", target.expandedPosition);
    H.putString(state, "mBikeCode", target.mBikeCode);
    H.putWithBundler(state, "urlPathMap", target.urlPathMap);
    H.putSerializable(state, "imagePath", target.imagePath);
    H.putWithBundler(state, "imageUrl", target.imageUrl);
  }
}
