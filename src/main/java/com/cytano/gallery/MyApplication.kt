/*
 * Acts as the process-wide Application: it runs startup work split by process name and holds the
 * in-memory photo list, album names and per-photo cloud flags that the rest of the app reads
 * through the static app accessor. attachBaseContext publishes the instance first, then onCreate
 * initializes libraries step by step and returns early for each secondary process, so only the
 * main process opens the database, watches the network and subscribes to event-bus messages. A
 * refresh event runs refreshFilesOnCloud, which compares WebDAV listings with local photos and
 * then starts uploading. Upload events and refreshes both write the on-cloud flags, in memory
 * under this object's lock or persisted per drive uuid.
 */
package com.cytano.gallery

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.util.Log
import android.webkit.WebView
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.hjq.language.MultiLanguages
import com.jeremyliao.liveeventbus.LiveEventBus
import com.relaxpic.uploader.DownloadService
import backup.BackupFileInfo
import backup.EventMessage
import com.cytano.gallery.player.MySystemPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import com.tendcloud.tenddata.TalkingDataSDK
import com.tendcloud.tenddata.TalkingDataSDKConfig
import common.DeviceNameUtils
import common.GlobalStateImpl
import app.album.move.LogDirectory
import common.ProcessUtils
import common.StartupTasks
import app.album.move.SslSocketUtil
import common.findPhotoId
import common.initCommon
import app.album.move.DebugFlags
import common.keyManagerFromPem
import common.trustManagerFromPem
import common.startUpload
import db.AppDatabase
import message.MessageStore
import go.Seq
import okhttp3.OkHttpClient
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.Collator
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManager
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.album.api.Photo
import app.netdisk.AppContext
import app.netdisk.FlagMap
import app.netdisk.GlobalStateHolder
import app.netdisk.NetDiskConfigStore
import app.file.FilePathUtils
import app.file.FileUtils
import selection.PhotoIdStore
import app.config.AppConfig
import state.SyncFlags
import cloud.UploadItem
import app.core.LoggerTree
import app.core.CollationUtils.buildSortKey
import androidx.webkit.WebViewCompat
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.PatternFlattener
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.NeverBackupStrategy
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.FileNameGenerator
import timber.log.Timber
import app.transfer.WebDavClient
import error.BackupError

class MyApplication : Application() {
    /**
     * A CopyOnWriteArrayList, so readers can iterate while the synchronized mutators below replace
     * or remove entries; the JvmName keeps the Java-facing getter name photoList.
     */
    @get:JvmName("photoList") val photos: MutableList<Photo> = CopyOnWriteArrayList()

    /**
     * Maps album id to album path; getAlbums uses it for each album's path and refreshFilesOnCloud
     * walks it to list each album remotely.
     */
    @get:JvmName("albumNameMap") val albumNames = HashMap<Long, String>()

    /**
     * Written by NetworkChangeCallback: false on WiFi, true on any other transport reported while
     * the app is in the foreground.
     */
    private var onMobileNetwork = false

    private var autoRefresh = false
    @get:JvmName("sessionValue") @set:JvmName("sessionValue") var session: Any? = null
    var isLanguageChanged = false
    private val tag = "MyApplication"

    /**
     * Photo id to whether the file is known to exist on the current default drive; the
     * synchronized methods and the upload-event observer guard it with this object's monitor.
     */
    @get:JvmName("onCloudFlagMap") val onCloudFlags = HashMap<Long, Boolean>()

    // 为 OkHttp 配置客户端证书、信任根证书与超时
    private var sslConfigurer: (OkHttpClient.Builder) -> Unit = { builder ->
        val keyManager = keyManagerFromPem(
                app.resources.assets
                    .open("_wildcard.quickz.eu.org.pem"),
                app.resources.assets
                    .open("_wildcard.quickz.eu.org-key.pem")
            )
        val trustManager =
            trustManagerFromPem(
                app.resources.assets
                    .open("rootCA.pem")
            )
        val keyManagers = arrayOf<KeyManager>(keyManager!!)

        SslSocketUtil.applySslSocketFactory(
            builder,
            trustManager,
            keyManagers
        )
            .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
    }

    /**
     * Assigned on the startup background thread in the main process, so reading it earlier, or in
     * another process, throws UninitializedPropertyAccessException.
     */
    lateinit var okhttBuilder: OkHttpClient.Builder

    /**
     * The singleton is set before anything else so the companion app getter works for code that
     * runs during context attachment.
     */
    override fun attachBaseContext(base: Context) {
        ins = this
        GlobalStateHolder.impl = GlobalStateImpl()
        // The base context is wrapped for the chosen language before super receives it, and the
        // wrapped context is also the one handed to AppContext.
        val context = MultiLanguages.attach(base)
        super.attachBaseContext(context)
        AppContext.init(context)
        Seq.setContext(this)
    }

    // Chromium 的 BuildInfo.getAll 读取包名时返回空字符串
    override fun getPackageName(): String {
        // Only the first BuildInfo frame on the stack matters: if its method is getAll the empty
        // name is returned, otherwise the loop stops and the real package name is used; any
        // exception also falls back to the real name.
        try {
            val stackTrace = Thread.currentThread().stackTrace
            for (element in stackTrace) {
                if ("org.chromium.base.BuildInfo".equals(element.className, ignoreCase = true)) {
                    if ("getAll".equals(element.methodName, ignoreCase = true)) {
                        return ""
                    }
                    break
                }
            }
        } catch (e: Exception) {
        }
        return super.getPackageName()
    }

    override fun onCreate() {
        // Each process runs this method, and the order of the early returns decides what every
        // secondary process initializes: MultiLanguages for all, MMKV for all except
        // empty_activity, and common setup and logging for all except empty_activity and
        // intent_activity.
        super.onCreate()

        val debuggable = DebugFlags.checkDebuggable(this)

        MultiLanguages.init(this)
        if (ProcessUtils.isProcess(this, "empty_activity")) {
            return
        }

        // Only the video process swaps the player factory to the system player manager.
        if (ProcessUtils.isProcess(this, "video_activity")) {
            val playerManager = MySystemPlayerManager::class.java
            PlayerFactory.setPlayManager(playerManager)
        }
        MMKV.initialize(this)
        debuggable!!
        if (ProcessUtils.isProcess(this, "intent_activity")) {
            return
        }
        initCommon(this)
        initLogger(this)

        // Android P+ requires distinct WebView data directories per process, so every non-main
        // process uses its own process name as suffix; this must run before any WebView is created
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = Application.getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        if (debuggable) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        if (ProcessUtils.isProcess(this, "web_activity")) {
            return
        }

        if (ProcessUtils.isProcess(this, "camera")) {
            return
        }

        if (ProcessUtils.isProcess(this, "outter_activity")) {
            return
        }

        // Everything below runs only in the process whose name equals the package name.
        if (isMainProcess()) {

            AppDatabase.getInstance(this)

            val cm = getSystemService(
                ConnectivityManager::class.java
            )
            // The callback lives for the process lifetime and is never unregistered.
            cm.registerDefaultNetworkCallback(
                NetworkChangeCallback(
                    cm, this
                )
            )
            val app = this
            // 后台初始化：崩溃上报、版本记录、网络客户端与统计
            Thread {
                initCrashReport()
                val lastVersionCode = AppConfig.getLastAppVersionCode()
                // A stored code of 0 means nothing was recorded yet, so it is treated as a fresh
                // install or cleared data; a different stored code is logged as an upgrade, and in
                // both cases the current code is saved so the message appears once.
                if (lastVersionCode == 0) {
                    AppConfig.setLastAppVersionCode(100840)
                    val isFirstInstall = AppUtils.isFirstTimeInstalled()
                    Timber.tag("App")
                        .i("当前应用是新安装，或者清理了数据: isFirstTimeInstall: $isFirstInstall")
                } else if (lastVersionCode != 100840) {
                    Timber.tag("App").i("当前应用升级了版本: $lastVersionCode,100840")
                    AppConfig.setLastAppVersionCode(100840)
                }
                val keyManager = keyManagerFromPem(
                    app.resources.assets.open("_wildcard.quickz.eu.org.pem"),
                    app.resources.assets.open("_wildcard.quickz.eu.org-key.pem")
                )
                val builder = OkHttpClient.Builder()
                val trustManager = trustManagerFromPem(app.resources.assets.open("rootCA.pem"))
                val keyManagers = arrayOf<KeyManager>(keyManager!!)
                SslSocketUtil.applySslSocketFactory(builder, trustManager, keyManagers)
                    .hostnameVerifier { _, _ -> true }
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(false)
                // The shared builder receives the same certificate and timeout setup through
                // sslConfigurer.
                okhttBuilder = OkHttpClient.Builder()
                sslConfigurer.invoke(okhttBuilder)
                StartupTasks.run()
                // Collection of IMEI/MEID, MAC, installed app list and location is switched off
                // before the SDK is initialized.
                val config = TalkingDataSDKConfig()
                config.setIMEIAndMEIDEnabled(false)
                    .setMACEnabled(false)
                    .setAppListEnabled(false)
                    .setLocationEnabled(false)
                TalkingDataSDK.setConfig(config)
                TalkingDataSDK.setVerboseLogDisable()
                TalkingDataSDK.initSDK(this, "YOUR_TALKINGDATA_APP_ID", "test_mtll", "")
                TalkingDataSDK.startA(this)
            }.start()

            AppInitializer.init(app)

            // On each refresh event, work starts only when a default drive config exists; the
            // cloud check, sync flags and upload then run in order on an IO coroutine, and any
            // exception is logged without reaching the event bus.
            LiveEventBus.get<String>("refreh_all_event")
                .observeForever {
                    val configs = NetDiskConfigStore.instance.getConfigs()
                    if (configs.items.size > 0) {
                        val defaultItem = configs.items.firstOrNull { item -> item.isDefault }
                        if (defaultItem != null) {
                            MainScope().launch(Dispatchers.IO) {
                                try {
                                    Timber.tag(getTag()).e("上传文件开始")
                                    refreshFilesOnCloud(defaultItem)
                                    SyncFlags.setUploadFlag(1)
                                    SyncFlags.setSyncFlag(1)
                                    val controller = DownloadService.getInstance(app)
                                    // startUpload receives the same default item that
                                    // refreshFilesOnCloud just compared with the server.
                                    startUpload(controller!!, defaultItem)
                                } catch (e: Exception) {
                                    Timber.tag(getTag())
                                        .e("上传文件:失败" + Log.getStackTraceString(e))
                                }
                            }
                        }
                    }
                }

            // When an upload result carries a BackupFileInfo whose path maps to a local photo, the
            // photo is marked as on the cloud: in the in-memory map if the upload went to the
            // current drive, otherwise in that drive's persisted flag map.
            LiveEventBus.get<EventMessage>("uploadEvent")
                .observeForever { e ->
                    if (e != null && e.getContent() != null && e.getContent() is BackupFileInfo) {
                        val info = e.getContent() as BackupFileInfo
                        val photoId = findPhotoId(this, info.getPath())
                        if (NetDiskConfigStore.instance.getCurrentUuid() != null && photoId != null) {
                            if (info.getUuid() == NetDiskConfigStore.instance.getCurrentUuid()) {
                                // app here is this instance, so this lock is the same monitor the
                                // synchronized methods use on onCloudFlags.
                                synchronized(app) { onCloudFlags[photoId] = true }
                            } else {
                                val data = NetDiskConfigStore.instance.getData(info.getUuid())
                                data.values[photoId] = true
                                NetDiskConfigStore.instance.saveData(info.getUuid(), data)
                            }
                        }
                    }
                }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
    }


    /**
     * Crash reporting is skipped entirely in debuggable builds; otherwise the unique device id is
     * set as the device id, the user id and an extra key in every crash report.
     */
    private fun initCrashReport() {
        if (DebugFlags.isDebuggable()) {
            return
        }
        val deviceID = DeviceUtils.getUniqueDeviceId(true)
        val strategy = CrashReport.UserStrategy(this)
        CrashReport.setIsDevelopmentDevice(this, DebugFlags.isDebuggable());
        strategy.setDeviceID(deviceID)
        strategy.setDeviceModel(Build.BRAND + " " + Build.MODEL)
        val callback =
            object : CrashReport.CrashHandleCallback() {
                override fun onCrashHandleStart(
                    i: Int,
                    s: String?,
                    s1: String?,
                    s2: String?
                ): MutableMap<String, String> {
                    val map = mutableMapOf<String, String>()
                    map.put("deviceId", deviceID)
                    return map
                }

                override fun onCrashHandleStart2GetExtraDatas(
                    i: Int,
                    s: String?,
                    s1: String?,
                    s2: String?
                ): ByteArray {
                    try {
                        return "Extra data.".toByteArray(charset("UTF-8"))
                    } catch (e: Exception) {
                        return ByteArray(0)
                    }
                }
            }
        strategy.setCrashHandleCallback(callback)
        CrashReport.setUserId(deviceID);


        CrashReport.initCrashReport(
            this,
            "YOUR_BUGLY_APP_ID",
            true,
            strategy
        );

    }

    /**
     * Log level is DEBUG when the build is debuggable or log recording is enabled in settings,
     * otherwise ERROR, so only errors are kept in normal release use.
     */
    private fun initLogger(appContext: Context) {
        /*
         * 参数配置
         */
        val globalConfig: LogConfiguration = LogConfiguration.Builder().apply {
            disableThreadInfo().disableBorder()
            logLevel(
                if (DebugFlags.isDebuggable() || AppConfig.isLogRecordEnabled())
                    Log.DEBUG
                else
                    Log.ERROR
            )
        }.build()

        // Names log files after the process: "app.log" for the main process and the part after ':'
        // for others, e.g. a process "pkg:web_activity" writes "web_activity.log".
        class LogFilenamerGenerator(private val context: Context) : FileNameGenerator {

            // Returning false keeps the name from the first write for the life of the printer.
            override fun isFileNameChangeable(): Boolean {
                return false
            }

            override fun generateFileName(logLevel: Int, timestamp: Long): String {
                val codePath = ProcessUtils.getProcessName(context)
                val array1 = codePath.split(":")
                if (array1.size == 1) {
                    return "app.log"
                }
                return array1[1] + ".log"
            }
        }

        val filenamer = LogFilenamerGenerator(appContext)
        /*
         * 输出配置
         */
        val logOutputConfig: FilePrinter =
            FilePrinter.Builder(LogDirectory.instance.getLogDir().absolutePath)
                .fileNameGenerator(filenamer)
                .flattener(PatternFlattener("{d yy/MM/dd HH:mm:ss:SSS}|{l}|{t}>> {m}"))
                .backupStrategy(NeverBackupStrategy())
                .cleanStrategy(FileLastModifiedCleanStrategy((2 * 24 * 60 * 60 * 1000).toLong()))
                .build()

        // Only with log recording enabled do messages also go to files; the other branches print
        // without the file printer.
        if (AppConfig.isLogRecordEnabled()) {
            XLog.init(globalConfig, logOutputConfig)
            Timber.plant(LoggerTree())
        } else if (DebugFlags.isDebuggable()) {
            XLog.init(globalConfig)
            Timber.plant(LoggerTree())
        } else {
            XLog.init(globalConfig)
            Timber.plant(LoggerTree())
        }


        val pid: Int = android.os.Process.myPid()
        Timber.tag("日志测试").d("日志测试${pid}")

    }

    /**
     * Finds this pid among running processes and compares its name with the package name; returns
     * false if the pid is not listed.
     */
    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val mActivityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        //遍历进程列表查看我们指定进程名的进程是否存在
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName == packageName
            }
        }
        return false
    }

    /**
     * Holds the ConnectivityManager for lookups; state changes go through the companion app, which
     * is the same instance as application.
     */
    private class NetworkChangeCallback(
        private val mCm: ConnectivityManager,
        private val application: MyApplication
    ) : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(
            network: android.net.Network,
            networkCapabilities: android.net.NetworkCapabilities
        ) {
            // Network changes while the app is in the background are ignored, so onMobileNetwork
            // keeps its last foreground value.
            if (!AppUtils.isAppForeground()) {
                return
            }
            val networkInfo: NetworkInfo? = mCm.getNetworkInfo(network)
            if (networkInfo == null) {
                return
            }
            // Joining WiFi resumes transfers when sync is WiFi-only; any other transport marks the
            // app as on mobile data, and since the flag was just set to true, the WiFi-only branch
            // then pauses transfers.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (AppConfig.isOnlyWifiSync) {
                    DownloadService.getInstance(application).resume()
                }
                app.setOnMobileNetwork(false)
                return
            }
            app.setOnMobileNetwork(true)
            if (AppConfig.isOnlyWifiSync) {
                if (app.isOnMobileNetwork()) {
                    DownloadService.getInstance(application).pause()
                } else {
                    DownloadService.getInstance(application).resume()
                }
            }
        }
    }

    fun isOnMobileNetwork(): Boolean {
        return onMobileNetwork
    }

    @Synchronized
    fun addPhoto(photo: Photo) {
        photos += photo
    }

    /**
     * Trims the persisted selected-id set to ids still present in the new list, e.g. new ids 1,2,3
     * with stored {"2","5"} saves {"2"}; an empty store is left untouched. The photo list is then
     * replaced wholesale.
     */
    @Synchronized
    fun replacePhotos(photo: List<Photo>) {
        var photoIds: MutableList<String> = photo.map { it.id.toString() }.toMutableList()
        val diskPhotoIds = PhotoIdStore.getIds()
        if (diskPhotoIds.size > 0) {
            photoIds.retainAll(diskPhotoIds)
            PhotoIdStore.saveIds(photoIds.toSet())
        }
        photos.clear()
        photos.addAll(photo)
    }

    fun logDeviceInfo() {
        val pip = getWebViewPackageInfo(this)
        if (pip != null) {
            Timber.tag(tag)
                .e(
                    """
                版本号: ${AppUtils.getAppVersionCode()}
                版本名: ${AppUtils.getAppVersionName()} 
                Android版本号: ${Build.VERSION.SDK_INT} 
                构建版本: 0.1.36-beta1 
                手机型号:  ${DeviceUtils.getModel()}
                手机名称 ${DeviceNameUtils.getDeviceName(this)}  
                webview: ${pip.versionName}
                packageName: ${pip.packageName}
                是否是第一次安装: ${AppUtils.isFirstTimeInstalled()}
                """
                )
        }
    }

    companion object {
        private lateinit var ins: MyApplication

        /**
         * Created on first access with the application, so it must not be touched before
         * attachBaseContext has set ins.
         */
        val manager: MessageStore by lazy { MessageStore(app, 1) }

        @JvmStatic
        val app: MyApplication
            get() = ins

        /**
         * Copies the stored user, password and port into the message store, creating the store on
         * the first call.
         */
        fun applyPreferences() {
            val store = manager;
            store.setUser(AppConfig.fileHelperUsername);
            store.setPass(AppConfig.fileHelperPassword);
            store.setPort(AppConfig.fileHelperPort);
        }
    }

    /**
     * Iterating the CopyOnWriteArrayList works on a snapshot, so removing inside the loop does not
     * disturb it; only the first photo with a matching id is removed, and its cloud flag is
     * dropped too.
     */
    @Synchronized
    fun removePhotoById(photoId: Long) {
        for (photo in photos) {
            if (photo.id == photoId) {
                photos.remove(photo)
                break
            }
        }
        onCloudFlags.remove(photoId)
    }

    /**
     * Removes by equality with the given item rather than by id, along with its cloud flag.
     */
    @Synchronized
    fun removePhoto(item: Photo) {
        val photoId = item.id
        onCloudFlags.remove(photoId)
        photos.remove(item)
    }

    /**
     * Same first-match removal as removePhotoById but leaves onCloudFlags unchanged.
     */
    @Synchronized
    fun removeFromList(photoId: Long) {
        for (photo in photos) {
            if (photo.id == photoId) {
                photos.remove(photo)
                break
            }
        }
    }


    fun getTag(): String {
        return tag
    }

    fun isAutoRefresh(): Boolean {
        return autoRefresh
    }

    fun setAutoRefresh(auto: Boolean) {
        autoRefresh = auto
    }


    fun setOnMobileNetwork(onMobile: Boolean) {
        onMobileNetwork = onMobile
    }


    fun getSession(): Any? {
        return session
    }

    fun setSession(session: Any?) {
        this.session = session
    }

    /**
     * The in-memory flags are replaced under the lock, and the same map is written to the store
     * for that uuid on a separate thread, so the write may finish after this method returns.
     */
    @Synchronized
    fun replaceOnCloudFlags(lists: Map<Long, Boolean>, uuid: String) {
        onCloudFlags.clear()
        onCloudFlags.putAll(lists)
        Thread {
            NetDiskConfigStore.instance.saveData(uuid, FlagMap(lists))
        }.start()
    }

    /**
     * Any failure while reading the WebView package is logged and turned into null, which makes
     * logDeviceInfo skip its output.
     */
    fun getWebViewPackageInfo(ctx: Context): PackageInfo? {
        try {
            return WebViewCompat.getCurrentWebViewPackage(ctx)
        } catch (e: Exception) {
            XLog.tag("").e("获取webview package info 报错" + e.message)
            return null
        }
    }

    fun getAlbumNames(): HashMap<Long, String> {
        return albumNames
    }


    /**
     * Returns the live map, so callers reading or writing it share state with the synchronized
     * methods.
     */
    fun getOnCloudFlags(): HashMap<Long, Boolean> {

        return onCloudFlags
    }

    data class AlbumInfo(
        val uri: Uri?,
        val mimeType: String,
        val albumId: Long,
        val path: String,
        val dateModified: Long,
        val orientation: Int
    )

    /**
     * Groups photos by album and takes the photo with the largest dateAdd as each album's cover;
     * groups are never empty, so index 0 exists, and an album missing from albumNames gets an
     * empty path.
     */
    fun getAlbums(): List<AlbumInfo> {
        val ret: MutableList<AlbumInfo> = ArrayList()

        val albumGroupMap: Map<Long, List<Photo>> =
            getPhotos().groupBy { it.albumId }

        for (singleAlbumPhotos in albumGroupMap) {
            val albumId: Long = singleAlbumPhotos.key
            var path = albumNames[albumId] ?: "";

            var firstItem = singleAlbumPhotos.value.sortedBy { -it.dateAdd }[0]

            ret.add(
                AlbumInfo(
                    uri = firstItem.uri,
                    dateModified = firstItem.dateModified,
                    mimeType = FilePathUtils.getMimeType(firstItem.name),
                    albumId = albumId,
                    path = path,
                    orientation = firstItem.orientation
                )
            )
        }
        /**
         * Albums are ordered by a locale collation key of the path's last segment, so e.g.
         * "DCIM/Camera" sorts under "Camera".
         */
        ret.sortBy {
            buildSortKey(Collator.getInstance(), FilePathUtils.getLastSegment(it.path))
        }

        return ret
    }

    /**
     * For WebDAV drives (type 2), builds a photo-id map of which local photos exist remotely, then
     * stores it for the drive b; for other types the map stays empty.
     */
    private fun refreshFilesOnCloud(b: UploadItem) {

        var bb: HashMap<Long, Boolean> =
            HashMap<Long, Boolean>();
        Timber.tag(tag)
            .d("当前照片数量:%s", app.photos.size)
        Timber.tag(tag)
            .d("当前相册数量:%s", app.albumNames.size)

        // 刷新 相册图片 根据各自相册
        if (b.type == 2 /*WEBDAV*/) {

            for (albumEntry in app.albumNames.entries) {
                try {
                    val albumPath = albumEntry.value
                    // Each path segment is URL-encoded separately so the slashes survive, e.g. a
                    // segment "My Pics" becomes "My%20Pics", and a trailing slash is appended
                    // before listing.
                    val encodedPath = FileUtils.buildPublicPath(albumPath).split('/').joinToString("/") { Uri.encode(it) } + "/"
                    var files = WebDavClient.INSTANCE.listPublicFiles(b.serverUrl, b.username, b.password, encodedPath)
                    Timber.tag("refreshFileOnCloud")
                        .d("相册(" + albumEntry.value + "): 获取文件成功")
                    for (photo in app.photos.filter { it.albumId == albumEntry.key }) {
                        // A photo counts as uploaded only if a remote file has the same name and a
                        // length equal to its size; an album-level match is all that is checked.
                        if (files.any { it.name == photo.name && it.length == photo.size }) {
                            bb[photo.id] = true
                        } else {
                            bb[photo.id] = false
                        }
                    }
                } catch (e: SocketTimeoutException) {
                    ToastUtils.showShort("连接WebDAV超时")
                    return
                } catch (e: ConnectException) {
                    ToastUtils.showShort("WebDAV服务异常")
                    return
                } catch (e: BackupError) {
                    // Only code 10 aborts the refresh; other BackupError codes skip this album,
                    // leaving its photos out of the map, and continue with the next album.
                    if (e.getCode() == 10) {
                        ToastUtils.showShort("WebDAV登陆失败")
                        Timber.tag(tag)
                            .e("webdav登录失败")
                        return
                    }
                } catch (e: UnknownHostException) {
                    ToastUtils.showShort("请检查设备网络和域名WebDAV DNS记录是否正常")
                    return
                } catch (e: Exception) {
                    Timber.tag("refreshFileOnCloud")
                        .e("文件上传,刷新文件失败:" + Log.getStackTraceString(e))
                    return
                }
            }
        }

        // 从本地获取默认
        val defaultUploadItem = NetDiskConfigStore.instance.getConfigs()

        if (defaultUploadItem.items.size > 0) {
            val uploadItem =
                defaultUploadItem.items.firstOrNull { it.isDefault } // default upItem
            if (uploadItem != null) {
                // If b is the default drive, the result replaces the in-memory flags and is
                // persisted; if b is another configured drive, it is only persisted; with no
                // default drive nothing is stored.
                if (uploadItem.uuid == b.uuid) {
                    replaceOnCloudFlags(bb, b.uuid)
                } else {
                    val find =
                        defaultUploadItem.items.firstOrNull { it.uuid == b.uuid }
                    if (find != null) {
                        Thread {
                            NetDiskConfigStore.instance.saveData(find.uuid, FlagMap(bb))
                        }.start()
                    }
                }
            }
        }
    }


    /**
     * Returns the live list; its snapshot iteration lets callers read it while other threads
     * modify it.
     */
    fun getPhotos(): List<Photo> {
        return photos
    }

}
