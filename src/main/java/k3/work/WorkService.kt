/*
 * Runs a long-lived foreground service with two jobs in its own coroutine scope: one loop scans
 * public media albums and inserts upload tasks into the upload database, and another takes tasks
 * from that database and uploads the files to a WebDAV server. The shared fields syncConfig,
 * autoSyncEnabled and networkType are updated by network callbacks and LiveEventBus events, and
 * each update goes through syncIfNeeded, which starts or cancels the jobs. onCreate must run
 * first: it picks the default account, registers with the SyncManager singleton and sets up
 * network observation once. Start commands call startForeground and can also start or stop the
 * local HTTP server. onDestroy cancels the scope, which ends both jobs.
 */
package k3.work

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ServiceUtils
import androidx.lifecycle.LifecycleService
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import app.backup.BackUpAlbumStore
import app.config.AppConfig
import app.file.FilePathUtils
import app.file.FileUtils
import app.netdisk.NetDiskConfigStore
import app.transfer.DavResource
import app.transfer.WebDavClient
import cloud.UploadItem
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.setting.FileHelperActivity
import com.cytano.gallery.service.HttpService
import com.hjq.language.MultiLanguages
import com.hjq.permissions.XXPermissions
import common.ProcessUtils
import dallevan.Dallevan
import error.BackupError
import k3.activity.setting.AppPrefs
import k3.work.dbnew.UploadBatabase
import k3.work.dbnew.UploadTask
import timber.log.Timber
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope by returning scope's context, so every bare launch here runs in the
 * same MainScope, and one cancel() in onDestroy stops all of them.
 */
class WorkService : LifecycleService(), CloudSyncListener, CoroutineScope {
    private val logTag = "DownloadService"
    /**
     * Returned from onBind to clients that do not ask for the local binder.
     */
    private val messenger = WorkServiceStub(this)
    private val syncEnabled = true
    /**
     * Returned only when the bind intent sets EXTRA_BIND_LOCAL to true.
     */
    private val binder = WorkServiceBinder(this)

    @Suppress("ReplacePrintlnWithLogging")
    override fun onCreate() {
        println("WorkService onCreate")
        super.onCreate()
        // Takes the first account flagged isDefault. If none is flagged, syncConfig stays null,
        // and nothing syncs until a CloudSyncEvent_DEFAULT_CONFIG event supplies one.
        val accounts = NetDiskConfigStore.instance.configs.items
        for (item in accounts) {
            if (item.isDefault) {
                this.syncConfig = item
                break
            }
        }
        // Creates the process-wide SyncManager on first use and registers this service as a
        // listener. ncn must be assigned here because onDestroy reads it to unregister.
        var manager = SyncManager.instance
        if (manager == null) {
            manager = SyncManager()
            SyncManager.instance = manager
        }
        this.ncn = manager
        manager.listeners.add(this)
        val current = SyncManager.instance!!
        val options = NetworkRequestOptions()
        // The observer is built only once per SyncManager. A later service instance skips this
        // block and just copies the networkType the manager already holds.
        if (current.networkObserver == null) {
            val observer = NetworkObserver({ current.onNetworkChanged(it) }, options)
            current.networkObserver = observer
            // The current connectivity state is read and refreshed before the type is derived. For
            // example, a metered connection gives type 2, which is stored on the manager and
            // passed to notifyListeners.
            observer.state = observer.connectivity.currentState()
            val state = current.networkObserver!!.state
            state.refresh()
            current.updateState()
            // 1 表示不计流量的网络，2 表示计流量的网络
            val type = if (state.isMetered) 2 else 1
            current.networkType = type
            current.notifyListeners(type)
            current.startObserving()
        }
        // Copied here; later changes arrive through onNetworkTypeChanged.
        networkType = ncn.networkType
        // Without a default account, there is nothing to start or cancel yet.
        if (this.syncConfig != null) {
            syncIfNeeded()
        }
        // observe(this) ties the observer to this LifecycleService. When the value is true,
        // syncIfNeeded starts the jobs only while networkType is 1.
        LiveEventBus
            .get<Boolean>("CloudSyncEvent_Only_WIFI_SYNC")
            .observe(this@WorkService) { enable: Boolean? ->
                autoSyncEnabled = enable!!
                syncIfNeeded()
            }

        // A null value posted here makes syncIfNeeded cancel both jobs.
        LiveEventBus
            .get<UploadItem>("CloudSyncEvent_DEFAULT_CONFIG")
            .observe(this@WorkService) { value: UploadItem? ->
                syncConfig = value
                syncIfNeeded()
            }
    }

    /** SyncManager passes on each network change: 1 unmetered, 2 metered. */
    override fun onNetworkTypeChanged(type: Int) {
        // A switch to type 2 with the flag on cancels only the upload job. The public album loop
        // keeps creating tasks.
        networkType = type
        syncIfNeeded()
    }

    private var syncConfig: UploadItem? = null
    /**
     * Stays false until the first CloudSyncEvent_Only_WIFI_SYNC event arrives, so until then the
     * jobs start on any network.
     */
    private var autoSyncEnabled = false
    /**
     * 0 means no type has been received yet. With the flag on, 0 falls into the cancel branch
     * because it is not 1.
     */
    private var networkType = 0
    private lateinit var ncn: SyncManager

    /**
     * Decision table: with no config, both jobs are cancelled; with the flag off, both start; with
     * the flag on and networkType 1, both start; otherwise only the upload job is cancelled.
     * Example: a config is set, the flag is true and networkType is 2, so upload stops and task
     * creation continues. Synchronized on this, the same monitor used by startUploadJob and
     * cancelUploadJob.
     */
    @Synchronized
    fun syncIfNeeded() {
        if (syncConfig == null) {
            cancelUploadJob("配置为空或者没有开启自动同步")
            cancelPublicAlbumJob()
        } else if (!autoSyncEnabled) {
            startUploadJob()
            startPublicAlbumJob()
        } else if (networkType == 1) {
            startUploadJob()
            startPublicAlbumJob()
        } else {
            cancelUploadJob("当前网络不是免费网路哦，需要取消上传任务")
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // LifecycleService needs this super call to dispatch its lifecycle events to observers
        // such as the LiveEventBus ones.
        super.onBind(intent)
        if (intent.getBooleanExtra(Constants.EXTRA_BIND_LOCAL, false)) {
            // 返回自定义 Binder，用于返回 Service 的引用
            return this.binder
        }
        return messenger
    }

    /**
     * Every branch calls startForeground because start() uses startForegroundService, which
     * requires the service to enter the foreground soon after starting. true selects the
     * file-transfer title, and false selects the auto-backup title.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (intent != null) {
            val action = intent.getStringExtra(Constants.EXTRA_COMMAND)
            if (action == Constants.COMMAND_FILE_TRANSFER) {
                // Clearing the gocache directory runs on the IO dispatcher, so the foreground
                // notification is not delayed by file deletion.
                launch(Dispatchers.IO) {
                    FileUtils.deleteRecursively(File(cacheDir, "gocache").canonicalPath)
                }
                startForeground(true)
            } else if (action == Constants.COMMAND_START_HTTP_SERVER) {
                startForeground(true)
                startGoHttpServer(ServerStartToast)
            } else if (action == Constants.COMMAND_STOP_HTTP_SERVER) {
                startForeground(true)
                Dallevan.shutdown()
            } else {
                startForeground(false)
            }
        } else {
            startForeground(false)
        }
        // The system may recreate the service after killing it, with a null intent, which leads
        // to the auto-backup notification.
        return Service.START_STICKY
    }

    /**
     * Builds one ongoing notification under the fixed NOTIFICATION_ID. Repeated calls with the
     * same id replace the shown notification rather than adding another. The channel is low
     * importance, so the notification makes no sound.
     */
    fun startForeground(isUpload: Boolean) {
        val systemService =
            this.getSystemService(
                "notification"
            ) as NotificationManager
        this.notificationManager = systemService
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 26) {
            val channel =
                NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
            notificationManager!!.createNotificationChannel(channel)
            channel.enableVibration(false)
            channel.enableLights(false)
        }
        val intent = Intent()
        val name = FileHelperActivity::class.java.name
        val componentName = ComponentName("com.example.gallery.preview", name)
        intent.setComponent(componentName)
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        )
        // The special-use foreground type is passed only on SDK 34 and later. Older versions get
        // 0.
        val flags =
            if (sdkInt >= 34) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            } else {
                0
            }
        @Suppress("ReplacePrintlnWithLogging")
        println("启动前台服务")
        val id = Constants.NOTIFICATION_ID
        // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions. With request
        // code 0 and FLAG_UPDATE_CURRENT, each call reuses the same PendingIntent, which opens
        // FileHelperActivity when the notification is tapped.
        val activity =
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, FileHelperActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        val title =
            if (isUpload) {
                this.getString(R.string.file_transfer)
            } else {
                this.getString(R.string.auto_backup)
            }
        val builder: Notification.Builder
        if (sdkInt >= 26) {
            builder =
                Notification.Builder(this@WorkService, channelId)
        } else {
            builder = Notification.Builder(this@WorkService)
        }
        builder
            .setSmallIcon(R.mipmap.ic_icon_circle)
            .setContentTitle(title)
            .setContentIntent(activity)
        // An ongoing notification cannot be swiped away while the service is in the foreground.
        builder.setOngoing(true)
        val build = builder.build()
        // ServiceCompat applies the foreground type only on platform versions that accept one.
        ServiceCompat.startForeground(this, id, build, flags)
    }

    /**
     * cancel() ends the scope, so both loops stop at their next suspension point and handle the
     * CancellationException. Unregistering stops SyncManager from calling back into a destroyed
     * service. The gocache directory is then deleted on the calling thread.
     */
    override fun onDestroy() {
        cancel()
        ncn.listeners.remove(this)
        FileUtils.deleteRecursively(
            File(MyApplication.app.cacheDir, "gocache").canonicalPath
        )
        super.onDestroy()
    }

    /**
     * The system calls this when the foreground service's allowed time runs out. stopSelf leads to
     * onDestroy and its cleanup.
     */
    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        @Suppress("ReplacePrintlnWithLogging")
        println("收到了超时提醒，关闭自己")
        stopSelf()
    }

    @Suppress("ReplacePrintlnWithLogging")
    fun startGoHttpServer(callback: ServiceCallback?) {
        HttpService.prepare()
        // The process name and pid are logged before and after Dallevan.start, so the logs show
        // which process started the server and on which port.
        val processNameBeforeStart = ProcessUtils.getProcessName(this)
        val pidBeforeStart = android.os.Process.myPid()
        val httpPort = MyApplication.manager.port
        val beforeStartMessage =
            "[RelaxPicGoHttpDiag] startGoHttpServer before start process=$processNameBeforeStart " +
                "pid=$pidBeforeStart port=$httpPort"
        println(beforeStartMessage)
        // A failure whose message contains "address already in use" is reported through the
        // callback as a port conflict. Any other exception is reported with its own message.
        try {
            Dallevan.start(MyApplication.manager)
            val processNameAfterStart = ProcessUtils.getProcessName(this)
            val pidAfterStart = android.os.Process.myPid()
            val serverConfig = MyApplication.manager
            val afterStartMessage =
                "[RelaxPicGoHttpDiag] startGoHttpServer after start process=$processNameAfterStart " +
                    "pid=$pidAfterStart httpUrl=http://127.0.0.1:${serverConfig.port}"
            println(afterStartMessage)
            if (callback != null) {
                callback.onResult("http://127.0.0.1:" + MyApplication.manager.port, "", true)
            }
        } catch (e: Exception) {
            // A null exception message becomes an empty string, so the generic branch then reports
            // empty error text.
            val assertFalseMessage = e.message ?: ""
            if (assertFalseMessage.contains("address already in use")) {
                if (callback != null) {
                    val msg =
                        MyApplication.app.getString(
                            R.string.file_transfer_port_occupied,
                            MyApplication.manager.port
                        )
                    callback.onResult("", msg, false)
                }
            } else if (callback != null) {
                callback.onResult("", assertFalseMessage, false)
            }
        }
    }

    private var notificationManager: NotificationManager? = null
    private val channelId = "RelaxPicChannel"
    private val channelName = "RelaxPic Service"
    /**
     * Each job field holds the last launched job, or null. The start and cancel methods check
     * isActive, isCancelled and isCompleted to decide whether to relaunch.
     */
    private var uploadJob: Job? = null
    private var publicAlbumJob: Job? = null
    /**
     * MainScope pairs a SupervisorJob with the main dispatcher, so a failure in one job does not
     * cancel the other. The launches here override the dispatcher with Dispatchers.IO.
     */
    private val scope = MainScope()

    /**
     * A running job is left alone, so repeated calls never start a second upload loop. A freshly
     * launched job is normally neither cancelled nor completed, so the second check does not
     * launch again.
     */
    @Synchronized
    fun startUploadJob() {
        var job = this@WorkService.uploadJob
        if (job == null) {
            this@WorkService.uploadJob = launch(Dispatchers.IO) {
                uploadLoop()
            }.also { job = it }
        }
        // Relaunches after cancelUploadJob cancelled the job, or after uploadLoop returned because
        // the config was null.
        if (job!!.isCancelled || job!!.isCompleted) {
            this@WorkService.uploadJob = launch(Dispatchers.IO) {
                uploadLoop()
            }
        }
    }

    /**
     * Each round rereads syncConfig, takes the next task from the database, drops tasks whose file
     * or media entry is gone, applies the album and type filters, checks the server, and then
     * uploads. A successful upload goes straight to the next round. Other failures end in the
     * 60-second wait.
     */
    private suspend fun uploadLoop() {
        try {
            while (true) {
                val config = this.syncConfig
                if (config == null) {
                    Timber.tag(logTag)
                    Timber.d("当前默认的网盘配置为空，退出创建上传任务")
                    return
                }

                val task = withContext(Dispatchers.IO) {
                    UploadBatabase.getDatabase().uploadDao().next()
                }
                if (task == null) {
                    Timber.tag(logTag)
                    Timber.d("没有上传任务，暂停10s后继续执行任务")
                    // 60000 * 10 ms is 600000 ms, which is ten minutes of waiting before the
                    // database is polled again.
                    delay(60000 * 10L)
                    continue
                }

                val formatDataTypePath =
                    joinPath(task.dir, task.fileName)
                // A task whose local file no longer exists is deleted from the database rather
                // than retried.
                val fileNotExists = !File(formatDataTypePath).exists() // 如果本地文件不存在
                if (fileNotExists) {
                    if (UploadBatabase.deleteTask(task.id) == 0) {
                        Timber.tag(logTag)
                        Timber.d("删除任务: " + formatDataTypePath + "文件不存在")
                    }
                    continue
                }

                // 判断文件是否位于隐私空间相册中
                val isPrivate =
                    !FilePathUtils.isPublicFile(this, formatDataTypePath)
                val usePublicState = !isPrivate
                val remoteDir =
                    if (!isPrivate) config.publicDir else config.privateDir

                val media: MediaItem?
                val found: Boolean
                // Only public files are looked up in MediaStore. Private files keep media null,
                // and media!! is reached only in the public branch.
                if (!isPrivate) {
                    media = MediaStoreHelper.queryByPath(MyApplication.app, formatDataTypePath)
                    found = media != null
                } else {
                    found = true
                    media = null
                }
                if (!found) {
                    UploadBatabase.deleteTask(task.id)
                    continue
                }

                // Forced tasks skip the album and media-type filters and go straight to the server
                // check.
                if (!task.forced) {
                    if (isPrivate) {
                        val albumPaths = PrivateAlbumSelection.selectedAlbumPaths()
                        val entry = PrivateSpace.findEntry(formatDataTypePath)
                        if (entry == null) {
                            UploadBatabase.deleteTask(task.id)
                            Timber.tag(logTag)
                            Timber.i("无法通过文件路径(" + formatDataTypePath + ")获取隐私空间相册,删除该任务")
                            continue
                        }
                        if (!SyncSettings.isSyncAllPrivateAlbums()) {
                            // Album membership is tested by full path. For example, a canonical
                            // root "/x/private" and album "Trips" give "/x/private/Trips", which
                            // must be among the selected album paths.
                            if (!albumPaths.contains(PrivateSpace.rootDir().canonicalPath + "/" + entry.albumName)) {
                                continue
                            }
                        }
                        val mimeType = FilePathUtils.getMimeType(entry.fileName)
                        // && binds tighter than ||, so the task is skipped when it is a video with
                        // private video sync off, or an image with private image sync off. Other
                        // MIME types pass. Both settings default to true.
                        if (mimeType.startsWith("video/") &&
                            !AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PRIVATE_VIDEO, true) ||
                            mimeType.startsWith("image/") &&
                            !AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PRIVATE_IMAGE, true)
                        ) {
                            continue
                        }
                    } else {
                        val bucketIds = BackUpAlbumStore.INSTANCE.ids
                        if (!SyncSettings.isSyncAllPublicAlbums()) {
                            if (!bucketIds.contains(media!!.bucketId)) {
                                continue
                            }
                        }
                        if (media!!.isVideo() &&
                            !AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PUBLIC_VIDEO, true) ||
                            media.isImage() &&
                            !AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PUBLIC_IMAGE, true)
                        ) {
                            continue
                        }
                    }
                }

                // Any failure of fileExists counts as false, so an unreachable server falls
                // through to the upload attempt.
                if (runCatching {
                        WebDavClient.INSTANCE.fileExists(
                        config.serverUrl,
                        config.username,
                        config.password,
                        formatDataTypePath
                    ) }.getOrDefault(false)
                ) {
                    // Public files are marked through UploadStateStore. Private files store true
                    // under the key uuid + ":" + path in the account's MMKV, for example
                    // "abc:/p/a.jpg".
                    if (usePublicState) {
                        UploadStateStore.setUploaded(config.uuid, formatDataTypePath, true)
                    } else {
                        AccountMmkv.of(config.uuid).putBoolean(config.uuid + ":" + formatDataTypePath, true)
                    }
                    UploadBatabase.deleteTask(task.id)
                    Timber.tag(logTag)
                    Timber.d("文件" + formatDataTypePath + " 已经在云端存在")
                    continue
                }

                try {
                    // runCatching turns upload exceptions into a failed Result, which is logged on
                    // the next line. Only a failure reaches the MMKV write of false and the
                    // 60-second wait.
                    val result = runCatching {
                        WebDavClient.INSTANCE.uploadFile(
                            config.serverUrl,
                            config.username,
                            config.password,
                            formatDataTypePath,
                            { false },
                            { _, _ -> },
                            { }
                        ) }
                    result.exceptionOrNull()?.let { Timber.tag(logTag).e(it) }
                    if (result.isSuccess) {
                        UploadStateStore.setUploaded(config.uuid, formatDataTypePath, true)
                        continue
                    }
                    val mmkv: MMKV = AccountMmkv.of(config.uuid)
                    mmkv.putBoolean(config.uuid + ":" + formatDataTypePath, false)
                } catch (e: Exception) {
                    Timber.tag(logTag).e("上传文件出错:" + Log.getStackTraceString(e))
                }
                // A cancellation thrown here, or by delay elsewhere in the loop, is caught by the
                // outer catch, which ends the loop quietly.
                delay(60000L)
            }
        } catch (e: CancellationException) {
            // 任务被取消时结束循环
        }
    }

    /**
     * An active job is cancelled with reason as its message, but its reference is kept. Because
     * the branches are exclusive, the reference is cleared only on a later call that finds the job
     * cancelled or completed. startUploadJob relaunches in either case because isCancelled is then
     * true.
     */
    fun cancelUploadJob(reason: String) {
        synchronized(this) {
            val job = this.uploadJob
            if (job == null) {
            } else if (job.isActive) {
                job.cancel(CancellationException(reason))
            } else if (job.isCancelled) {
                this.uploadJob = null
            } else if (job.isCompleted) {
                this.uploadJob = null
            }
        }
    }

    /**
     * Here the checks are not exclusive: after cancel() the job reports isCancelled immediately,
     * so the reference is cleared in the same call.
     */
    fun cancelPublicAlbumJob() {
        val job = this.publicAlbumJob
        if (job != null) {
            if (job.isActive) {
                job.cancel(CancellationException("当前配置为空，取消创建上传公共相册任务", CancellationException()))
            }
            if (job.isCompleted || job.isCancelled) {
                this@WorkService.publicAlbumJob = null
            }
        }
    }

    /**
     * A job that is not active, because it is completed or cancelled, is replaced. An active one
     * keeps running, so task creation is not duplicated by repeated calls.
     */
    fun startPublicAlbumJob() {
        if (!syncEnabled) {
            return
        }
        val job = publicAlbumJob
        if (job == null) {
            this@WorkService.publicAlbumJob = launch(Dispatchers.IO) {
                createPublicUploadTasks()
            }
            return
        }

        if (!job.isActive) {
            this@WorkService.publicAlbumJob = launch(Dispatchers.IO) {
                createPublicUploadTasks()
            }
        }
    }

    /**
     * Wraps the base context with MultiLanguages, so getString here, for notification titles and
     * error messages, uses the app's selected language.
     */
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(MultiLanguages.attach(base))
    }

    /**
     * Each round waits until media permission is granted, scans local media, lists each album's
     * folder on the server, marks files present with equal length as uploaded, and inserts
     * database tasks for the rest that pass the album and type filters. It then sleeps 60 seconds.
     * A null config or an aborted listing returns, which completes the job until syncIfNeeded
     * relaunches it.
     */
    private suspend fun createPublicUploadTasks() {
        try {
            while (true) {
                Timber.tag(logTag)
                Timber.d("开始创建公共相册上传任务")
                if (this.syncConfig == null) {
                    Timber.tag(logTag)
                    Timber.d("当前默认的网盘配置为空，退出创建上传任务")
                    return
                }
                val bucketIds = BackUpAlbumStore.INSTANCE.ids
                // When only chosen albums sync and none are chosen, all non-forced tasks are
                // deleted. Forced tasks survive.
                if (!SyncSettings.isSyncAllPublicAlbums() && bucketIds.size == 0) {
                    val count = withContext(Dispatchers.IO) {
                        UploadBatabase.getDatabase().uploadDao().deleteNotForced()
                    }
                    Timber.tag(logTag)
                    Timber.d(
                        "当前不是同步所有的相册，并且同步相册的数量为0,那么删除所有不是强制同步任务: " +
                            count + "条, 延迟60s 后继续执行任务"
                    )
                    delay(60000L)
                    continue
                }

                // Polls every 5 seconds and never gives up. Only cancellation of the job ends the
                // wait.
                while (!XXPermissions.isGranted(this, *AppConfig.mediaPermissions)) {
                    Timber.tag(logTag)
                    Timber.d("当前没有读取照片的权限无法,延迟5s后，继续执行任务")
                    delay(5000L)
                }

                val scanResult = MediaStoreHelper.scanMedia(this)
                // There is no continue after this wait, so the round still runs the bucket loop
                // and the final 60-second delay.
                if (scanResult.items.size == 0) {
                    Timber.tag(logTag)
                    Timber.d("当前媒体的数量为0,停止30s后，继续执行任务")
                    delay(30000L)
                }

                for (bucket in scanResult.buckets.entries) {
                    // ensureActive throws CancellationException if the job was cancelled, and the
                    // catch at the end handles it, so long scans stop between albums.
                    coroutineContext.ensureActive()
                    val config = this.syncConfig
                    if (config == null) {
                        Timber.tag(logTag)
                        Timber.d("当前默认的网盘配置为空，退出创建上传任务")
                        return
                    }
                    // The key goes through Number so it compares as a Long with item.bucketId
                    // whatever numeric type the scan used.
                    val bucketId = (bucket.key as Number).toLong()
                    val albumDir = "${bucket.value}/"
                    val relativeDir = PathUtils.toRelativePath(albumDir)
                    val remoteFiles = LinkedHashMap<String, DavResource>()
                    // abort is set for a missing config or an authentication failure, and ends the
                    // whole job. A null result without abort skips only this album.
                    val outcome =
                        listRemoteFiles(relativeDir, syncConfig!!.publicDir, "startCreatePublicUploadTask")
                    if (outcome.abort) {
                        return
                    }
                    val result = outcome.result
                    if (result == null) {
                        Timber.tag(logTag)
                        Timber.d("${syncConfig?.serverUrl} 无法获取到正常的数据，跳过当前数据检测")
                        continue
                    }
                    // Keyed by file name, so a later remote entry with the same name replaces an
                    // earlier one.
                    for (file in result) {
                        remoteFiles[file.name] = file
                    }
                    val remoteNames = ArrayList<String>()
                    for (entry in remoteFiles.entries) {
                        remoteNames.add(entry.key)
                    }
                    val albumItems = ArrayList<MediaEntry>()
                    for (item in scanResult.items) {
                        if (item.bucketId == bucketId) {
                            albumItems.add(item)
                        }
                    }

                    for (item in albumItems) {
                        coroutineContext.ensureActive()
                        if (this.syncConfig == null) {
                            return
                        }
                        val name = item.fileName
                        val mediaType = item.mediaType
                        val localPath = joinPath(albumDir, name)
                        val remotePath = joinPath(syncConfig!!.publicDir, relativeDir, name)
                        // 云端已有同名且大小一致的文件，视为已上传
                        if (remoteNames.contains(name) &&
                            remoteFiles[name]!!.length == File(localPath).length()
                        ) {
                            // For example, a local file of 2048 bytes and a remote entry of 2048
                            // bytes with the same name count as uploaded, and no task is made.
                            UploadStateStore.setUploaded(config.uuid, localPath, true)
                            continue
                        }
                        // The not-uploaded mark is written before the album filter, so files in
                        // unselected albums are also marked false.
                        UploadStateStore.setUploaded(config.uuid, localPath, false)
                        if (!SyncSettings.isSyncAllPublicAlbums()) {
                            if (!bucketIds.contains(item.bucketId)) {
                                continue
                            }
                        }
                        // Media type 3 is a video and 1 is an image, matching the MediaStore
                        // constants. Each is gated by its setting, which defaults to true, and any
                        // other type passes.
                        if ((mediaType != 3 || AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PUBLIC_VIDEO, true)) &&
                            (mediaType != 1 || AppPrefs.mmkv.getBoolean(SyncSettings.KEY_PUBLIC_IMAGE, true))
                        ) {
                            // The existence check on uuid, albumDir and name keeps later rounds
                            // from inserting the same file again.
                            val exists = withContext(Dispatchers.IO) {
                                UploadBatabase.getDatabase().uploadDao().exists(config.uuid, albumDir, name)
                            }
                            if (!exists) {
                                val task = UploadTask(0L, albumDir, name, "", config.uuid, 1, false, false, false)
                                withContext(Dispatchers.IO) {
                                    UploadBatabase.getDatabase().uploadDao().insert(task)
                                }
                                Timber.tag(logTag)
                                Timber.d("config:" + config.uuid + " " + remotePath + "  公共相册任务已经创建")
                            } else {
                                Timber.tag(logTag)
                                Timber.d("config:" + config.uuid + " " + remotePath + "  公共相册任务已经存在")
                            }
                        }
                    }
                }

                Timber.tag(logTag)
                Timber.i("创建上传公共相册任务执行成功:开始执行delay 60s")
                delay(60000L)
            }
        } catch (e: CancellationException) {
            // The logged message is the reason passed to cancel, such as the one from
            // cancelPublicAlbumJob.
            Timber.tag(logTag)
            Timber.i("上传公共任务被取消:" + e.message)
        }
    }

    /**
     * Returns ListOutcome(abort, result). A missing config gives (true, null), a successful
     * listing gives (false, list), an authentication failure gives (true, null), and any other
     * error gives (false, null).
     */
    suspend fun listRemoteFiles(relativeDir: String, baseDir: String, caller: String): ListOutcome {
        // This checks the service scope, not the caller's job, so the call throws once onDestroy
        // has cancelled the scope.
        scope.coroutineContext.ensureActive()
        val config = this.syncConfig
        if (config == null) {
            Timber.tag(logTag)
            Timber.d(caller + "当前默认的网盘配置为空，退出创建上传任务")
            return ListOutcome(true, null)
        }
        var code = 200
        // The listed path is baseDir joined with relativeDir, the album's relative path under the
        // account's public folder.
        val result = try {
            WebDavClient.INSTANCE.listPublicFiles(
                config.serverUrl,
                config.username,
                syncConfig!!.password,
                joinPath(baseDir, relativeDir)
            )
        } catch (e: Exception) {
            // Only a BackupError with code 10 maps to 401. Every other exception maps to -1.
            code = if (e is BackupError && e.code == 10) 401 else -1
            null
        }
        if (result != null) {
            return ListOutcome(false, result)
        }
        // The matching account is saved with status 401 and loses its default flag, and the caller
        // is told to abort.
        if (code == 401) {
            // 认证失败，标记当前账号并取消其默认状态
            val accountList = NetDiskConfigStore.instance.configs
            for (account in accountList.items) {
                if (syncConfig!!.uuid == account.uuid) {
                    account.status = 401
                    account.isDefault = false
                }
            }
            NetDiskConfigStore.instance.saveConfigs(accountList)
            val accountId = syncConfig!!.uuid
            val serverUrl = syncConfig!!.serverUrl
            Timber.tag(logTag).e("当前账号处于账号密码认证失败(" + caller + "): " + accountId + " " + serverUrl + " 退出当前任务")
            return ListOutcome(true, null)
        }
        // Reached for code -1. The result is null here, so the caller skips the album and
        // continues.
        Timber.tag(logTag).e("listallFilePublicFile (" + caller + ")请求出错: " + code)
        return ListOutcome(false, result)
    }

    fun startHttpServerAndBroadcast(callback: RemoteServiceCallback) {
        startGoHttpServer(callback)
        val observable = LiveEventBus.get<String>(Constants.EVENT_HTTP_SERVER_URL)
        // The URL is posted across processes whatever result the callback received.
        observable.postAcrossProcess("http://127.0.0.1:" + MyApplication.manager.port)
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {
        /**
         * Starts via startForegroundService, and onStartCommand must then call startForeground.
         * Without a command extra, it does so with the auto-backup title.
         */
        @JvmStatic
        fun start(context: Context) = ContextCompat.startForegroundService(context, Intent(context, WorkService::class.java))

        /**
         * Asks ServiceUtils whether this service class is currently running.
         */
        @JvmStatic
        fun isRunning(context: Context) = ServiceUtils.isServiceRunning(WorkService::class.java)
    }
}
