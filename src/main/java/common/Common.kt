package common

import android.content.Context
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings

object DeviceNameUtils {
    @JvmStatic
    fun getDeviceName(ctx: Context): String =
        Settings.Global.getString(ctx.contentResolver, "device_name") ?: (Build.MANUFACTURER + " " + Build.MODEL)
}

/** The process state MyApplication installs in GlobalStateHolder.impl (PhotoAdapter declares no members). */
class GlobalStateImpl : app.netdisk.PhotoAdapter

/** MediaStore id of the file at [path], or null when the MediaStore does not hold it. */
fun findPhotoId(ctx: Context, path: String): Long? =
    ctx.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns._ID),
        MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)?.use { if (it.moveToFirst()) it.getLong(0) else null }
