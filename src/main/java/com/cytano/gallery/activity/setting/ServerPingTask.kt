/*
 * Makes one GET to the ping path of a server on loopback at the configured port; on a successful
 * status it loads the page into the web view and sets the shared ready flag. Connect, write and
 * read timeouts of 1000 ms and no proxy keep a probe short. A failed call or a non-success status
 * waits 200 ms and returns with ready untouched, so the caller has to call again to retry.
 */
package com.cytano.gallery.activity.setting

import android.os.Bundle
import app.config.AppConfig
import app.core.AppConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

internal class ServerPingTask(
    private val activity: FileHelperActivity,
    private val ready: Ref.BooleanRef,
    private val bundle: Bundle?,
    private val url: Ref.ObjectRef<String>
) {
    suspend fun run() {
        val client = OkHttpClient.Builder()
            .connectTimeout(1000L, TimeUnit.MILLISECONDS)
            .writeTimeout(1000L, TimeUnit.MILLISECONDS)
            .readTimeout(1000L, TimeUnit.MILLISECONDS)
            .proxy(Proxy.NO_PROXY)
            .build()
        val request = Request.Builder()
            .url("http://127.0.0.1:" + AppConfig.fileHelperPort + "/ping")
            .get()
            .build()
        try {
            val response = client.newCall(request).execute()
            response.close()
            if (!response.isSuccessful) {
                // 服务器未完成初始化，等待后重试
                delay(200)
                return
            }
            // 服务器已完成初始化，加载网页
            val intent = this.activity.intent
            // An absent authorization extra becomes empty, and then no header is added.
            val authorization = intent.getStringExtra(AppConstants.authorizationHeader) ?: ""
            val headers: MutableMap<String, String> = linkedMapOf()
            if (authorization != "") {
                headers[AppConstants.authorizationHeader] = authorization
            }
            withContext(Dispatchers.Main) {
                LoadUrlTask(
                    bundle = bundle,
                    activity = activity,
                    url = url,
                    headers = headers
                ).run()
            }
            // Set only after LoadUrlTask has run on the main dispatcher, where the web view has to
            // be touched.
            this.ready.element = true
        } catch (e: Exception) {
            // 服务器未完成初始化，等待后重试
            delay(200)
        }
    }
}
