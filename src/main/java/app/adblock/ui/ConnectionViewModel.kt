package app.adblock.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import db.AlbumPhoto

/** Per-page request counts and blocked URLs of the browser; the sheet reads the same data. */
internal class ConnectionViewModel : ViewModel() {
    private val selectedUrl = MutableLiveData<String>()
    private val blockingInfoMap = MutableLiveData<Map<String, BlockingInfo>>(emptyMap())
    private val infos = HashMap<String, BlockingInfo>()
    @Volatile private var dirty = false

    fun currentUrl(): MutableLiveData<String> = selectedUrl
    fun pageResults(): LiveData<Map<String, BlockingInfo>> = blockingInfoMap
    fun setDirty(value: Boolean) { dirty = value }
    fun isDirty() = dirty

    /** After the rules changed, the counts start over with the next page. */
    fun onPageLoaded() {
        if (!dirty) return
        dirty = false
        synchronized(infos) { infos.clear(); blockingInfoMap.value = HashMap(infos) }
    }

    fun addResult(result: AlbumPhoto) {
        val page = selectedUrl.value ?: return
        synchronized(infos) {
            val info = infos.getOrPut(page) { BlockingInfo() }
            info.allRequests++
            result.rule?.let {
                info.blockedRequests++
                info.blockedUrlMap[result.url.substringBefore('?')] = it
            }
            blockingInfoMap.postValue(HashMap(infos))
        }
    }
}
