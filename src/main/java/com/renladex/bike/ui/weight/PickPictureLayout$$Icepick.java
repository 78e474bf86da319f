/*
 * Saves and restores PickPictureLayout's files and max fields in a Bundle that also carries the
 * superclass's state, using Icepick's helper. save nests the parent state and then adds both
 * fields. restore reads the fields back and hands the nested parent state up the chain.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;
import android.os.Parcelable;

import com.renladex.bike.bundle.StringArrayBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickPictureLayout$$Icepick<T extends PickPictureLayout> extends Injector.View<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  static {
    // The files list is written and read through StringArrayBundler under the "files" key. save
    // and restore must use the same keys.
    BUNDLERS.put("files", new StringArrayBundler());
  }

  private static final Injector.Helper H =
      new Injector.Helper("com.renladex.bike.ui.weight.PickPictureLayout$$Icepick.", BUNDLERS);

  @Override public Parcelable restore(T target, Parcelable state) {
    Bundle bundle = (Bundle) state;
    target.files = (List<String>) H.getWithBundler(bundle, "files");
    target.max = H.getInt(bundle, "max");
    return super.restore(target, H.getParent(bundle));
  }

  @Override public Parcelable save(T target, Parcelable state) {
    Bundle bundle = H.putParent(super.save(target, state));
    H.putWithBundler(bundle, "files", target.files);
    H.putInt(bundle, "max", target.max);
    return bundle;
  }
}
