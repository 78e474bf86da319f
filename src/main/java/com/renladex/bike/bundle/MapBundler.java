/*
 * Icepick bundler that saves a string-to-string HashMap into a Bundle as a Serializable and casts
 * it back on restore.
 */
package com.renladex.bike.bundle;

import android.os.Bundle;

import icepick.Bundler;

import java.util.HashMap;

public class MapBundler implements Bundler<HashMap<String, String>> {

    @Override
    public void put(String key, HashMap<String, String> hashMap, Bundle bundle) {
        bundle.putSerializable(key, hashMap);
    }

    @Override
    public HashMap<String, String> get(String key, Bundle bundle) {
        // The cast is unchecked, and a missing key gives null.
        return (HashMap<String, String>) bundle.getSerializable(key);
    }
}
