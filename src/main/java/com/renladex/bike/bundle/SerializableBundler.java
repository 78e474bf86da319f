package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.io.Serializable;

/**
 * Saves any Serializable state field (enums, files, lists of Serializable items) as it is.
 */
public class SerializableBundler implements Bundler<Serializable> {

    @Override
    public void put(String key, Serializable serializable, Bundle bundle) {
        bundle.putSerializable(key, serializable);
    }

    @Override
    public Serializable get(String key, Bundle bundle) {
        return bundle.getSerializable(key);
    }
}
