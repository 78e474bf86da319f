/*
 * Stores a Subcategory's item through a SerializableBundler and its isChecked flag as a boolean in
 * a Bundle, and restores both under the same keys. A null bundle leaves the target unchanged.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;

import com.renladex.bike.bundle.SerializableBundler;
import com.renladex.bike.model.response.FeedbackCategorie;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportFailureFloatingLayer$UiModel$Subcategory$$Icepick<T extends ReportFailureFloatingLayer.UiModel.Subcategory>
        extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper(
            "com.renladex.bike.ui.weight.ReportFailureFloatingLayer$UiModel$Subcategory$$Icepick.",
            BUNDLERS
    );

    static {
        BUNDLERS.put("item", new SerializableBundler());
    }

    @Override public void restore(T target, Bundle state) {
        if (state == null) return;
        target.item = (FeedbackCategorie.Item) H.getWithBundler(state, "item");
        // The checked flag is restored together with the item, so a selection made before the
        // state was saved comes back with it.
        target.isChecked = H.getBoolean(state, "isChecked");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        H.putWithBundler(state, "item", target.item);
        H.putBoolean(state, "isChecked", target.isChecked);
    }
}
