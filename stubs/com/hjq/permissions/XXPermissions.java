/*
 * A builder collects permissions, dropping duplicates. When all of them are already held, request
 * reports them straight to the granted hook. Otherwise it adds a PermissionFragment to the
 * FragmentActivity found by unwrapping the context. From API 30, check reads all-files access from
 * Environment. Below that, it treats MANAGE_EXTERNAL_STORAGE as read plus write storage.
 */
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands for XXPermissions (getActivity/XXPermissions, not served here): checks with ContextCompat, asks for
 * runtime permissions through a headless fragment, and for MANAGE_EXTERNAL_STORAGE (API 30+) opens the all-files
 * access settings screen and reads Environment.isExternalStorageManager on return.
 */
public final class XXPermissions {
    static final String MANAGE = Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) { this.context = context; }

    public static XXPermissions with(Context context) { return new XXPermissions(context); }

    public XXPermissions permission(String... permissions) { return permission(Arrays.asList(permissions)); }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) permission(group);
        return this;
    }

    public XXPermissions permission(List<String> permissions) {
        for (String p : permissions) if (!this.permissions.contains(p)) this.permissions.add(p);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        FragmentActivity activity = findActivity(context);
        if (activity == null) throw new IllegalArgumentException("XXPermissions needs a FragmentActivity context");
        IPermissionInterceptor hooks = interceptor != null ? interceptor : new IPermissionInterceptor() {};
        if (isGranted(context, permissions)) {
            hooks.grantedPermissionRequest(activity, permissions, new ArrayList<>(permissions), true, callback);
            return;
        }
        PermissionFragment.launch(activity, new ArrayList<>(permissions), hooks, callback);
    }

    public static boolean isGranted(Context context, String... permissions) { return isGranted(context, Arrays.asList(permissions)); }

    public static boolean isGranted(Context context, String[]... groups) {
        for (String[] group : groups) if (!isGranted(context, group)) return false;
        return true;
    }

    public static boolean isGranted(Context context, List<String> permissions) {
        for (String p : permissions) if (!check(context, p)) return false;
        return true;
    }

    /** Opens the settings screen where the user can grant the given permissions by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        String action = permissions.contains(MANAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        activity.startActivity(new Intent(action, uri));
    }

    static boolean isSpecial(String permission) {
        return MANAGE.equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    static boolean check(Context context, String permission) {
        if (isSpecial(permission)) return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        if (MANAGE.equals(permission)) {
            return check(context, Manifest.permission.READ_EXTERNAL_STORAGE) && check(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) return (FragmentActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
