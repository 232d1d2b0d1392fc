/*
 * Lets the user edit the username, password and port of the HTTP file service, then stores them in
 * AppConfig and returns a result to the calling screen. InputValidationWatcher enables the save
 * button only while all three fields hold acceptable values. On save, the click handler rejects
 * blank fields and then launches a coroutine. The coroutine probes the port on the IO dispatcher,
 * writes the settings and applies the preferences. It restarts HttpService when the port changed
 * and then leaves through onBackPressed, which reports the changed flag.
 */
package com.cytano.gallery.activity.setting

import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import app.album.move.AlbumHelper
import app.config.AppConfig
import app.toolbar.BaseToolbarActivity
import app.ui.binding.FileHelperSettingsLayoutBinding
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.cytano.gallery.service.HttpService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import com.blankj.utilcode.util.CloseUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.blankj.utilcode.util.ServiceUtils.isServiceRunning
import toast.ToastUtils2
import java.io.IOException
import java.net.ServerSocket

/**
 * 文件助手设置界面
 * 用于配置HTTP文件服务器的运行参数
 */
class FileHelperSettingsActivity : BaseToolbarActivity<FileHelperSettingsLayoutBinding>(), CoroutineScope {
    // 协程作用域，用于管理协程生命周期
    private val scope = MainScope()
    /**
     * Delegates to the MainScope, so launch runs on the main thread, and the cancel() in onDestroy
     * stops any save still in progress.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    // 标记设置是否发生变化
    private var changed: Boolean = false

    // 设置工具栏标题为"文件助手服务设置"
    override fun setToolbarTitle(title: String) {
        // The title argument is ignored; the toolbar always shows the file helper service setting
        // string.
        toolbar.title = resources.getString(R.string.file_helper_service_setting)
    }

    // 创建并返回数据绑定对象
    override fun createBinding(): FileHelperSettingsLayoutBinding {
        return FileHelperSettingsLayoutBinding.inflate(layoutInflater)
    }

    // 初始化界面配置和事件监听
    override fun setupContent() {
        // 隐藏自启动开关
        binding.allowSelfStartSwitch.visibility = View.GONE
        // 初始化设置值
        binding.usernameEdit.setText(AppConfig.fileHelperUsername)
        binding.passwordEdit.setText(AppConfig.fileHelperPassword)
        // The port is stored as a Long, while the port probe takes an Int.
        binding.filePortEdit.setText(java.lang.Long.toString(AppConfig.fileHelperPort))
        // 添加输入验证监听器
        val textWatcher = InputValidationWatcher(binding)
        // One watcher instance is shared by all three fields, so editing any field re-validates
        // all of them.
        binding.usernameEdit.addTextChangedListener(textWatcher)
        binding.passwordEdit.addTextChangedListener(textWatcher)
        binding.filePortEdit.addTextChangedListener(textWatcher)

        binding.saveButton.setOnClickListener { v: View? ->
            // 检查输入是否有效
            if (binding.filePortEdit.text != null && binding.filePortEdit.text!!.isBlank()) {
                ToastUtils2.show(resources.getString(R.string.input_server_addr))
                return@setOnClickListener
            }
            if (binding.usernameEdit.text != null && binding.usernameEdit.text!!.isBlank()) {
                ToastUtils2.show(resources.getString(R.string.input_username))
                return@setOnClickListener
            }
            if (binding.passwordEdit.text != null && binding.passwordEdit.text!!.isBlank()) {
                ToastUtils2.show(resources.getString(R.string.input_password))
                return@setOnClickListener
            }
            launch {
                // 检查端口是否已被占用
                val isPortInUsed = isPortInUse(binding.filePortEdit.text.toString().toInt())
                // A busy port is still accepted when it equals the running manager's port. For
                // example, if the service already listens on 8080 and 8080 is kept, binding fails
                // but the save goes ahead.
                if (isPortInUsed && MyApplication.manager.port != binding.filePortEdit.text.toString().toLong()) {
                    ToastUtils2.show("端口已经被占用，请更换端口")
                    return@launch
                }
                // 检查端口是否发生变化
                val s = binding.filePortEdit.text.toString().toLong()
                // Computed before the new port is written, so it compares against the port the
                // service is currently using.
                val portChanged: Boolean = s != MyApplication.manager.port
                // 更新并保存设置
                AppConfig.setFileHelperUsername(binding.usernameEdit.text.toString())
                AppConfig.setFileHelperPassword(binding.passwordEdit.text.toString())
                AppConfig.setFileHelperPort(binding.filePortEdit.text.toString().toLong())
                // Called after all three setters so the application picks up the new values
                // together.
                MyApplication.applyPreferences()
                changed = true
                // 如果服务正在运行且端口发生变化，重启服务
                if (isServiceRunning(HttpService::class.java) && portChanged) {
                    AlbumHelper.startHttpService(MyApplication.app)
                }
                // Reuses the back path so the result intent carries changed = true.
                this@FileHelperSettingsActivity.onBackPressed()
            }
        }
    }

    // 处理返回按钮按下事件
    override fun onBackPressed() {
        intent.putExtra("changed", changed)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    // 创建选项菜单
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    // 销毁时取消协程
    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    /**
     * 检查端口是否已被占用
     * @param port 要检查的端口号
     * @return true表示端口已被占用，false表示端口可用
     */
    suspend fun isPortInUse(port: Int): Boolean = withContext(Dispatchers.IO) {
        // Binds a ServerSocket to the port and closes it at once. Any IOException, not only
        // "address in use", is reported as in use. For example, a free port 8080 opens and closes
        // and returns false.
        try {
            // 尝试在指定端口创建ServerSocket
            CloseUtils.closeIO(ServerSocket(port))
            // 如果没有抛出异常，则端口未被占用
            return@withContext false
        } catch (e: IOException) {
            // 捕获到异常，说明端口已被占用
            return@withContext true
        }
    }

    /**
     * 输入验证监视器，验证用户输入的有效性
     */
    class InputValidationWatcher(private val binding: FileHelperSettingsLayoutBinding) : TextWatcher {
        // 文本改变后验证输入字段
        override fun afterTextChanged(editable: Editable) {
            // 验证用户名是否为空
            if (binding.usernameEdit.text.toString().length == 0) {
                binding.saveButton.isEnabled = false
                binding.nameLayout.error = "最少1个字符"
                return
            }
            // An empty string clears the error shown under the field.
            binding.nameLayout.error = ""
            // 验证密码是否为空
            if (binding.passwordEdit.text.toString().length == 0) {
                binding.saveButton.isEnabled = false
                binding.passwordInputLayout.error = "最少1个字符"
                return
            }
            binding.passwordInputLayout.error = ""
            // 验证端口是否为空
            if (binding.filePortEdit.text.toString().length == 0) {
                binding.saveButton.isEnabled = false
                binding.filePortLayout.error = "端口在1024~65535之间"
                return
            }
            // 验证端口范围是否合法，无法解析为整数时同样视为不合法
            val port = binding.filePortEdit.text.toString().toIntOrNull()
            if (port == null || port < 1024 || port > 65535) {
                binding.filePortLayout.error = "端口在1024~65535之间"
                binding.saveButton.isEnabled = false
                return
            }
            binding.filePortLayout.error = ""
            // Reached only when all three fields pass.
            binding.saveButton.isEnabled = true
        }

        // 文本改变前的回调，这里不需要实现
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }

        // 文本改变时的回调，这里不需要实现
        override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
        }
    }
}
