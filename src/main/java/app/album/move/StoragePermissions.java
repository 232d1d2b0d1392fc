/*
 * Runs a callback only once the needed permissions are held. When they are not yet granted, it
 * asks the user through XXPermissions with PermissionHelper as the interceptor. Both methods
 * follow the same flow: an immediate callback when already granted, otherwise a request whose
 * result decides.
 */
package app.album.move;

import android.Manifest;
import android.content.Context;

import java.util.List;

import com.hjq.permissions.XXPermissions;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class StoragePermissions {
    public static final StoragePermissions instance = new StoragePermissions();

    private StoragePermissions() {
    }

    public static void requestStoragePermission(Context ctx, Function0 callback) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // MANAGE_EXTERNAL_STORAGE is the all-files access permission, and when it is already held
        // the callback runs synchronously here.
        if (XXPermissions.isGranted(ctx, ArraysKt.asList(new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE}))) {
            callback.invoke();
        } else {
            XXPermissions.with(ctx).permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE).interceptor(new PermissionHelper()).request((granted, all) -> {
                Intrinsics.checkNotNullParameter(granted, "<anonymous parameter 0>");
                // The callback fires only when every requested permission was granted. A partial
                // or denied result does nothing, and no failure callback exists.
                if (!all) {
                    return;
                }
                callback.invoke();
            });
        }
    }

    public static void requestPermissions(Context ctx, List<String> permissions, Function0 callback) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Every listed permission must already be held to skip the request.
        if (XXPermissions.isGranted(ctx, permissions)) {
            callback.invoke();
        } else {
            XXPermissions.with(ctx).permission(permissions).interceptor(new PermissionHelper()).request((granted, all) -> {
                Intrinsics.checkNotNullParameter(granted, "<anonymous parameter 0>");
                if (!all) {
                    return;
                }
                callback.invoke();
            });
        }
    }
}
