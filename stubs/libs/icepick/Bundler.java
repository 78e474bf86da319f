package icepick;

import android.os.Bundle;

/**
 * Stand-in for Icepick's {@code Bundler} (icepick library, not served by any registry here):
 * writes and reads one field value of type T in a Bundle under the given key.
 */
public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
