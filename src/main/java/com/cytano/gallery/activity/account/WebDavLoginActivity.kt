/*
 * Adds or edits one WebDAV account. Three text fields drive live validation that enables the save
 * button, and an account uuid extra switches the screen into edit mode. Edit mode pre-fills the
 * form from NetDiskConfigStore and immediately probes the login. Saving checks for a duplicate,
 * logs in behind a loading dialog, then updates or creates an UploadItem and writes the whole
 * config back. Deleting also writes the config back, and both paths finish through onBackPressed,
 * which returns the changed flag to the caller.
 */
package com.cytano.gallery.activity.account

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import cloud.UploadItem
import app.album.move.AlbumHelper
import app.album.move.DismissOnDestroy
import app.album.move.fetchWithNetworkCheck
import app.core.AppConstants
import app.netdisk.NetDiskConfigStore
import app.toolbar.BaseToolbarActivity
import app.ui.binding.WebdavLoginLayoutBinding
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import download.AccountKeys
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import toast.ToastUtils2
import java.util.UUID
import dialogs.LoadingDialog

class WebDavLoginActivity : BaseToolbarActivity<WebdavLoginLayoutBinding>(), CoroutineScope {
    /**
     * Coroutines run on the main dispatcher; onDestroy cancels this scope, so a login still in
     * flight is abandoned when the screen closes.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    class FormTextWatcher(private val mbinding: WebdavLoginLayoutBinding) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // 地址
            if (mbinding.webdavAddrEdit.text.toString().isEmpty() || (!mbinding.webdavAddrEdit.text.toString().startsWith("https://") && !mbinding.webdavAddrEdit.text.toString().startsWith("http://"))) {
                mbinding.webdavAddrLayout.error = "地址必须以https://或者http://开头"
                mbinding.saveButton.isEnabled = false
                return
            } else mbinding.webdavAddrLayout.error = ""
            // 用户名
            if (mbinding.usernameInput.text.toString().isEmpty()) {
                mbinding.saveButton.isEnabled = false
                mbinding.nameInputLayout.error = "最少1个字符"
                return
            } else mbinding.nameInputLayout.error = ""
            // 密码
            if (mbinding.password.text.toString().isEmpty()) {
                mbinding.saveButton.isEnabled = false
                mbinding.passwordInputLayout.error = "最少1个字符"
                return
            } else mbinding.passwordInputLayout.error = ""

            mbinding.saveButton.isEnabled = true
        }
    }

    /**
     * Set to true only after a successful save or a delete; onBackPressed passes it back as the
     * "changed" extra.
     */
    var changed = false
    /**
     * Holds the uuid of the account being edited, not a display name; null means a new account is
     * being added.
     */
    var accountName: String? = null

    override fun createBinding(): WebdavLoginLayoutBinding = WebdavLoginLayoutBinding.inflate(layoutInflater)

    override fun setupContent() {
        val formTextWatcher = FormTextWatcher(binding)
        binding.webdavAddrEdit.addTextChangedListener(formTextWatcher)
        binding.usernameInput.addTextChangedListener(formTextWatcher)
        binding.password.addTextChangedListener(formTextWatcher)

        // The checkbox stays hidden, but its checked state is still filled from the stored
        // depthInfinity value and read on save.
        binding.depthInfinitySupport.visibility = View.GONE

        toolbar.setOnMenuItemClickListener { onHelpMenuClicked(it) }

        // With no uuid extra the form starts empty and the screen creates a new account.
        intent.getStringExtra(AccountKeys.accountUuidKey)?.let {
            accountName = it
            NetDiskConfigStore.instance.getConfigs().items
                .firstOrNull { itemWebDav -> itemWebDav.uuid == it }
                ?.apply {
                    binding.webdavAddrEdit.setText(serverUrl)
                    binding.usernameInput.setText(username)
                    binding.password.setText(password)
                    // The delete button appears only when the uuid matches a stored entry; the
                    // listener setup below depends on this running first.
                    binding.deleteButton.visibility = View.VISIBLE
                    binding.depthInfinitySupport.isChecked = depthInfinity
                }
            // Probes the stored credentials as soon as the form opens. A failure only shows the
            // returned message; nothing is saved or changed.
            launch {
                val server = trimmedServerUrl
                val username = binding.usernameInput.text.toString()
                val password = binding.password.text.toString()
                val deep = binding.depthInfinitySupport.isChecked
                val result = fetchWithNetworkCheck(server, username, password, 500L, allowInsecure = deep)
                if (result.second.not()) {
                    ToastUtils2.show(result.third)
                }
            }
        }

        //  删除
        if (binding.deleteButton.visibility == View.VISIBLE) {
            binding.deleteButton.setOnClickListener {
                onDeleteClicked(it)
            }
        }

        //  保存并登录
        binding.saveButton.setOnClickListener {
            onSaveClicked(it)
        }
    }

    private val trimmedServerUrl: String
        get() {
            val server = binding.webdavAddrEdit.text.toString()
            return if (server.last() == '/') {
                server.substring(0, server.length - 1)
            } else {
                server
            }
        }

    /**
     * Ignores the passed title and always shows the WebDAV login string.
     */
    override fun setToolbarTitle(title: String?) {
        toolbar.title = resources.getString(R.string.login_webdav)
    }

    /**
     * Also serves as the exit path after save and delete. It writes the flag into the launching
     * intent and always returns RESULT_OK.
     */
    override fun onBackPressed() {
        intent.putExtra("changed", changed)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.webdav_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    /**
     * Opens the guide URL, using a chooser when some activity can handle it. Otherwise it tries a
     * direct start and silently ignores ActivityNotFoundException. Every menu item is reported as
     * handled.
     */
    private fun onHelpMenuClicked(item: MenuItem): Boolean {
        if (item.itemId == R.id.webdav_help) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.webdavGuideUrl))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pm = this.packageManager
            val residList = pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
            if (residList.size > 0) {
                startActivity(Intent.createChooser(intent, this@WebDavLoginActivity.title))
            } else {
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        }
        return true
    }

    private fun onDeleteClicked(view: View) {
        AlbumHelper.showConfirmDialog(
            this,
            getString(R.string.confirm_delte), {
                val configs = NetDiskConfigStore.instance.getConfigs()
                // Captured before removal so we still know whether the deleted entry was the
                // default account.
                var defaultAccount = configs.items.firstOrNull { itemWebDav ->
                    (itemWebDav.uuid == accountName && itemWebDav.isDefault)
                }
                configs.items.removeAll { itemWebDav -> itemWebDav.uuid == accountName }
                // Removes both the list entry and any data the store keeps under this uuid, then
                // persists the reduced list.
                NetDiskConfigStore.instance.removeData(accountName!!)
                if (defaultAccount != null) {
                    // Cloud flags are cleared only when the deleted account was the default.
                    MyApplication.app.onCloudFlags.clear()
                }
                NetDiskConfigStore.instance.saveConfigs(configs)
                changed = true
                onBackPressed()
            }, {}
        )
    }

    private fun onSaveClicked(view: View) {
        // isBlank also rejects whitespace-only input, which the watcher's isEmpty check lets
        // through.
        if (binding.webdavAddrEdit.text?.isBlank() == true) {
            ToastUtils2.show(resources.getString(R.string.input_server_addr))
            return
        }
        if (binding.usernameInput.text?.isBlank() == true) {
            ToastUtils2.show(resources.getString(R.string.input_username))
            return
        }
        if (binding.password.text?.isBlank() == true) {
            ToastUtils2.show(resources.getString(R.string.input_password))
            return
        }
        // 新增时，判断数据库是否已经保存一样的数据
        val configs = NetDiskConfigStore.instance.getConfigs()
        // Matches on username plus the address with one trailing slash removed, the same
        // normalisation trimmedServerUrl applies.
        val findWebDav = configs.items.firstOrNull { itemWebDav ->
            (itemWebDav.username == binding.usernameInput.text.toString() && itemWebDav.serverUrl == (binding.webdavAddrEdit.text.toString().let {
                if (it.last() == '/') {
                    it.substring(0, it.length - 1)
                } else {
                    it
                }
            }))
        }
        // Only blocks new accounts, and only when the match has status 2, the status new entries
        // are created with below. Editing never hits this check.
        if (accountName == null && findWebDav != null && findWebDav.username == binding.usernameInput.text.toString() && findWebDav.status == 2) {
            ToastUtils2.show(resources.getString(R.string.account_exist))
            return
        }
        launch {
            val server = trimmedServerUrl
            val username = binding.usernameInput.text.toString()
            val password = binding.password.text.toString()
            val deep = binding.depthInfinitySupport.isChecked
            loginWithDialog(
                server = server, username = username, password = password, deep = deep
            )
        }
    }

    /**
     * On a failed login the dialog closes, the error is shown, and the form stays open with
     * nothing saved.
     */
    private suspend fun loginWithDialog(
        server: String, username: String, password: String, deep: Boolean
    ) {
        val dialog = LoadingDialog(this)
        dialog.style = 56
        dialog.setCanceledOnTouchOutside(true)
        val view = dialog.createView(this, R.layout.dialog_loading)
        view.findViewById<LinearLayout>(R.id.dialog_loading_view).visibility = View.VISIBLE
        val window = dialog.window
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        view.findViewById<TextView>(R.id.tipTextView).apply {
            visibility = View.VISIBLE
            text = this@WebDavLoginActivity.resources.getString(R.string.logging_in)
        }
        val params = window?.attributes
        params?.gravity = Gravity.CENTER
        window?.attributes = params
        dialog.show()
        // Dismisses the dialog if the activity is destroyed while the request is still pending.
        lifecycle.addObserver(DismissOnDestroy(dialog::dismiss))
        val result = fetchWithNetworkCheck(server, username, password, 1500L, allowInsecure = deep)
        dialog.dismiss()
        if (result.second.not()) {
            ToastUtils2.show(resources.getString(R.string.login_failed) + ":" + result.third)
            return
        }
        val configs = NetDiskConfigStore.instance.getConfigs()
        if (accountName != null) {
            // If the uuid no longer matches an entry, nothing is updated, but the config is still
            // saved and changed is still set.
            configs.items.firstOrNull { itemWebDav -> itemWebDav.uuid == accountName }
                ?.apply {
                    this.username = username
                    this.serverUrl = server
                    this.password = password
                    this.depthInfinity = deep
                }
        } else {
            // Removing the hyphens turns the 36-character UUID text into 32 hex characters.
            val uuid = UUID.randomUUID().toString().replace("-", "")
            val itemWebDav = UploadItem(
                uuid, username, password, server, 0, "", 2,
                "", depthInfinity = deep
            )
            // The first account ever added becomes the default one.
            if (configs.items.size == 0) itemWebDav.isDefault = true
            configs.items.add(itemWebDav)
        }
        NetDiskConfigStore.instance.saveConfigs(configs)
        changed = true
        onBackPressed()
    }
}
