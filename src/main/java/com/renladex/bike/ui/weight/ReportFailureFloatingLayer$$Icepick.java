/*
 * Saves and restores the mUiModel field of a ReportFailureFloatingLayer view through Icepick. save
 * wraps the parent view state in a Bundle and writes mUiModel through a SerializableBundler.
 * restore reads mUiModel back first, then hands the unwrapped parent state to the superclass.
 */
package com.renladex.bike.ui.weight;

import android.os.Bundle;
import android.os.Parcelable;

import com.renladex.bike.bundle.SerializableBundler;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ReportFailureFloatingLayer$$Icepick<T extends ReportFailureFloatingLayer>
        extends Injector.View<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H = new Injector.Helper(
            "com.renladex.bike.ui.weight.ReportFailureFloatingLayer$$Icepick.",
            BUNDLERS
    );

    static {
        // Registers the bundler under the same key that save and restore pass to the helper, so
        // the helper knows how to store the model object.
        BUNDLERS.put("mUiModel", new SerializableBundler());
    }

    @Override public Parcelable restore(T target, Parcelable p) {
        Bundle state = (Bundle) p;
        target.mUiModel = (ReportFailureFloatingLayer.UiModel) H.getWithBundler(state, "mUiModel");
        return super.restore(target, H.getParent(state));
    }

    @Override public Parcelable save(T target, Parcelable p) {
        Bundle state = H.putParent(super.save(target, p));
        H.putWithBundler(state, "mUiModel", target.mUiModel);
        return state;
    }
}
