package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sets the JSON name of a property or marks it as ignored.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Json {
    /** The property's name in JSON. */
    String name() default "\u0000";

    /** Whether the property is ignored. */
    boolean ignore() default false;
}
