/*
 * Provides the screen for adding or editing a WebDAV account: it checks the login against the
 * server and then stores the account in the shared account list and app settings. createBinding
 * looks up every required view, initViews wires the listeners and, when an ACCOUNT_UUID extra
 * matches a stored account, fills the form from it. saveConfig is the core path: it shows a
 * loading dialog, runs WebDavClient.login on the IO dispatcher, then either updates the matching
 * account or appends a new one. After that it updates syncConfigId in AppPrefs, starts or notifies
 * WorkService, and closes the screen. All coroutines run in a main-thread scope that onDestroy
 * cancels.
 */
package k3.activity.account

import android.app.Activity
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import app.album.move.DismissOnDestroy
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cytano.gallery.preview.R
import java.util.UUID
import k3.MyApplication
import k3.work.WorkService
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import unnamed.AccountConfig
import unnamed.AccountManager
import unnamed.AppPrefs
import unnamed.BackupJob
import unnamed.BaseActivity3
import unnamed.Callback
import unnamed.CloudSyncEvent
import unnamed.CommonUtils
import unnamed.ConnectionCallback
import unnamed.FormValidator
import unnamed.LoadingDialog
import unnamed.MenuItemClickHandler
import unnamed.NotificationHelper
import unnamed.OnAddConfigClickListener
import unnamed.OnDeleteClickListener
import unnamed.OnSaveClickListener
import unnamed.OnTestClickListener
import unnamed.ToastUtils
import unnamed.WebDavClient
import unnamed.WebDavLoginBinding

class WebDavLoginActivity : BaseActivity3(), CoroutineScope {
    /**
     * Delegates to scope, so coroutines launched on this activity start on the main thread and are
     * cancelled together in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext
    /**
     * Set from the ACCOUNT_UUID extra in initViews. When non-null, saveConfig edits the account
     * with this id; when null, it creates a new account.
     */
    private var accountUuid: String? = null

    /**
     * MainScope pairs a SupervisorJob with Dispatchers.Main, so one failed child does not cancel
     * the others.
     */
    private val scope = MainScope()

    /**
     * Each lookup first stores its view id in id, so the exception at the end names the first
     * missing view. For example, if btn_save is absent, id still holds R.id.btn_save when the null
     * check fails, and the message carries that resource name.
     */
    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.webdav_login_layout, null, false)
        var id = R.id.btn_add_config
        val btnAddConfig = CommonUtils.findChildViewById<AppCompatButton>(view, R.id.btn_add_config)
        if (btnAddConfig != null) {
            id = R.id.btn_delete
            val btnDelete = CommonUtils.findChildViewById<AppCompatButton>(view, R.id.btn_delete)
            if (btnDelete != null) {
                id = R.id.btn_save
                val btnSave = CommonUtils.findChildViewById<AppCompatButton>(view, R.id.btn_save)
                if (btnSave != null) {
                    id = R.id.btn_test_conn
                    val btnTestConn = CommonUtils.findChildViewById<AppCompatButton>(view, R.id.btn_test_conn)
                    if (btnTestConn != null) {
                        // The inflated root must be a ConstraintLayout, or this cast throws
                        // ClassCastException before the remaining views are checked.
                        val rootLayout = view as ConstraintLayout
                        id = R.id.depth_infinity_support
                        val depthInfinitySupport =
                            CommonUtils.findChildViewById<SwitchCompat>(view, R.id.depth_infinity_support)
                        if (depthInfinitySupport != null) {
                            id = R.id.enable_sync_backup
                            val enableSyncBackup =
                                CommonUtils.findChildViewById<SwitchCompat>(view, R.id.enable_sync_backup)
                            if (enableSyncBackup != null) {
                                id = R.id.ignore_ssl_sc
                                val ignoreSslSc = CommonUtils.findChildViewById<SwitchCompat>(view, R.id.ignore_ssl_sc)
                                if (ignoreSslSc != null) {
                                    id = R.id.my_toolbar
                                    // The toolbar is found as a plain View and only cast to
                                    // Toolbar after the null check.
                                    val myToolbar = CommonUtils.findChildViewById<View>(view, R.id.my_toolbar)
                                    if (myToolbar != null) {
                                        val toolbar = myToolbar as Toolbar
                                        id = R.id.password
                                        val password =
                                            CommonUtils.findChildViewById<TextInputEditText>(view, R.id.password)
                                        if (password != null) {
                                            id = R.id.password_input_layout
                                            val passwordInputLayout = CommonUtils.findChildViewById<TextInputLayout>(
                                                view, R.id.password_input_layout
                                            )
                                            if (passwordInputLayout != null) {
                                                id = R.id.select_privacy_album_path
                                                val selectPrivacyAlbumPath =
                                                    CommonUtils.findChildViewById<TextInputLayout>(
                                                        view, R.id.select_privacy_album_path
                                                    )
                                                if (selectPrivacyAlbumPath != null) {
                                                    id = R.id.select_public_album_path
                                                    val selectPublicAlbumPath =
                                                        CommonUtils.findChildViewById<TextInputLayout>(
                                                            view, R.id.select_public_album_path
                                                        )
                                                    if (selectPublicAlbumPath != null) {
                                                        id = R.id.tie_privacy_album_path
                                                        val tiePrivacyAlbumPath =
                                                            CommonUtils.findChildViewById<TextInputEditText>(
                                                                view, R.id.tie_privacy_album_path
                                                            )
                                                        if (tiePrivacyAlbumPath != null) {
                                                            id = R.id.tie_public_album_path
                                                            val tiePublicAlbumPath =
                                                                CommonUtils.findChildViewById<TextInputEditText>(
                                                                    view, R.id.tie_public_album_path
                                                                )
                                                            if (tiePublicAlbumPath != null) {
                                                                id = R.id.til_name
                                                                val tilName =
                                                                    CommonUtils.findChildViewById<TextInputLayout>(
                                                                        view, R.id.til_name
                                                                    )
                                                                if (tilName != null) {
                                                                    id = R.id.username
                                                                    val username =
                                                                        CommonUtils.findChildViewById<TextInputEditText>(
                                                                            view, R.id.username
                                                                        )
                                                                    if (username != null) {
                                                                        id = R.id.webdav_addr_input
                                                                        val webdavAddrInput =
                                                                            CommonUtils.findChildViewById<TextInputLayout>(
                                                                                view, R.id.webdav_addr_input
                                                                            )
                                                                        if (webdavAddrInput != null) {
                                                                            id = R.id.webdav_addr_input_edit
                                                                            val webdavAddrInputEdit =
                                                                                CommonUtils.findChildViewById<TextInputEditText>(
                                                                                    view, R.id.webdav_addr_input_edit
                                                                                )
                                                                            if (webdavAddrInputEdit != null) {
                                                                                // The arguments are positional, so their order must
                                                                                // match the WebDavLoginBinding constructor exactly.
                                                                                return WebDavLoginBinding(
                                                                                    rootLayout, btnAddConfig, btnDelete,
                                                                                    btnSave, btnTestConn,
                                                                                    depthInfinitySupport, enableSyncBackup,
                                                                                    ignoreSslSc, password,
                                                                                    passwordInputLayout,
                                                                                    selectPrivacyAlbumPath,
                                                                                    selectPublicAlbumPath,
                                                                                    tiePrivacyAlbumPath,
                                                                                    tiePublicAlbumPath, tilName,
                                                                                    username, webdavAddrInput,
                                                                                    webdavAddrInputEdit
                                                                                )
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is reached only when one of the nested lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onActivityReady() = Unit

    override fun isDialogDismissable(): Boolean {
        return false
    }

    /**
     * A single FormValidator instance watches all five text fields, so typing in any one of them
     * triggers the same validation against this binding.
     */
    override fun initViews() = with(getBinding() as WebDavLoginBinding) {
        val watcher = FormValidator(8)
        watcher.target = this

        addrInputEdit.addTextChangedListener(watcher)
        passwordInputEdit.addTextChangedListener(watcher)
        usernameInputEdit.addTextChangedListener(watcher)
        tiePrivacyAlbumPath.addTextChangedListener(watcher)
        tiePublicAlbumPath.addTextChangedListener(watcher)

        // The depth-infinity switch is always hidden here, yet its checked state is still loaded
        // from a stored account below.
        depthInfinitySc.visibility = View.GONE

        // The add-config button stays in its layout state unless CommonUtils.isAddConfigEnabled()
        // returns true, and only then does it get a click listener.
        if (CommonUtils.isAddConfigEnabled()) {
            btnAddConfig.visibility = View.VISIBLE
            btnAddConfig.setOnClickListener(OnAddConfigClickListener(this@WebDavLoginActivity))
        }

        btnTestConn.setOnClickListener(OnTestClickListener(this@WebDavLoginActivity))

        ignoreSslSc.visibility = View.VISIBLE

        getToolbar().setOnMenuItemClickListener(MenuItemClickHandler(this@WebDavLoginActivity, 11))

        // Any non-null extra switches saveConfig into edit mode. If no stored account has this id,
        // the form stays empty and the delete button stays in its layout state.
        val stringExtra = intent.getStringExtra("ACCOUNT_UUID")
        stringExtra?.let { uuid ->
            this@WebDavLoginActivity.accountUuid = stringExtra
            val accounts = AccountManager.getAccountList().accounts
            accounts.firstOrNull { it.id == stringExtra }?.let { accountConfig ->
                addrInputEdit.setText(accountConfig.address)
                usernameInputEdit.setText(accountConfig.username)
                passwordInputEdit.setText(accountConfig.password)
                // The delete button is made visible only when an account is found, and the check
                // further down depends on that.
                deleteButton.visibility = View.VISIBLE
                depthInfinitySc.isChecked = accountConfig.depthInfinity
                ignoreSslSc.isChecked = accountConfig.ignoreSsl
                enableSyncSC.isChecked = accountConfig.syncEnabled
                tiePublicAlbumPath.setText(accountConfig.publicAlbumPath)
                tiePrivacyAlbumPath.setText(accountConfig.privacyAlbumPath)
            }
        }

        // This must run after the prefill block, because that block decides whether the delete
        // button is visible and so whether it gets a listener.
        if (deleteButton.visibility == View.VISIBLE) {
            deleteButton.setOnClickListener(OnDeleteClickListener(this@WebDavLoginActivity))
        }

        saveButton.setOnClickListener(OnSaveClickListener(this@WebDavLoginActivity))
    }

    override fun setupToolbar() {
        val string = resources.getString(R.string.login_webdav)
        getToolbar().title = string
    }

    fun resolvePath(): String {
        val inputStr = (getBinding() as WebDavLoginBinding).addrInputEdit.text.toString()
        val result = if (inputStr.last() == '/') {
            inputStr.substring(0, inputStr.length - 1)
        } else {
            inputStr
        }
        return result
    }

    /**
     * Logs in with the given values and then persists them. Once login returns, the dialog is
     * dismissed; a failure shows a toast and leaves the form open. A success writes the account
     * list and prefs, waits one second and leaves through onBackPressed. It suspends, so it must
     * be called from a coroutine, and it touches views, so that coroutine should run on the main
     * thread.
     */
    suspend fun saveConfig(
        addr: String,
        username: String,
        password: String,
        ignoreSslSc: Boolean,
        syncConfigIdSc: Boolean,
        publicAlbumPath: String,
        privacyAlbumPath: String,
        connectionCallback: ConnectionCallback
    ) {
        val dialog = LoadingDialog(this)
        dialog.size = 56
        dialog.setCanceledOnTouchOutside(true)

        val dialogView = dialog.inflateContent(this, R.layout.dialog_loading)
        val dialogLoadingView = dialogView.findViewById<LinearLayout>(R.id.dialog_loading_view)

        dialogLoadingView.visibility = View.VISIBLE
        // Clears the dim flag so the screen behind the loading dialog is not darkened.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val dialogTextView = dialogView.findViewById<TextView>(R.id.tipTextView)
        dialogTextView.visibility = View.VISIBLE
        dialogTextView.text = resources.getString(R.string.logging_in)

        // The window attributes are read, changed and written back, which centres the dialog. If
        // window is null, each step is skipped through the safe calls.
        val dialogWindow = dialog.window
        val layoutParams = dialogWindow?.attributes
        layoutParams?.gravity = Gravity.CENTER
        dialogWindow?.attributes = layoutParams

        dialog.show()
        lifecycle.addObserver(DismissOnDestroy(dialog::dismiss))

        // This holder is shared with the Callback passed to login. Whatever value element holds
        // after login returns is what gets saved as depthInfinity; if nothing sets it, the saved
        // value is false.
        val depthInfinity = Ref.BooleanRef().also {
            it.element = false
        }

        val connectionCallback1 = Callback(
            10, depthInfinity, connectionCallback
        )

        // The dialog stays up until login returns. If the coroutine is cancelled during the call,
        // dismiss below never runs; the observer dismisses it when the activity is destroyed.
        val (success, errorCode) = withContext(Dispatchers.IO) {
            // Runs the network login off the main thread and returns a pair: a success flag and an
            // error code.
            WebDavClient.login(
                addr,
                username,
                password,
                ignoreSslSc,
                0L,
                publicAlbumPath,
                privacyAlbumPath,
                connectionCallback1
            )
        }
        dialog.dismiss()

        // On failure the toast reads as the login_failed string followed by ":" and the error
        // code, and the activity stays open.
        if (!success) {
            val resources = resources
            val failed = resources.getString(R.string.login_failed)
            val error = ":$errorCode"
            ToastUtils.show(failed + error)
        } else {
            val accountManager = AccountManager.getAccountList()
            val accounts = accountManager.accounts

            // Copied into a local so the smart cast to non-null holds, since the property is a
            // mutable var.
            val accountUuidCopy = accountUuid
            if (accountUuidCopy != null) {
                val accountConfig = accounts.firstOrNull {
                    it.id == accountUuidCopy
                }!!
                // The old id is captured before a new one may be assigned, so the notification and
                // backup hooks below receive the id they knew the account by.
                val oldUuid = accountConfig.id

                // This is true when any connection field changed. The album paths are compared
                // after normalizePath, so "pics" and "/pics/" count as equal. The ignoreSsl and
                // syncEnabled values are left out, so toggling only those keeps the current id.
                val orElse = accountConfig.address != addr
                        || accountConfig.username != username
                        || accountConfig.password != password
                        || accountConfig.depthInfinity != depthInfinity.element
                        || normalizePath(publicAlbumPath) != normalizePath(accountConfig.publicAlbumPath)
                        || normalizePath(privacyAlbumPath) != normalizePath(accountConfig.privacyAlbumPath)

                // Every field is overwritten from the form, whether or not orElse is true.
                accountConfig.address = addr
                accountConfig.username = username
                accountConfig.password = password
                accountConfig.depthInfinity = depthInfinity.element
                accountConfig.ignoreSsl = ignoreSslSc
                accountConfig.publicAlbumPath = publicAlbumPath
                accountConfig.privacyAlbumPath = privacyAlbumPath
                accountConfig.syncEnabled = syncConfigIdSc

                if (orElse) {
                    // A changed connection gets a new id
                    accountConfig.id = UUID.randomUUID().toString().replace("-", "")
                }

                // With sync switched on for this account, every other account is turned off,
                // compared by reference rather than by id.
                if (syncConfigIdSc) {
                    accounts.forEach {
                        if (it !== accountConfig) {
                            it.syncEnabled = false
                        }
                    }
                }

                // The list is persisted before syncConfigId is derived from it.
                AccountManager.save(accountManager)

                // Writes the id of the account that has sync on. If none does, syncConfigId is
                // cleared, as in the new-account branch.
                val prefs = AppPrefs.settings
                prefs.syncConfigId = accounts.find { it.syncEnabled }?.id ?: ""
                AppPrefs.save()

                // 写入配置完成

                if (orElse) {
                    // These steps run only when the connection changed. If WorkService is not
                    // running it is started; otherwise the running service gets a CloudSyncEvent
                    // carrying the updated account. Both hooks then receive the old id.
                    if (!WorkService.isRunning(this)) {
                        AccountManager.save(accountManager)
                        WorkService.start(MyApplication.app)
                    } else {
                        LiveEventBus.get<CloudSyncEvent>("CloudSyncEvent_DEFAULT_CONFIG").post(
                            CloudSyncEvent(
                                accountConfig
                            )
                        )
                    }
                    NotificationHelper.onAccountChanged(oldUuid)

                    BackupJob.onAccountChanged(oldUuid)
                }

            } else {
                // A random UUID with its hyphens removed, giving 32 hex characters.
                val perm = UUID.randomUUID().toString().replace("-", "")

                val accountConfig = AccountConfig(
                    perm,
                    username,
                    password,
                    addr,
                    0,
                    2,
                    syncConfigIdSc,
                    false,
                    0,
                    depthInfinity.element,
                    ignoreSslSc,
                    publicAlbumPath,
                    privacyAlbumPath,
                    ""
                )

                // Before the new account is appended, all existing accounts are switched off. That
                // leaves the new account as the only one with sync enabled. When sync is off for
                // the new account, existing flags are left untouched.
                if (syncConfigIdSc) {
                    if (accounts.size > 0) {
                        accounts.forEach { it.syncEnabled = false }
                    }
                }

                accounts.add(accountConfig)
                var found = false
                // Each sync-enabled account overwrites syncConfigId and saves the prefs, so the
                // last match in list order wins. For example, if accounts A and B both have sync
                // on, B's id is stored.
                accounts.forEach {
                    if (it.syncEnabled) {
                        val prefs = AppPrefs.settings
                        prefs.syncConfigId = it.id
                        AppPrefs.save()
                        found = true
                    }
                }
                // With no sync-enabled account, syncConfigId is cleared, matching the edit branch.
                if (!found) {
                    val prefs = AppPrefs.settings
                    prefs.syncConfigId = ""
                    AppPrefs.save()
                }

                AccountManager.save(accountManager)

                // The service is only touched when the new account has sync enabled. A running
                // service receives a CloudSyncEvent; otherwise the service is started.
                if (accountConfig.syncEnabled) {
                    val serviceRunning = WorkService.isRunning(this)
                    if (serviceRunning) {
                        val pinningLiveValue = LiveEventBus.get<CloudSyncEvent>("CloudSyncEvent_DEFAULT_CONFIG")
                        pinningLiveValue.post(CloudSyncEvent(accountConfig))
                    } else {
                        WorkService.start(this)
                    }
                }
            }

            // The one-second pause keeps the screen up briefly before it closes; the result is
            // then reported as RESULT_OK through onBackPressed.
            delay(1000)
            onBackPressed()
        }
    }

    /**
     * Every exit through back, whether after a save or a manual back press, returns RESULT_OK with
     * the launching intent.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.webdav_activity_menu, menu)
        // The menu is inflated first, and then the base class decides the return value.
        val result = super.onCreateOptionsMenu(menu)
        return result
    }

    override fun onDestroy() {
        super.onDestroy()

        // This cancels the activity's scope, which stops any coroutine still running in it, such
        // as a saveConfig waiting on login or on the one-second delay.
        cancel()
    }

    companion object {
        // Makes sure the path starts and ends with "/"
        @JvmStatic
        fun normalizePath(path: String): String {
            // For example, "pics" becomes "/pics/", "/pics" becomes "/pics/", and "/pics/" is
            // returned unchanged.
            var result = path
            if (!result.startsWith("/")) {
                result = "/" + result
            }
            return if (!result.endsWith("/")) result + "/" else result
        }
    }
}
