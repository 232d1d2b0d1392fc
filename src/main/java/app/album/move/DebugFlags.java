/*
 * Caches whether the app was built debuggable, read once from the application flags.
 */
package app.album.move;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class DebugFlags {
    private static Boolean debuggableCache;

    public static boolean isDebuggable() {
        Boolean b = debuggableCache;
        // Returns false until checkDebuggable has filled the cache.
        return b == null ? false : b.booleanValue();
    }

    public static Boolean checkDebuggable(Context context) {
        Boolean b = debuggableCache;
        if (b == null) {
            b = Boolean.valueOf(
                    (context.getApplicationInfo() != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
            // Once the cache is set, later calls ignore their context and return the cached value.
            debuggableCache = b;
        }
        return b;
    }
}
