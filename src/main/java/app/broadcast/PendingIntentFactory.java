/*
 * Builds an IntentSender that, when fired, sends a broadcast with the given action and optional
 * extras to one explicit receiver class in the caller's app. Callers reach it through the single
 * INSTANCE made in the static initializer, since the constructor is private.
 */
package app.broadcast;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;

public final class PendingIntentFactory {
    public static final PendingIntentFactory INSTANCE;

    public final IntentSender createBroadcastIntentSender(Context context, String action, Class<?> clz, Bundle extras) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, clz));
        if(extras != null) {
            intent.putExtras(extras);
        }
        // FLAG_ONE_SHOT before Android 12, FLAG_IMMUTABLE from Android 12 on
        int flag = 1073741824;
        // The flag is replaced here, not OR-ed in, so API 31 and later get only the second value.
        if (Build.VERSION.SDK_INT >= 31) {
            flag = 67108864;
        }

        // Every call uses request code 0. The platform matches PendingIntents by request code and
        // the intent's action and component, not by extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, flag);
        IntentSender intentSender = pi.getIntentSender();
        return intentSender;
    }

    private PendingIntentFactory() {
    }

    static {
        PendingIntentFactory instance = new PendingIntentFactory();
        INSTANCE = instance;
    }
}
