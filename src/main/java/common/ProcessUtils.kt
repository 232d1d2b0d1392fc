/*
 * Finds the current process name by matching this pid among running app processes, and tests for a
 * process by its ":name" suffix.
 */
package common

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/** Process-name checks for the app's processes (":video_activity", ":web_activity", ...). */
object ProcessUtils {
    @JvmStatic
    fun getProcessName(ctx: Context): String {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If no entry matches, the package name is used, and isProcess then returns false.
        return am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: ctx.packageName
    }

    @JvmStatic
    fun isProcess(ctx: Context, name: String): Boolean = getProcessName(ctx).endsWith(":$name")
}
