package com.hjq.permissions;

import java.util.List;

/** Stands for XXPermissions' OnPermissionCallback (getActivity/XXPermissions, not served here). */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    default void onDenied(List<String> permissions, boolean doNotAskAgain) {}
}
