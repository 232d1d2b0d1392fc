/*
 * Finds the calling process among the app's running processes by pid, either to return its name or
 * to test it against a sub-process name.
 */
package app.album.move

import android.app.ActivityManager
import android.content.Context

object ProcessHelper {

    fun getCurrentProcessName(ctx: Context): String {
        val pId = android.os.Process.myPid()
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            if (process.pid == pId) {
                return process.processName
            }
        }
        // Returns an empty string when no running entry has this pid.
        return ""
    }

    /** 判断当前进程是否为指定名称的子进程。 */
    fun isSubProcessRunning(ctx: Context, processName: String): Boolean {
        val pId = android.os.Process.myPid()
        val manager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses) {
            // True only when the current process is itself the named sub-process, whose full name
            // is the package prefix, a colon and processName; for example, web matches the process
            // ending in :web.
            val equals = ("com.cytano.gallery.preview:" + processName == process.processName)
            if (process.pid == pId && equals) {
               return  true
            }
        }
        return  false
    }
}
