/*
 * Keeps one Context in a static field for code that has no Context of its own. init must run
 * before getContext. Until then getContext throws Kotlin's UninitializedPropertyAccessException
 * rather than returning null.
 */
package app.netdisk;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class AppContext {
    public static final AppContext instance;
    public static Context context;

    public final Context getContext() {
        Context context = (Context)AppContext.context;
        if (context != null) {
            return context;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("context");
            return null;
        }
    }

    public final void setContext(Context context) {
        Intrinsics.checkNotNullParameter(context, "<set-?>");
        // The field is static, so the value set here is the one every caller of getContext sees.
        AppContext.context = context;
    }

    public static void init(Context context) {
        instance.setContext(context);
    }

    private AppContext() {
    }

    static {
        AppContext created = new AppContext();
        instance = created;
    }
}
