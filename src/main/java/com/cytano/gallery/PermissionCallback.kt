package com.cytano.gallery

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Forwards both permission callbacks to the activity it was given at construction.
 */
class PermissionCallback internal constructor(private val activity: MainActivity) : OnPermissionCallback {
    override fun onGranted(permissions: List<String>, allGranted: Boolean) {
        activity.reloadMedia(false)
    }

    override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
        XXPermissions.startPermissionActivity(activity, permissions)
    }
}
