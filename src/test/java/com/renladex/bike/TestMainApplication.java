package com.renladex.bike;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric, picked by name for the manifest's MainApplication: Fresco's
 * SoLoader reads ApplicationInfo.nativeLibraryDir, which Robolectric leaves unset, so SoLoader is
 * put in test mode before MainApplication.onCreate runs unchanged.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
