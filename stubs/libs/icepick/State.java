package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for Icepick's {@code @State} (icepick library, not served by any registry here).
 * Marks a field whose value is saved and restored by the class's {@code $$Icepick} helper; the
 * value names a {@link Bundler} for fields that have no built-in Bundle type.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
    Class<? extends Bundler> value() default Bundler.class;
}
