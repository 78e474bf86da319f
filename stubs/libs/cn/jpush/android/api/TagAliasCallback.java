package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's {@code TagAliasCallback} (JPush push SDK, not served by any registry here):
 * told the result of setting an alias; responseCode 0 means success.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
