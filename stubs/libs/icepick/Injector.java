package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for Icepick's {@code Injector} (icepick library, not served by any registry here).
 * The repo's {@code *$$Icepick} classes extend {@link Object} (plain objects, activities) or
 * {@link View} (views) and use a {@link Helper} to put and get their fields; the base classes
 * here are the end of their parent chain and do nothing.
 */
public class Injector {

    /** Saves and restores the fields of a target through the Bundle it is given. */
    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /** Saves and restores the fields of a view, wrapping the view's own parent state. */
    public static class View<T> extends Injector {
        public Parcelable restore(T target, Parcelable state) {
            return state;
        }

        public Parcelable save(T target, Parcelable state) {
            return state;
        }
    }

    /**
     * Puts and gets values under keys prefixed with the helper's base key; fields named in the
     * bundler map go through their bundler.
     */
    public static class Helper {
        private static final String PARENT_KEY = "$$PARENT";

        private final String baseKey;
        private final Map<String, Bundler<?>> bundlers;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            this.baseKey = baseKey;
            this.bundlers = bundlers;
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(baseKey + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(baseKey + key, value);
        }

        public String getString(Bundle state, String key) {
            return state.getString(baseKey + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(baseKey + key, value);
        }

        public Serializable getSerializable(Bundle state, String key) {
            return state.getSerializable(baseKey + key);
        }

        public void putSerializable(Bundle state, String key, Serializable value) {
            state.putSerializable(baseKey + key, value);
        }

        @SuppressWarnings("unchecked")
        public <T> T getWithBundler(Bundle state, String key) {
            return (T) bundlers.get(key).get(baseKey + key, state);
        }

        @SuppressWarnings("unchecked")
        public void putWithBundler(Bundle state, String key, java.lang.Object value) {
            ((Bundler<java.lang.Object>) bundlers.get(key)).put(baseKey + key, value, state);
        }

        /** The parent state that {@link #putParent} wrapped. */
        public Parcelable getParent(Bundle state) {
            return state.getParcelable(baseKey + PARENT_KEY);
        }

        /** A new Bundle holding the view's parent state, for the view's own fields to join. */
        public Bundle putParent(Parcelable parent) {
            Bundle state = new Bundle();
            state.putParcelable(baseKey + PARENT_KEY, parent);
            return state;
        }
    }
}
