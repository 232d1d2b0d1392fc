package com.cytano.gallery.activity.setting

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.album.move.AlbumHelper
import app.album.move.IntentLauncher
import app.config.AppConfig
import app.core.AppConstants
import com.google.common.net.InetAddresses
import com.blankj.utilcode.util.ServiceUtils
import app.store.MmkvPreferences
import toast.ToastUtils2
import androidx.webkit.WebViewCompat
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.HttpService
import okhttp3.Credentials
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class FileHelperSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Main-dispatcher scope shared by the switch handler, the shutdown observer and the summary
     * updates.
     */
    val scope = MainScope()

    override fun onResume() {
        super.onResume()
        // The title is set only when the host is SettingsActivity; any other host's toolbar is
        // left as it is.
        if (activity != null && activity is SettingsActivity) {
            //设置toolbar的标题
            val titleString = resources.getString(R.string.file_helper)
            (activity as SettingsActivity).setPageTitle(titleString)
        }
        // Resyncing on every resume keeps the switch in step with a service that may have started
        // or stopped while this screen was hidden.
        val httpFileServerPreference = findPreference<SwitchPreferenceCompat>("start_http_file_server")
        refreshSwitch(httpFileServerPreference!!, scope)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.file_helper_preferences, rootKey)
        // Values read and written by this screen's preferences go to MmkvPreferences instead of
        // the default SharedPreferences.
        preferenceManager.preferenceDataStore = MmkvPreferences()


        val httpFileServerPreference = findPreference<SwitchPreferenceCompat>("start_http_file_server")

        // The observer is bound to the fragment's lifecycle.
        LiveEventBus.get<String>("server_shutdown_event", String::class.java)
            .observe(this, Observer {
                onServerShutdown(httpFileServerPreference, this, it)
            })

        val fileHelperSettingPreference = findPreference<Preference>("file_helper_setting")
        val openViaAppPreference = findPreference<Preference>("open_file_helper_via_app")
        val openViaBrowserPreference = findPreference<Preference>("open_file_helper_via_browser")

        val activity = activity

        openViaAppPreference!!.setOnPreferenceClickListener {
            // With no WebView provider the click returns false and nothing opens.
            val webViewPackageInfo: PackageInfo =
                WebViewCompat.getCurrentWebViewPackage(requireContext()) ?: return@setOnPreferenceClickListener false
            var webViewVersionName = webViewPackageInfo.versionName
            // Only the major version is compared: "120.0.6099.43" splits into four parts, so 120
            // is parsed and checked against AppConstants.minWebViewVersion. A version with no dot
            // skips the check, and so does the package name tested below.
            val webViewVersionNumbers = webViewVersionName.split(".")
            if (webViewVersionNumbers.size > 1) {
                if (webViewPackageInfo.packageName != "com.huawei.webview") {
                    webViewVersionName = webViewVersionNumbers[0]
                    if (webViewVersionName.toLong() < AppConstants.minWebViewVersion) {
                        ToastUtils2.show(
                            "您的WebView版本太低, 不支持在应用内打开"
                        )
                        return@setOnPreferenceClickListener false
                    }
                }
            }
            // This path starts the service itself when needed, while the browser entry only
            // reports that it is not running.
            if (!ServiceUtils.isServiceRunning(HttpService::class.java)) {
                AlbumHelper
                    .startHttpService(MyApplication.app)
                ToastUtils.showShort("已开启文件传输服务")
            }

            val username = AppConfig.fileHelperUsername
            val password = AppConfig.fileHelperPassword
            // A Basic Authorization value is built from the configured file-helper username and
            // password, encoded as UTF-8, and passed to the web activity as a request header.
            val basicAuth = Credentials.basic(username, password, StandardCharsets.UTF_8)
            val headers: MutableMap<String, String> = LinkedHashMap()
            headers[AppConstants.authorizationHeader] = basicAuth

            val context = requireContext()
            // The loopback address is used because the page is shown on the same device that runs
            // the server.
            val url = Uri.parse("http://127.0.0.1:" + AppConfig.fileHelperPort + "/ui")

            IntentLauncher.launchWebActivity(
                context,
                FileHelperActivity::class.java,
                url, headers
            )
            true
        }


        openViaBrowserPreference!!.setOnPreferenceClickListener {
            if (!ServiceUtils.isServiceRunning(HttpService::class.java)) {
                ToastUtils.showShort("文件传输助手服务未启动")
            } else {
                val httpServerUrl = buildServerUrl()
                // An empty result means that no interface address could be formatted into a URL.
                if (httpServerUrl != "") {
                    IntentLauncher.openUrl(activity!!, httpServerUrl)
                } else {
                    ToastUtils.showShort("找不到网络地址")
                }
            }
            true
        }

        // The listener keeps the activity captured during onCreatePreferences and dereferences it
        // with !! when clicked.
        fileHelperSettingPreference!!.setOnPreferenceClickListener(OpenSettingsClickListener(activity))

        //HTTP服务
        refreshSwitch(httpFileServerPreference!!, scope)
        // onSwitchChanged returns true at once, so the preference stores the new value before the
        // coroutine has started or stopped the service.
        httpFileServerPreference.setOnPreferenceChangeListener { preference: Preference, newValue: Any? ->
            onSwitchChanged(
                this,
                httpFileServerPreference,
                preference,
                newValue
            )
        }
    }

    private fun onServerShutdown(
        httpFileServerPreference: SwitchPreferenceCompat?, fragment: FileHelperSettingsFragment,
        message: String
    ) {
        // The preference is null only when the key is missing from the XML, and then there is
        // nothing to refresh.
        if (httpFileServerPreference != null) {
            refreshSwitch(httpFileServerPreference, fragment.scope)
        }
    }

    private fun onSwitchChanged(
        fragment: FileHelperSettingsFragment, httpFileServerPreference: SwitchPreferenceCompat?,
        preference: Preference, newValue: Any?
    ): Boolean {
        // The work is queued on the main dispatcher, so this handler returns before the service
        // state changes.
        fragment.scope.launch(Dispatchers.Main) {
            val checked = newValue as Boolean
            val activity = fragment.requireActivity()
            if (checked) {
                // prepare runs before the start is handed to the IO dispatcher, and the summary is
                // built right away without waiting for that start to finish.
                HttpService.prepare()
                launch(Dispatchers.IO) {
                    AlbumHelper.startHttpService(activity)
                }
                fragment.updateSummary(fragment.scope, httpFileServerPreference) { }
            } else {
                // Turning the switch off only stops the service; the summary text is not changed
                // here.
                AlbumHelper.stopHttpService(activity)
            }
        }
        return true
    }

    /**
     * The checked state mirrors the real running state and overrides any value held in the data
     * store; the summary is rebuilt only while the service runs.
     */
    private fun refreshSwitch(httpFileServerPreference: SwitchPreferenceCompat, scope: CoroutineScope) {
        httpFileServerPreference.setChecked(ServiceUtils.isServiceRunning(HttpService::class.java))
        if (httpFileServerPreference.isChecked) {
            updateSummary(scope, httpFileServerPreference) { }
        }
    }

    /**
     * Enumerating the network interfaces runs on the caller's thread, and only the setSummary call
     * is posted to the main dispatcher.
     */
    private fun updateSummary(
        scope: CoroutineScope,
        httpFileServerPreference: SwitchPreferenceCompat?,
        consumer: (String) -> Unit
    ) {
        val map: Map<String, MutableList<InetAddress>> = getNetworkAddresses()
        // The first line shows user/password, and each map entry adds its URL lines after it.
        val ssb = StringBuilder("账号/密码:${MyApplication.manager.getUser()}/${MyApplication.manager.getPass()}")
        for (entry in map.entries) {
            ssb.append("\n")


            // Only the first address of each interface is shown; getNetworkAddresses never stores
            // an empty list, so index 0 exists.
            val address = entry.value[0]
            var addressType = ""
            if (entry.key == "local") {
                addressType = "本地 "
            } else {
                addressType = "wifi "
            }
            if (address is Inet4Address) {
                ssb.append("${addressType}http://${address.hostAddress}:${MyApplication.manager.getPort()}/ui \ndav http://${address.hostAddress}:${MyApplication.manager.getPort()}/dav")
            } else {
                ssb.append("${addressType}http://[${address.hostAddress}]:${MyApplication.manager.getPort()}/ui \ndav http://${address.hostAddress}:${MyApplication.manager.getPort()}/dav")
            }
        }
        scope.launch(Dispatchers.Main) {
            httpFileServerPreference?.setSummary(ssb.toString())
        }
    }

    /**
     * 获取网络地址, 只保留wlan的, 都没有时为local
     * @return Map[name->List[InetAddress]], name maybe wlan0->..., local->...
     */
    fun getNetworkAddresses(): Map<String, MutableList<InetAddress>> {
        // Entries are removed through an iterator further down, which ConcurrentHashMap allows
        // while iterating.
        val map = ConcurrentHashMap<String, MutableList<InetAddress>>()
        try {
            // An exception while enumerating is printed, and the method goes on with whatever was
            // collected, ending at the local fallback if nothing was.
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                val interfaceName = intf.displayName
                val ips: MutableList<InetAddress> = ArrayList<InetAddress>()
                //一个接口可能有多个ip
                while (enumIpAddr.hasMoreElements()) {
                    val addr = enumIpAddr.nextElement()
                    // Addresses whose text Guava's InetAddresses does not accept as an IP literal
                    // are skipped.
                    if (!InetAddresses.isInetAddress(addr.hostAddress)) {
                        continue
                    }
                    val isLoopBack = addr.isLoopbackAddress
                    val isMulticast = addr.isMulticastAddress
                    val isLinkLocal = addr.isLinkLocalAddress
                    val isAnyLocal = addr.isAnyLocalAddress
                    // Only addresses that other hosts can reach are kept; loopback, multicast,
                    // link-local (169.254.x.x, fe80::) and wildcard addresses are dropped.
                    if (!isLoopBack && !isMulticast && !isLinkLocal && !isAnyLocal) {
                        if (addr is Inet4Address) {
                            ips.add(addr)
                        } else if (addr is Inet6Address) {
                            // IPv6 addresses on wlan interfaces are dropped, so a wlan entry holds
                            // IPv4 only; IPv6 is kept on other interfaces, but those entries are
                            // removed below.
                            if (!interfaceName.contains("wlan")) {
                                ips.add(addr)
                            }
                        }
                    }
                }
                // Interfaces with no kept address never enter the map, so every stored list has at
                // least one element.
                if (ips.isNotEmpty()) {
                    map[interfaceName] = ips
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        //remove wlan1, we only need wlan0
        var wlan0 = false
        var wlan1 = false
        for (entry in map.entries) {
            if (entry.key.contains("wlan0")) {
                wlan0 = true
            }
            if (entry.key.contains("wlan1")) {
                wlan1 = true
            }
        }
        // remove drops only the exact key "wlan1", while the flags above match by contains.
        if (wlan0 && wlan1) {
            map.remove("wlan1")
        }
        // After this pass only keys that contain "wlan" and not "tun" remain, so {wlan0, rmnet0,
        // tun0} becomes {wlan0}.
        val iterator = map.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()

            if (entry.key.contains("tun")) {
                iterator.remove()
                continue
            }

            if (!entry.key.contains("wlan")) {
                iterator.remove()
            }
        }

        if (map.size == 0) {
            map["local"] = mutableListOf(InetAddress.getByName("127.0.0.1"))
        }

        return map
    }

    /**
     * "http://[" + IP + "]:" + port  ipv6
     */
    private fun formatUrl(addr: InetAddress, urlFormat: String): String {
        var httpServerUrl: String
        if (addr is Inet6Address) {
            httpServerUrl = String.format(urlFormat, "[" + addr.hostAddress + "]")
        } else {
            httpServerUrl = String.format(urlFormat, addr.hostAddress)
        }
        return httpServerUrl
    }

    /**
     * 生成浏览器打开的地址, 优先使用wlan0
     */
    private fun buildServerUrl(): String {
        val ipList = getNetworkAddresses()
        var httpServerUrl = ""
        // The port from AppConfig.fileHelperPort is fixed into the format here, which leaves %s
        // for the host.
        val urlFormat = "http://%s:" + AppConfig.fileHelperPort + "/ui"

        //wlan ip
        var wLanAddr: MutableList<InetAddress>? = null
        // wlan0 takes priority when present, and its first address is used.
        if (ipList.get("wlan0") != null) {
            wLanAddr = ipList.get("wlan0")

            httpServerUrl = formatUrl(wLanAddr!!.get(0), urlFormat)
        }

        if (httpServerUrl == "") {
            //local ip
            val localAddr = ipList.get("local")
            if (localAddr != null && localAddr.size > 0) {
                for (entry in ipList.entries) {
                    httpServerUrl = String.format(urlFormat, entry.value[0].hostAddress)
                }
            } else {
                for (entry in ipList.entries) {
                    val even = entry.value[0]
                    httpServerUrl = formatUrl(even, urlFormat)
                }
            }
        }
        return httpServerUrl
    }

    /**
     * Opens FileHelperSettingsActivity from the activity it was given; a click while that activity
     * is null throws at the !!.
     */
    private class OpenSettingsClickListener(
        private val activity: FragmentActivity?
    ) :
        Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(p0: Preference): Boolean {
            val intent = Intent(
                activity,
                FileHelperSettingsActivity::class.java
            )
            activity!!.startActivity(intent)
            return true
        }

    }
}
