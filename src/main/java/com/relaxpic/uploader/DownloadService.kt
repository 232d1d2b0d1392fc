package com.relaxpic.uploader

import android.content.Context
import app.exception.PauseException
import app.transfer.WebDavClient
import backup.BackupFileInfo
import backup.EventMessage
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import upload.UploadTask
import com.jeremyliao.liveeventbus.LiveEventBus
import java.util.concurrent.LinkedBlockingDeque
import kotlin.concurrent.thread
import timber.log.Timber

/**
 * Uploads queued files to their WebDAV disk one at a time on a worker thread. pause() stops after
 * the running file (which goes back to the queue head); resume()/start() start the worker again.
 * Each uploaded file is posted on "uploadEvent" so MyApplication marks it as on the cloud.
 */
class DownloadService private constructor() {
    private val queue = LinkedBlockingDeque<Pair<UploadItem, String>>()
    @Volatile private var paused = false
    private var worker: Thread? = null

    /** Queued tasks by "accountId:key"; a task's key goes when its upload ends (done or failed), so the file can be queued again. */
    private val taskKeys = java.util.concurrent.ConcurrentHashMap<String, Pair<UploadItem, String>>()
    val remaining: Int get() = queue.size

    fun hasTask(accountId: String, key: String) = taskKeys.containsKey("$accountId:$key")

    /** Queues task.url (a local file) for the account task.accountId names; the worker starts on start(). */
    fun addTask(task: UploadTask) {
        val disk = NetDiskConfigStore.instance.configs.items.firstOrNull { it.uuid == task.accountId } ?: return
        val entry = disk to task.url
        if (taskKeys.putIfAbsent("${task.accountId}:${task.key}", entry) == null) queue.add(entry)
    }

    fun enqueue(item: UploadItem, paths: Collection<String>) {
        for (p in paths) if (queue.none { it.first.uuid == item.uuid && it.second == p }) queue.add(item to p)
        start()
    }

    @Synchronized
    fun start() {
        if (!paused && worker?.isAlive != true && queue.isNotEmpty()) worker = thread(name = "webdav-upload") { work() }
    }

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
        start()
    }

    private fun work() {
        while (!paused) {
            val next = synchronized(this) { queue.poll() ?: run { worker = null; null } } ?: return
            val (disk, path) = next
            try {
                WebDavClient.INSTANCE.uploadFile(disk.serverUrl, disk.username, disk.password, path, { paused }, { _, _ -> }) {
                    LiveEventBus.get<EventMessage>("uploadEvent").post(EventMessage(0, BackupFileInfo(disk.uuid, path)))
                }
            } catch (e: PauseException) {
                queue.addFirst(next)
                continue
            } catch (e: Exception) {
                Timber.tag("upload").e(e, "上传失败: %s", path)
            }
            taskKeys.values.remove(next)
        }
    }

    companion object {
        @Volatile private var ins: DownloadService? = null

        @JvmStatic
        fun getInstance(ctx: Context): DownloadService = ins ?: synchronized(this) { ins ?: DownloadService().also { ins = it } }

        @JvmStatic
        fun start(ctx: Context) = getInstance(ctx).start()
    }
}
