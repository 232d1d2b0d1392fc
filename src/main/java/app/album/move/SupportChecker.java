/*
 * Reports whether a feature is supported for a context, returning false for every non-null
 * context.
 */
package app.album.move;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class SupportChecker {
    public static final SupportChecker instance = new SupportChecker();

    private SupportChecker() {
    }

    public final boolean isSupported(Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        return false;
    }
}
