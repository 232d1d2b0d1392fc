/*
 * Lists the stored network-disk accounts in a single column, shows whether each server answered a
 * connection check, and lets the user add or edit WebDAV accounts and choose the default one.
 * initData ties the adapter to the view model's configList, asks the view model to load configs
 * and starts loadConfigs, which checks every stored server concurrently and passes the results
 * back to the view model. Add and edit screens are started through launcher, and a result carrying
 * "changed" = true reloads the list and reruns the checks. The switch in each row rewrites the
 * stored configs directly, then refreshes the view model.
 */
package com.cytano.gallery.activity.account

import android.content.Intent
import android.net.Uri
import android.view.HapticFeedbackConstants
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.album.api.BaseListActivity
import cloud.UploadItem
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItems
import com.cytano.gallery.preview.R
import app.ui.binding.ThridAccountConfigItemBinding
import app.ui.binding.ToolbarRecycleviewLayoutBinding
import download.AccountKeys
import app.album.move.bindDismissToLifecycle
import app.album.move.fetchWithNetworkCheck
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.netdisk.NetDiskConfigStore
import toast.ToastUtils2
import viewmodel.AccountViewModel

class AccountActivity : BaseListActivity() {
    private val viewModel: AccountViewModel by viewModels()
    /**
     * Assigned in initData; showAddDialog and click launch through it, so they must not run before
     * initData has registered it.
     */
    lateinit var launcher: ActivityResultLauncher<Intent>
    override fun createBinding(): ToolbarRecycleviewLayoutBinding {
        return ToolbarRecycleviewLayoutBinding.inflate(layoutInflater)
    }

    /**
     * Each config gets its own async child of lifecycleScope, so the checks run in parallel and
     * are cancelled together with the activity's lifecycle.
     */
    private fun loadConfigs(){
        lifecycleScope.launch {
            val plan = NetDiskConfigStore.instance.getConfigs()
            val list = mutableListOf<Deferred<Any?>>()
            // With no stored configs nothing is checked and updateConnectionStates is not called,
            // so rows keep whatever connection state the view model already held.
            if (plan.items.size > 0){
                plan.items.forEach {
                    list.add(
                        async {
                            fetchWithNetworkCheck(it.serverUrl,it.username,it.password,500,it.uuid,it.depthInfinity)
                        }
                    )
                }
                // Awaiting in list order keeps each result at the same index as its config in
                // plan.items, while the checks themselves still run concurrently.
                val results = list.map { it.await() }
                // results are untyped and are matched to plan.items only by position, so the two
                // lists must keep the same order and length.
                viewModel.updateConnectionStates(plan, results)
            }
        }
    }



    override fun onNavigateBack() {
        // Nothing to do here
    }

    private fun showAddDialog(){
        MaterialDialog(this).apply {
            title(R.string.add_thrid_account)
            // which is the index into net_pan_array: 0 opens the login screen without a uuid, so a
            // new account is created; 2 shows a toast; any other index does nothing.
            listItems(R.array.net_pan_array) { _, which, _ ->
                when(which){
                    0->{
                        //webdav 类型
                        launcher.launch(Intent(this@AccountActivity, WebDavLoginActivity::class.java))
                    }
                    2->{
                        ToastUtils2.showRes(R.string.under_development)
                    }
                }
            }
            bindDismissToLifecycle(this@AccountActivity)
            show()
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.thrid_account_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun initAdapter() {
        toolbar.title = getString(R.string.add_thrid_account)
    }

    /**
     * The button callback from BaseListActivity opens the same add dialog as the toolbar menu
     * item.
     */
    override fun onButtonClick(v: View) {
        showAddDialog()
    }

    override fun getEmptyButtonText(): String {
        return getString(R.string.add_thrid_account)
    }

    /**
     * Only type 2 items open for editing; the uuid extra makes the login screen load that existing
     * account, and items of any other type ignore the click.
     */
    fun click(image: UploadItem) {
        // 2: WebDav account
        if (image.type == 2){
            val intent = Intent(this, WebDavLoginActivity::class.java).apply {
                putExtra(AccountKeys.accountUuidKey, image.uuid)
            }
            launcher.launch(intent)
        }
    }

    /**
     * Both listeners read the item from view.tag, which onBindViewHolder sets on every bind, so a
     * reused holder always acts on its current row and not the one it was created for.
     */
    inner class ConfigViewHolder(
        val view: View,
        onClick: (UploadItem) -> Unit,
        loadConfigcallback : ()->Unit
    ): RecyclerView.ViewHolder(view){
        val addressText: TextView = view.findViewById(R.id.addr)
        val statusText: TextView = view.findViewById(R.id.connIsOkTV)
        val defaultSwitch: SwitchCompat = view.findViewById(R.id.default_config_btn)
        val usernameText: TextView = view.findViewById(R.id.username)

        init {
            // This runs once when the holder is created, not each time the switch is toggled.
            defaultSwitch.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            view.setOnClickListener{ v->
                //被点击
                val item = v.tag as? UploadItem
                item?.let {
                    onClick(it)
                }
            }
            defaultSwitch.setOnClickListener { v ->
                val item = view.tag as? UploadItem
                item?.let {
                    val current = NetDiskConfigStore.instance.getConfigs()
                    val switch = v as SwitchCompat
                    // A lone config cannot be unset, so the switch is checked again and nothing is
                    // saved or refreshed.
                    if(current.items.size==1 && !switch.isChecked) {
                        //固定唯一的一个保持选中
                            switch.isChecked = true
                            return@let
                    }

                    // Checking makes this the only default: with A, B, C and B as default,
                    // checking C leaves A false, B false and C true.
                    if(switch.isChecked) {
                        //常规逻辑
                        for (config in current.items) {

                            if (config.uuid!= it.uuid) {
                                config.isDefault = false
                            }else{
                                //选中
                            config.isDefault = true
                            }
                        }
                    }else{
                        //取消操作情况
                        var isSet = false
                        for (config in current.items) {
                            if (config.uuid == it.uuid) {
                                config.isDefault = false
                                continue
                            }
                            //未找到默认, 因此需要添加
                            if(!isSet){
                                config.isDefault = true
                                isSet = true
                                continue
                            }else{
                                //剩余都为false
                                config.isDefault = false
                                continue
                            }
                        }
                    }
                    // The flags were changed on the objects returned by getConfigs, so they are
                    // saved here first. The view model is then refreshed with that same list, and
                    // the adapter's callback runs last; the adapter built in initData passes its
                    // default empty lambda.
                    NetDiskConfigStore.instance.saveConfigs(current)
                    viewModel.refreshConfigs(current)
                    loadConfigcallback()
                }
            }
        }
    }

    inner class ConfigAdapter(
        private val click: (UploadItem) -> Unit,
        private val callback : ()->Unit = {}
    ): ListAdapter<UploadItem, ConfigViewHolder>(UploadItem.diffCallback()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfigViewHolder {
            val b = ThridAccountConfigItemBinding.inflate(layoutInflater).run {
                root
            }
            return ConfigViewHolder(b, click, callback)
        }

        override fun onBindViewHolder(holder: ConfigViewHolder, position: Int) {
            val item = getItem(position)
            holder.view.tag = item
            Uri.parse(item.serverUrl).run {
                holder.addressText.text = "${this.scheme}://${this.host}"
            }
            holder.usernameText.text = item.username
            holder.defaultSwitch.isChecked = item.isDefault
            // A row reads "connecting" until a check result sets isConnected.
            if (item.isConnected){
                holder.statusText.setText(R.string.connected)
            }else{
                holder.statusText.setText(R.string.connecting)
            }
        }
    }

    override fun initData() {
        val adapter = ConfigAdapter(
            this::click
        )
        // A span count of 1 gives a plain single-column list.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = adapter
        recyclerView.setRecyclerListener {
            checkHolder(it)

        }
        viewModel.configList.observe(this) {
            // submitList compares the new list with the current one using
            // UploadItem.diffCallback and updates only the rows that differ.
            adapter.submitList(it)
        }
        viewModel.refreshConfigs()

        loadConfigs()

        toolbar.setNavigationOnClickListener { onBackPressed() }


        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.add_thrid_account -> {
                    showAddDialog()
                    true
                }

                else -> false
            }
        }
        launcher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // A result with no data or no "changed" extra counts as unchanged, so nothing is
            // reloaded.
            val isChanged = it.data?.getBooleanExtra("changed", false) ?: false
            if (isChanged){
                viewModel.refreshConfigs()
                loadConfigs()
            }
        }
    }

    private fun checkHolder(it: RecyclerView.ViewHolder) {
        val h: ConfigViewHolder = it as ConfigViewHolder
    }
}
