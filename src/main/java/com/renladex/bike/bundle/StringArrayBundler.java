/*
 * Icepick bundler that saves and restores an ArrayList of strings through the Bundle's typed
 * string-list methods, so no casts are needed.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.util.ArrayList;

public class StringArrayBundler implements Bundler<ArrayList<String>> {

    @Override
    public void put(String key, ArrayList<String> strings, Bundle bundle) {
        bundle.putStringArrayList(key, strings);
    }

    @Override
    public ArrayList<String> get(String key, Bundle bundle) {
        return bundle.getStringArrayList(key);
    }
}
