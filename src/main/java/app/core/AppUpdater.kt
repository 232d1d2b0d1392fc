/*
 * Checks a remote endpoint for a newer build, offers it in a dialog, downloads the APK and hands
 * it to the system installer. scheduleUpdateCheck runs on a Timer thread: it fetches JSON through
 * fetchText, parses it with Moshi into AppInfo_Dis, stores versionName, updateInfo and downloadUrl
 * on the instance, and posts message 3 to uiHandler when the server versionCode is higher. The
 * dialog's positive button starts a background thread running downloadApk, which writes to the
 * shared apkFile and reports progress, completion or failure to uiHandler by message number.
 * Completion leads to installApk, so the check must fill the instance fields before the dialog and
 * download read them.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.album.move.DebugFlags
import app.config.AppConfig
import com.cytano.gallery.pojo.appinfo.AppInfo_Dis
import com.cytano.gallery.preview.R
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.squareup.moshi.Moshi
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Timer
import java.util.TimerTask
import timber.log.Timber
import toast.ToastUtils2

class AppUpdater(private val context:Context) {



	companion object {
		private val autoUpdateTag = "AutoUpdate"
		/**
		 * Held in the companion, so every AppUpdater instance shares it, and each constructor
		 * overwrites it with a path under that context's external Downloads directory.
		 */
		private var apkFile: File? = null //发现新版本时下载下来的apk
		private val previewUrl = "https://app.example/v1/app/preview"

		/**
		 * Performs a blocking GET with the given headers and must run off the main thread. It
		 * returns the whole body, or null when the status is not 200 or any exception is thrown,
		 * because result is set only after the read loop finishes. The reader, stream and
		 * connection are closed in finally on both paths.
		 */
		fun fetchText(urlString: String?, header: Map<String, String>): String? {
			var inputStream: InputStream? = null
			var sbr: BufferedReader? = null
			var result: String? = null
			var connection: HttpURLConnection? = null

			try {
				val url = URL(urlString)
				connection = url.openConnection() as HttpURLConnection

				val headerKeys = header.keys
				for (key in headerKeys) {
					connection.setRequestProperty(key, header[key])
				}
				connection.setRequestMethod("GET")
				// Connecting may take up to 5 s and each read may wait up to 20 s before throwing,
				// which the catch turns into a null result.
				connection.setConnectTimeout(5000)
				connection.setReadTimeout(20000)

				connection.connect()
				val code = connection.getResponseCode()
				if (code == HttpURLConnection.HTTP_OK) {
					inputStream = connection.getInputStream()
					sbr = BufferedReader(
						InputStreamReader(
							inputStream,
							"UTF-8"
						)
					)
					val str = StringBuffer()

					while (true) {
						// readLine strips line terminators, so each line gets "\r\n" appended. For
						// example, a body "a\nb" comes back as "a\r\nb\r\n".
						val line = sbr.readLine() ?: break
						str.append(line)
						str.append("\r\n")
					}
					result = str.toString()
				}
			} catch (e: Exception) {
				Timber.tag(autoUpdateTag).e("执行get请求" + urlString + ":" + Log.getStackTraceString(e))
			} finally {
				try {
					sbr?.close()
				} catch (e: IOException) {
					e.printStackTrace()
				}

				try {
					inputStream?.close()
				} catch (e: IOException) {
					e.printStackTrace()
				}

				connection?.disconnect()
			}
			return result
		}

	}

	private var downloadThread: Thread? = null
	private var progress: Int = 0
	/**
	 * Checked before each buffer read, and a true value ends the copy loop early.
	 */
	private var cancelled: Boolean = false
	/**
	 * Assigned by showUpdateDialog together with progressDesc, and read with !! by message 1, so
	 * the dialog must exist before a download reports progress.
	 */
	var progressBar: ProgressBar? = null
	var progressDesc: TextView? = null
	private var downloadUrl = "https://www.pgyer.com/apiv2/app/install?_api_key=YOUR_API_KEY&appKey=YOUR_APP_KEY"
	/**
	 * Set once the dialog is shown. Messages 2, 4 and 5 dismiss it and clear it back to null.
	 */
	var updateDialog: MaterialDialog? = null
	var loadingView: LinearLayout? = null
	var updateInfo: String = ""
	private val updaterTag = "AutoUpdater"
	private var versionName = ""

	init {
		System.setProperty("sun.net.http.allowRestrictedHeaders", "true")
		// Fixed target path for downloads: scheduleUpdateCheck deletes the file there and
		// installApk reads it.
		apkFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "慢图浏览.apk")
	}



	/**
	 * The no-argument Handler binds to the looper of the thread that builds this AppUpdater.
	 * Background threads send it codes so that views are touched there: 1 progress, 2 download
	 * finished, 3 newer version found, 4 download failed, 5 timed out.
	 */
	private val uiHandler: Handler = object : Handler() {
		override fun handleMessage(msg: Message) {
			when (msg.what) {
				1 -> { //更新下载进度
					progressDesc!!.text = "$progress%"
					progressBar!!.progress = progress
				}
				2 -> { //下载完成
					updateDialog!!.dismiss()
					updateDialog = null
					Toast.makeText(context, "下载完毕", Toast.LENGTH_SHORT).show()
					// Runs after the dialog is dismissed and installs the file that downloadApk
					// has just closed.
					installApk()
				}
				3 ->  //提示升级
					showUpdateDialog()
				4 -> { //下载失败
					updateDialog!!.dismiss()
					updateDialog = null
					ToastUtils2.showRes(R.string.download_error)
				}
				5 -> {
					updateDialog!!.dismiss()
					updateDialog = null
				}
			}
		}
	}


	private val downloadTask = Runnable {
		downloadApk()
	}

	private fun downloadApk() {
		var url: URL? = null
		try {
			url = URL(downloadUrl)
		} catch (e: MalformedURLException) {
			e.printStackTrace()
		}

		try {
			// If the URL was malformed, url is null, and the resulting exception reaches the
			// general catch below, which sends message 4.
			var conn: HttpURLConnection = url!!.openConnection() as HttpURLConnection
			conn.setRequestProperty("x-request-with-client", "relaxpic")
			conn.setConnectTimeout(3 * 1000)
			conn.readTimeout = 3 * 1000
			conn.connect()
			if (conn.responseCode != HttpURLConnection.HTTP_OK) {
				Timber.tag("autoUpdate").d("download app error response code is not 200")
				uiHandler.sendEmptyMessage(4)
				return
			}

			// Used as the divisor for progress, so the percentage relies on the server sending a
			// content length.
			var length = conn.contentLength
			var `is` = conn.inputStream
			var fos: FileOutputStream? = null
			try {
			fos = FileOutputStream(apkFile!!)

			var buffer = ByteArray(1024)
			var ch: Int? = null
			var total = 0;
			// Starting at 1 moves the bar off zero before the first read completes.
			progress = 1;
			uiHandler.sendEmptyMessage(1)

			while (!cancelled) {
				ch = `is`.read(buffer)
				total += ch
				// Progress is a percentage of bytes read. For example, with length 2048, after one
				// full 1024-byte read the total is 1024 and progress is 50.
				progress = (total.toFloat() / length.toFloat() * 100).toInt()
				// 更新进度
				uiHandler.sendEmptyMessage(1)
				// A read returning -1 at end of stream, or 0, stops the loop before anything is
				// written.
				if (ch <= 0) {
					break
				}
				fos.write(buffer, 0, ch)
			}

			} finally {
				// Runs on both normal and failing paths, so the file handle and connection are
				// released before message 2 or the catch blocks run.
				fos?.close()
				`is`.close()
				conn.disconnect()
			}
			//取消下载对话框显示
			uiHandler.sendEmptyMessage(2)
		} catch (e: SocketTimeoutException) {
			// A timeout only dismisses the dialog, and the toast gives the reason instead of the
			// generic error from message 4.
			uiHandler.sendEmptyMessage(5)
			ToastUtils2.showRes(R.string.download_timeout)
		} catch (e: Exception) {
			Timber.tag("autoUpdate").d("download app error" + Log.getStackTraceString(e))
			uiHandler.sendEmptyMessage(4)

		}
	}

	fun startDownload() {
		// Each call creates and starts a fresh thread, replacing the previous reference.
		downloadThread = Thread(downloadTask)
		downloadThread!!.start()
	}


	fun checkForUpdates() {
		// Debuggable builds never check automatically.
		if(DebugFlags.isDebuggable()){
			return
		}
		if (AppConfig.isAutoUpdate()) {
			// The automatic path passes false, so it waits 1000 ms and stays silent when no update
			// exists.
			scheduleUpdateCheck(false)
		}
	}

	/**
	 * Runs the check once on a new Timer thread: immediately when autoUpdate is true, otherwise
	 * after 1000 ms. With autoUpdate true, an up-to-date result also shows the no-update toast.
	 * The finally block cancels the timer so its thread ends after the single run.
	 */
	fun scheduleUpdateCheck(autoUpdate: Boolean) {
		val timer = Timer()
		val task = object : TimerTask() {
			override fun run() {
				try {
					var versionCode: Int
					try {
						// A missing package info ends the task silently.
						versionCode = context.packageManager.getPackageInfo(context.getPackageName(), 0).versionCode
					} catch (e: PackageManager.NameNotFoundException) {
						return
					}
					var url = previewUrl
					val headers = buildMap {
						put("Authorization", "Basic YOUR_CREDENTIALS")
					}
					var body = fetchText(url, headers)

					//隐藏检查升级dialog
					loadingView?.post {
						loadingView!!.setVisibility(View.GONE)
					}
					if (body != null) {
						val adapter = Moshi.Builder().build().adapter(AppInfo_Dis::class.java)
						var appInfo: AppInfo_Dis? = adapter.fromJson(body)
						// Stays 0 when parsing yields null, so the installed versionCode is never
						// smaller and no update is offered.
						var nowCode = 0
						if (appInfo != null) {
							nowCode = appInfo.versionCode
							versionName = appInfo.versionName
							updateInfo = appInfo.changeLog
							downloadUrl = appInfo.downloadLink
						}

						// For example, with installed code 12 and server code 13, the old file is
						// deleted and message 3 opens the dialog on the handler's thread.
						if (versionCode < nowCode) {
							if (apkFile != null && apkFile!!.exists()) {
								apkFile!!.delete()
							}
							uiHandler.sendEmptyMessage(3)
						} else {
							if(autoUpdate)
								ToastUtils2.showRes(R.string.no_updated)

						}
					} else {
						//隐藏检查升级dialog
						loadingView?.post {
							loadingView?.setVisibility(View.GONE)
						}

						Timber.tag("autoload").e("检查升级失败")
						ToastUtils2.showRes(R.string.check_update_faild)
					}
				} catch (e: Exception) {

					//隐藏检查升级dialog
					loadingView?.post {
						loadingView?.setVisibility(View.GONE)
					}
					Timber.tag("autoload").e(e,"检查升级失败" + Log.getStackTraceString(e))
					ToastUtils2.showRes(R.string.check_update_faild)
				} finally {
					timer.cancel()
				}
			}
		}
		if(autoUpdate) {
			timer.schedule(task, 0)
		}else{
			timer.schedule(task, 1000)
		}
	}

	/**
	 * Reached through message 3, so it runs on the handler's thread. It fills progressBar,
	 * progressDesc and updateDialog, which the later handler messages depend on.
	 */
	fun showUpdateDialog() {
		try {
			val uploadDialog = MaterialDialog(context, ModalDialog)
			var titleString = context.getString(R.string.find_latest_version)
			if(versionName.length > 0){
				titleString += ": $versionName"
			}

			uploadDialog.title(null, titleString)
			// Keeps the dialog open after the positive click so that the progress views stay
			// visible during the download.
			uploadDialog.noAutoDismiss()

			uploadDialog.customView(R.layout.app_upgrade_download_dialog, null,
				false, false, false, false)

			progressBar = uploadDialog.findViewById<ProgressBar>(R.id.progress)
			progressDesc = uploadDialog.findViewById<TextView>(R.id.progress_desc)
			val textContent = uploadDialog.findViewById<TextView>(R.id.text_content)
			// The changelog is split on '|', blank pieces are skipped and the rest are numbered.
			// For example, "Fix crash||New UI" becomes "1: Fix crash\n2: New UI".
			val info = updateInfo.split("|")
			var infoText = ""
			var orderNo = 1
			for(item in info){
				if(item.isBlank())
					continue
				infoText += "$orderNo: $item\n"
				orderNo++
			}
			textContent.text = infoText.removeSuffix("\n")
			textContent.setMovementMethod(ScrollingMovementMethod.getInstance())

			uploadDialog.positiveButton(R.string.update_now, null) {

				// Both buttons are hidden and the dialog becomes non-cancelable, so only uiHandler
				// messages 2, 4 or 5 close it once the download starts.
				uploadDialog.getActionButton(WhichButton.POSITIVE).setVisibility(View.GONE)
				uploadDialog.getActionButton(WhichButton.NEGATIVE).setVisibility(View.GONE)

				uploadDialog.findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
				uploadDialog.findViewById<TextView>(R.id.progress_desc).visibility = View.VISIBLE
				startDownload()
				uploadDialog.cancelable(false)
			}

			uploadDialog.negativeButton(R.string.cancel, null) {
				uploadDialog.dismiss()
			}
			uploadDialog.show()
			// Assigned after show, and the handler later dismisses this reference.
			updateDialog = uploadDialog
		} catch (e: Exception) {
			Timber.tag(updaterTag).e(e,"显示升级dialog失败")
		}
	}

	/**
	 * Does nothing if the file is missing. Otherwise it shares the file through a FileProvider
	 * content URI, whose authority must match a provider declared for this package.
	 * FLAG_GRANT_READ_URI_PERMISSION lets the installer read that URI, and any failure appears as
	 * a toast with the exception message.
	 */
	fun installApk() {
		try {
			if (!apkFile!!.exists()) {
				return
			}

			// 通过Intent安装APK文件
			val i = Intent(Intent.ACTION_INSTALL_PACKAGE)
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			val authority =
				context.getApplicationContext().getPackageName()+ ".fileprovider"
			val contentUri = FileProvider.getUriForFile(context, authority, apkFile!!)

			i.setDataAndType(contentUri, "application/vnd.android.package-archive")
			context.startActivity(i)
		} catch (e: Exception) {
			Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
		}
	}

	fun hideLoading() {
		// Uses post so that it can be called from the Timer thread.
		loadingView?.post { loadingView!!.setVisibility(View.GONE) }
	}

	/**
	 * Looks up the loading view once from the activity and caches it. Any non-null title shows the
	 * fixed R.string.scaning text rather than the title itself, while null hides the tip.
	 */
	fun showLoading(activity: AppCompatActivity, title: String?) {
		if (this.loadingView == null) {
			this.loadingView = activity.findViewById<LinearLayout>(R.id.dialog_loading_view)
		}
		this.loadingView!!.post {
			this.loadingView!!.setVisibility(View.VISIBLE)
			val tip = loadingView!!.findViewById<TextView>(R.id.tipTextView)
			if (title != null) {
				tip.setText(R.string.scaning)
				tip.visibility = View.VISIBLE
			} else {
				tip.visibility = View.GONE
			}
		}
	}

}
