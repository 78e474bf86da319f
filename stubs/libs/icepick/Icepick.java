package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Icepick's runtime entry point (icepick library, not served by any registry here).
 * For a target it finds the generated {@code <class name>$$Icepick} helper of the target's class
 * or, failing that, of its nearest superclass that has one, and lets it save or restore the
 * {@link State} fields. A target with no helper is left alone.
 */
public final class Icepick {
    private static final Injector NONE = new Injector();
    private static final Map<Class<?>, Injector> INJECTORS = new HashMap<>();

    private Icepick() {
    }

    @SuppressWarnings("unchecked")
    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector injector = injectorFor(target.getClass());
        if (injector instanceof Injector.Object) {
            ((Injector.Object<T>) injector).save(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector injector = injectorFor(target.getClass());
        if (injector instanceof Injector.Object) {
            ((Injector.Object<T>) injector).restore(target, state);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> Parcelable saveInstanceState(T target, Parcelable state) {
        Injector injector = injectorFor(target.getClass());
        if (injector instanceof Injector.View) {
            return ((Injector.View<T>) injector).save(target, state);
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> Parcelable restoreInstanceState(T target, Parcelable state) {
        Injector injector = injectorFor(target.getClass());
        if (injector instanceof Injector.View) {
            return ((Injector.View<T>) injector).restore(target, state);
        }
        return state;
    }

    private static synchronized Injector injectorFor(Class<?> cls) {
        Injector injector = INJECTORS.get(cls);
        if (injector == null) {
            injector = NONE;
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                String name = c.getName();
                if (name.startsWith("android.") || name.startsWith("java.")) {
                    break;
                }
                try {
                    Class<?> helper = Class.forName(name + "$$Icepick", true, c.getClassLoader());
                    injector = (Injector) helper.newInstance();
                    break;
                } catch (ClassNotFoundException e) {
                    // no helper for this class: try its superclass
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Cannot create " + name + "$$Icepick", e);
                }
            }
            INJECTORS.put(cls, injector);
        }
        return injector;
    }
}
