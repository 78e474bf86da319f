/*
 * Icepick bundler that stores a list of Serializable items in a Bundle by treating the list itself
 * as Serializable.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.io.Serializable;
import java.util.List;

public class SerializableListBundler implements Bundler<List<? extends Serializable>> {

    @Override
    public void put(String key, List<? extends Serializable> serializables, Bundle bundle) {
        // The cast throws ClassCastException if the List implementation is not itself
        // Serializable, as ArrayList is.
        bundle.putSerializable(key, (Serializable) serializables);
    }

    @Override
    public List<? extends Serializable> get(String key, Bundle bundle) {
        return (List<? extends Serializable>) bundle.getSerializable(key);
    }
}
