package k3.activity.setting.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RUNTIME retention keeps the plugin name readable through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /** The name of the plugin */
    String name() default "";
}
