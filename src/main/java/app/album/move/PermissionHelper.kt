package app.album.move

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.cytano.gallery.preview.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * The app's permission interceptor: a refusal marked "don't ask again" offers the app's settings
 * page, where the user can still grant it.
 */
open class PermissionHelper : IPermissionInterceptor {
    override fun deniedPermissionRequest(
        activity: Activity, allPermissions: List<String>, deniedPermissions: List<String>,
        doNotAskAgain: Boolean, callback: OnPermissionCallback?
    ) {
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        if (!doNotAskAgain || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(R.string.common_permission_alert)
            .setPositiveButton(R.string.common_permission_goto_setting_page) { _, _ ->
                XXPermissions.startPermissionActivity(activity, deniedPermissions)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
