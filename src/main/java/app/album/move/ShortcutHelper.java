/*
 * Builds pinned home-screen shortcuts from a ShortcutInfo item and asks the launcher to pin them.
 * Each public builder copies the item's uid, label and icon into a ShortcutInfoCompat, attaches
 * its own target intent and extras, then hands off to requestPinShortcut. That method either
 * requests pinning and shows a success toast, or, when pinning is unsupported, shows a dialog that
 * leads to the app's settings page. The callback object behind both outcomes is created lazily
 * once and shared by all calls.
 */
package app.album.move;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.ShortcutInfoCompat;

import com.cytano.gallery.activity.ActivityIntentHandlerActivity;
import com.cytano.gallery.activity.EmptyActivity;
import com.cytano.gallery.preview.R;

import app.config.ShortcutInfo;
import app.core.AppConstants;

import keys.IntentKeys;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.net.Uri;
import android.provider.Settings;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import toast.ToastUtils2;

public final class ShortcutHelper {

    public static final ShortcutHelper INSTANCE = new ShortcutHelper();

    /**
     * Kotlin's lazy in its default mode creates the callback once, under synchronization, on the
     * first getCallback.
     */
    private static final Lazy callbackHolder = LazyKt.lazy(CallbackFactory.INSTANCE);

    private static final String shortcutId = "shortcut_filemanager";

    static final class CallbackFactory extends Lambda implements Function0 {
        public static final CallbackFactory INSTANCE = new CallbackFactory();

        CallbackFactory() { super(0); }

        @Override
        public final ShortcutPermissionCallback invoke() {
            return new ShortcutPermissionCallback();
        }

        /**
         * Dismisses the dialog and opens this app's details page in system settings; NEW_TASK is
         * added because the context passed in need not be an activity.
         */
        private static final void goToSettings(Context context, DialogInterface dialogInterface, int i) {
            Intrinsics.checkNotNullParameter(context, "$context");
            dialogInterface.dismiss();
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        public static final class ShortcutPermissionCallback {
            ShortcutPermissionCallback() {
            }

            /**
             * The flag is ignored; every successful request shows the same toast.
             */
            public void onCreated(boolean z) {
                ToastUtils2.showRes(R.string.update_success);
            }

            // Asks the user to grant the shortcut permission in the system settings.
            public void onNeedPermission(Context context) {
                Intrinsics.checkNotNullParameter(context, "context");
                new AlertDialog.Builder(context)
                        .setTitle(R.string.common_permission_alert)
                        .setMessage(R.string.request_shortcut_permission)
                        .setPositiveButton(R.string.common_permission_goto_setting_page, (dialog, which) -> goToSettings(context, dialog, which))
                        .show();
            }
        }
    }

    private ShortcutHelper() {
    }

    /**
     * The cast is needed because the Lazy holder is raw-typed.
     */
    private final CallbackFactory.ShortcutPermissionCallback getCallback() {
        return (CallbackFactory.ShortcutPermissionCallback) callbackHolder.getValue();
    }

    /** Pins through the launcher; without pin support the user is sent to the permission settings. */
    private void requestPinShortcut(Context context, ShortcutInfoCompat info) {
        // A true result from requestPinShortcut means the request reached the launcher, not that
        // the user accepted, so the toast appears before confirmation; a false result shows
        // nothing.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            if (ShortcutManagerCompat.requestPinShortcut(context, info, null)) getCallback().onCreated(true);
        } else {
            getCallback().onNeedPermission(context);
        }
    }

    /**
     * Targets EmptyActivity with no extras.
     */
    public final void createFileManagerShortcut(Context context, ShortcutInfo item) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(item, "item");
        // The item's uid serves as the shortcut id, which identifies the shortcut to the system.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, item.getUid());
        builder.setShortLabel(item.getLabel());
        // Badging marks the icon with the app's own badge on launchers that support it.
        builder.setAlwaysBadged();
        builder.setIcon(IconCompat.createWithResource(context, item.getDrawableRes()));
        Intent intent = new Intent(context, EmptyActivity.class);
        // The target opens without a transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Shortcut intents must carry an action, so VIEW is set on every target intent.
        builder.setIntent(intent.setAction("android.intent.action.VIEW"));
        ShortcutInfoCompat build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "run(...)");
        requestPinShortcut(context, build);
    }

    /**
     * Same builder steps as the file manager shortcut, but the target is
     * ActivityIntentHandlerActivity.
     */
    public final void createActivityShortcut(Context context, ShortcutInfo item, String act) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(act, "act");
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, item.getUid());
        builder.setShortLabel(item.getLabel());
        builder.setAlwaysBadged();
        builder.setIcon(IconCompat.createWithResource(context, item.getDrawableRes()));
        Intent intent = new Intent(context, ActivityIntentHandlerActivity.class);
        // The act string travels as an extra under the key from AppConstants.
        intent.putExtra(AppConstants.INSTANCE.getActionKey(), act);
        intent.addFlags(65536);
        builder.setIntent(intent.setAction("android.intent.action.VIEW"));
        ShortcutInfoCompat build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "run(...)");
        requestPinShortcut(context, build);
    }

    public final void createPhotoShortcut(Context context, ShortcutInfo item) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(item, "item");
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(context, item.getUid());
        builder.setShortLabel(item.getLabel());
        builder.setAlwaysBadged();
        builder.setIcon(IconCompat.createWithResource(context, item.getDrawableRes()));
        Intent intent = new Intent(context, ActivityIntentHandlerActivity.class);
        // The uid is sent twice, as fileId and imageId, together with the label as title and the
        // IntentKeys extra key set to "1".
        intent.putExtra("title", item.getLabel());
        intent.putExtra("fileId", item.getUid());
        intent.putExtra("imageId", item.getUid());
        intent.putExtra(IntentKeys.INSTANCE.getExtraKey(), "1");
        // isPhoto carries "1" for albums and "0" otherwise, as a string extra rather than a
        // boolean.
        if (item.isAlbum()) {
            intent.putExtra("isPhoto", "1");
        } else {
            intent.putExtra("isPhoto", "0");
        }
        intent.addFlags(65536);
        builder.setIntent(intent.setAction("android.intent.action.VIEW"));
        ShortcutInfoCompat build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "run(...)");
        requestPinShortcut(context, build);
    }
}
