/*
 * Starts activities that view a URL, open a folder URI in the system Files app, or launch an
 * in-app web screen. launchWebActivity first asks the ContentResolver whether a provider answers
 * for a URI built from the target class name. If one does, it only brings that screen forward with
 * the new URL; otherwise it starts a fresh task carrying the URL, a night-mode flag and extra
 * string values. openDocument uses findDocumentsUiPackage and canResolve to pick the Files app and
 * to avoid starting an intent nothing can handle.
 */
package app.album.move;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.core.AppConstants;

import com.cytano.gallery.preview.R;
import com.cytano.gallery.provider.WebActivityThreadProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import toast.ToastUtils2;

public final class IntentLauncher {
    public static final IntentLauncher instance = new IntentLauncher();

    private IntentLauncher() {
    }

    public static void launchWebActivity$default(IntentLauncher launcher, Context context, Class clz, Uri uri, Map multiTableMap, int mask, Object marker) {
        // Default-argument bridge: bit 8 of mask marks the map argument as omitted, so an empty
        // LinkedHashMap is used in its place; otherwise the given map is passed through.
        launcher.launchWebActivity(context, clz, uri, (mask & 8) != 0 ? new LinkedHashMap<>() : multiTableMap);
    }

    private static final void launchWithUri(Uri uri, Context context, Class clz) {
        Intent intent = new Intent(context, clz);
        intent.putExtra(AppConstants.INSTANCE.getOpenUrlKey(), uri.toString());
        // REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
        // a new one, and that instance receives the URL in the same extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static final boolean canResolve(Activity act, Intent intent) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // MATCH_ALL turns off any platform filtering of the match, and a null result means nothing
        // can handle the intent.
        return act.getPackageManager().resolveActivity(intent, PackageManager.MATCH_ALL) != null;
    }

    public static final String findDocumentsUiPackage(Activity act) {
        Intrinsics.checkNotNullParameter(act, "act");
        try {
            // Tries the first package name, then the second; getPackageInfo throws
            // NameNotFoundException when a package is not installed.
            String str = act.getPackageManager().getPackageInfo("com.google.android.documentsui", 0).packageName;
            Intrinsics.checkNotNullExpressionValue(str, "packageName");
            return str;
        } catch (Exception unused) {
            try {
                String str2 = act.getPackageManager().getPackageInfo("com.android.documentsui", 0).packageName;
                Intrinsics.checkNotNullExpressionValue(str2, "packageName");
                return str2;
            } catch (Exception unused2) {
                // An empty string is returned when neither package is installed.
                return "";
            }
        }
    }

    public static final void openDocument(Activity act, Uri uri) {
        Intrinsics.checkNotNullParameter(act, "act");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // NEW_TASK together with CLEAR_TASK starts the Files app in a fresh task, replacing any
        // activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setData(uri);
        String packageName = findDocumentsUiPackage(act);
        intent.setComponent(new ComponentName(packageName, "com.android.documentsui.files.FilesActivity"));
        // The explicit component is checked first, so when it cannot be resolved the user sees a
        // toast instead of startActivity throwing.
        if (canResolve(act, intent)) {
            act.startActivity(intent);
        } else {
            ToastUtils2.showRes(R.string.operation_not_supported);
        }
    }

    public static final void openUrl(Context ctx, String url) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(url, "url");
        // There is no resolvability check here, so if no app handles the URL, startActivity throws
        // ActivityNotFoundException.
        ctx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }

    public static final void launchWebActivity(Context context, Class clz, Uri uri, Map multiTableMap) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(clz, "clz");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(multiTableMap, "multiTableMap");
        WebActivityThreadProvider.UriBuilder companion = WebActivityThreadProvider.UriBuilder;
        String simpleName = clz.getSimpleName();
        Intrinsics.checkNotNullExpressionValue(simpleName, "getSimpleName(...)");
        Uri uri2 = companion.buildUri(simpleName);
        // A non-null MIME type means some provider answers for this class's URI. In that case only
        // the URL is delivered to the existing screen, and the map entries are not sent.
        if (context.getContentResolver().getType(uri2) != null) {
            launchWithUri(uri, context, clz);
            return;
        }
        Intent intent = new Intent(context, clz);
        // The extra is true when AppThemeUtil reports night mode for context or the dark theme is
        // selected.
        intent.putExtra(AppConstants.INSTANCE.getNightModeKey(), AppThemeUtil.isNightMode(context) || AppThemeUtil.isDarkModeSelected());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // NEW_DOCUMENT lets the web screen appear as its own entry in the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(AppConstants.INSTANCE.getOpenUrlKey(), uri.toString());
        Iterator it = multiTableMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Keys pass through String.valueOf, but each value is cast to String, so a value of
            // any other type throws ClassCastException.
            intent.putExtra(String.valueOf(entry.getKey()), (String) entry.getValue());
        }
        context.startActivity(intent);
    }

}
