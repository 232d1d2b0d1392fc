package app.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class whose JSON adapter may be generated.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonClass {

    /**
     * Whether an adapter is generated for the class.
     */
    boolean generateAdapter();
}
