package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan

/** The stored network-disk accounts, each with the result of its last connection check. */
class AccountViewModel : ViewModel() {
    private val configs = MutableLiveData<List<UploadItem>>()
    val configList: LiveData<List<UploadItem>> get() = configs

    fun refreshConfigs(plan: UploadPlan = NetDiskConfigStore.instance.getConfigs()) {
        configs.value = plan.items.toList()
    }

    /** results: one (uuid, connected, message) Triple per account, as fetchWithNetworkCheck gives. */
    fun updateConnectionStates(plan: UploadPlan, results: List<Any?>) {
        val ok = results.filterIsInstance<Triple<*, *, *>>().filter { it.second == true }.map { it.first }.toSet()
        configs.value = plan.items.map { item -> item.copy().also { it.isConnected = item.uuid in ok } }
    }

    private fun UploadItem.copy() = UploadItem(uuid, username, password, serverUrl, status, name, type, path, depthInfinity, isDefault)
}
