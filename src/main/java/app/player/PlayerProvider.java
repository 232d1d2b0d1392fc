/*
 * Holds the SimplePlayerActivity given at construction, which Kotlin's parameter check rejects
 * when null, and reports every non-null action name as one it can handle.
 */
package app.player;

import com.cytano.gallery.player.SimplePlayerActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerProvider {

    private SimplePlayerActivity activity;

    public PlayerProvider(SimplePlayerActivity callBack) {
        Intrinsics.checkNotNullParameter(callBack, "callBack");
        this.activity = callBack;
    }

    public final SimplePlayerActivity getActivity() {
        return this.activity;
    }

    public final boolean canHandleAction(String actionName) {
        Intrinsics.checkNotNullParameter(actionName, "actionName");
        return true;
    }
}
