/*
 * XXPermissions.request adds this fragment when something is missing. When the all-files access
 * permission is missing, it first opens that settings screen. On return from that screen, or
 * straight away otherwise, it asks at once for the other missing runtime permissions. It then
 * sorts every requested permission into granted and denied, removes itself, and calls the granted
 * hook, then the denied hook. Either hook, or both, may run for one request.
 */
package com.hjq.permissions;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import java.util.ArrayList;
import java.util.List;

/** Part of the XXPermissions stand-in: a headless fragment that runs one request and reports its result. */
public final class PermissionFragment extends Fragment {
    private List<String> permissions;
    private IPermissionInterceptor hooks;
    private OnPermissionCallback callback;
    private boolean asked;

    private final ActivityResultLauncher<String[]> runtimeLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> finish());
    private final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> requestRuntime());

    static void launch(FragmentActivity activity, List<String> permissions, IPermissionInterceptor hooks, OnPermissionCallback callback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.hooks = hooks;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (permissions == null) {
            // recreated by the system: the caller's callback is gone
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        for (String p : permissions) {
            if (XXPermissions.isSpecial(p) && !XXPermissions.check(requireContext(), p)) {
                settingsLauncher.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + requireContext().getPackageName())));
                return;
            }
        }
        requestRuntime();
    }

    private void requestRuntime() {
        List<String> ask = new ArrayList<>();
        for (String p : permissions) {
            if (XXPermissions.check(requireContext(), p) || XXPermissions.isSpecial(p)) continue;
            if (XXPermissions.MANAGE.equals(p)) {
                ask.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                ask.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                ask.add(p);
            }
        }
        if (ask.isEmpty()) {
            finish();
        } else {
            asked = true;
            runtimeLauncher.launch(ask.toArray(new String[0]));
        }
    }

    private void finish() {
        FragmentActivity activity = requireActivity();
        List<String> granted = new ArrayList<>(), denied = new ArrayList<>();
        boolean doNotAskAgain = false;
        for (String p : permissions) {
            if (XXPermissions.check(activity, p)) {
                granted.add(p);
            } else {
                denied.add(p);
                if (asked && !XXPermissions.MANAGE.equals(p) && !activity.shouldShowRequestPermissionRationale(p)) doNotAskAgain = true;
            }
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (!granted.isEmpty()) hooks.grantedPermissionRequest(activity, permissions, granted, denied.isEmpty(), callback);
        if (!denied.isEmpty()) hooks.deniedPermissionRequest(activity, permissions, denied, doNotAskAgain, callback);
    }
}
