/*
 * Copies a UiModel's category id, subcategory list and photo list into and out of a Bundle through
 * Icepick. Both lists pass through a SerializableBundler, while the id is stored as a plain
 * string. save writes these keys after the superclass has written its own. restore reads them
 * before calling the superclass and does nothing at all on a null bundle.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFailureFloatingLayer$UiModel$$Icepick<T extends ReportFailureFloatingLayer.UiModel>
        extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper(
            "com.renladex.bike.ui.weight.ReportFailureFloatingLayer$UiModel$$Icepick.",
            BUNDLERS
    );

    static {
        // Only the two lists get a bundler; categoryId goes through putString and getString
        // directly, so it needs no entry here.
        BUNDLERS.put("categoryItems", new SerializableBundler());
        BUNDLERS.put("photos", new SerializableBundler());
    }

    @Override public void restore(T target, Bundle state) {
        if (state == null) return;
        target.categoryId = H.getString(state, "categoryId");
        target.categoryItems = (List) H.getWithBundler(state, "categoryItems");
        target.photos = (List) H.getWithBundler(state, "photos");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putString(state, "categoryId", target.categoryId);
        H.putWithBundler(state, "categoryItems", target.categoryItems);
        H.putWithBundler(state, "photos", target.photos);
    }
}
