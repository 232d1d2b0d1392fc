/*
 * Runtime-retained marker for plugin methods; its return type defaults to "promise".
 */
package k3.activity.setting.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
    String returnType() default "promise";
}
