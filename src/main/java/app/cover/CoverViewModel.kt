/*
 * Builds the cover picker's list from the app's in-memory photo library. It keeps one album's
 * photos, sorts them newest-added first and maps each to an unselected PickerPhoto, then publishes
 * the result through covers.
 */
package app.cover

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import com.cytano.gallery.fragment.album.PickerPhoto
import kotlinx.coroutines.launch

/** The photos of one album, newest first, as the cover choices of CoverSelectPhotoActivity. */
class CoverViewModel(application: Application) : AndroidViewModel(application) {
    private val coverList = MutableLiveData<List<PickerPhoto>>()
    val covers: LiveData<List<PickerPhoto>> get() = coverList

    fun loadCovers(albumId: Long) {
        viewModelScope.launch {
            // postValue lets the result be delivered from any thread, and observers of covers get
            // the latest list. An album with no photos yields an empty list.
            coverList.postValue(MyApplication.app.photos.filter { it.albumId == albumId }
                .sortedByDescending { it.dateAdd }
                .map { PickerPhoto(it.id, it.uri, FilePathUtils.getMimeType(it.name), false, it.dateModified, it.orientation, it.size) })
        }
    }
}
