package app.player;

import com.cytano.gallery.player.SimplePlayerActivity;

import util.NullChecks;

public final class PlayerProvider {

    private SimplePlayerActivity activity;

    /**
     * A null activity is rejected here, so getActivity never returns null.
     */
    public PlayerProvider(SimplePlayerActivity callBack) {
        NullChecks.checkParameterNotNull(callBack, "callBack");
        this.activity = callBack;
    }

    public final SimplePlayerActivity getActivity() {
        return this.activity;
    }

    /**
     * Every non-null action name is accepted; only null is rejected.
     */
    public final boolean canHandleAction(String actionName) {
        NullChecks.checkParameterNotNull(actionName, "actionName");
        return true;
    }
}
