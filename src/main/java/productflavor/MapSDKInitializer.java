package productflavor;

import android.content.Context;

/**
 * Callers can invoke init in every flavor, but this flavor's init does nothing.
 */
public class MapSDKInitializer {
    /**
     * No initialization is done in this flavor.
     */
    public static void init(Context context) {
    }
}
