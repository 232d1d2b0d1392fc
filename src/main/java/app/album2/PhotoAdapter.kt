package app.album2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.backup.PrivacyMediaStore
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

/** The private albums' source: the album root folder kept by PrivacyMediaStore. */
class PrivacyAlbumSource(val root: File?) {
    fun refresh() { root?.mkdirs() }
}

/** PrivacyAlbumActivity's ViewModel: the private albums, read from PrivacyMediaStore off the main thread. */
class PhotoAdapter : ViewModel() {
    private val albums = MutableLiveData<List<PrivacyPhotoItem>>()

    fun albumList(): LiveData<List<PrivacyPhotoItem>> = albums

    fun load(source: PrivacyAlbumSource) {
        viewModelScope.launch(Dispatchers.IO) {
            source.refresh()
            albums.postValue(PrivacyMediaStore.getAlbums())
        }
    }
}
