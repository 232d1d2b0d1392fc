/*
 * Builds the photo list for one album screen and publishes it through LiveData. loadPhotos runs on
 * viewModelScope and selects photos from the application-wide list, either by one of three special
 * album ids or by a matching albumId. It then hands them to sortPhotos, which narrows them with
 * filterByTypes using the configured media types and orders them with one of the nested
 * comparators. The sort field and direction come from AppConfig unless AlbumSortStore holds a
 * setting for that album.
 */
package app.album3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.album.api.Photo
import app.config.AppConfig
import app.core.AppConstants
import app.file.FilePathUtils
import com.cytano.gallery.MyApplication
import app.store.AlbumSortStore
import app.store.HiddenAlbums
import kotlinx.coroutines.launch

class GalleryViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Written only by loadPhotos and exposed read-only through photosLiveData.
     */
    private val photosData = MutableLiveData<List<Photo>>()

    val photosLiveData: LiveData<List<Photo>>
        get() = photosData

    /**
     * Each call starts its own coroutine, and each result is sent with postValue, so observers
     * receive it on the main thread.
     */
    fun loadPhotos(albumId: Long) {
        viewModelScope.launch {
            val photos = MyApplication.app.photos
            if (albumId == AppConstants.unsetLong) {
                val hiddenIds = HiddenAlbums.ids
                // With no hidden ids nothing is posted, and observers keep whatever list they had
                // before.
                if (hiddenIds.size > 0) {
                    // Matches on each photo's own id as a string, not on its album id. The loop
                    // below changes copies, so MyApplication.app.photos keeps each album id.
                    val targetPhotos = photos.filter { hiddenIds.contains(it.id.toString()) }.map { it.copy() }
                    for (element in targetPhotos) {
                        element.albumId = AppConstants.unsetLong
                    }
                    photosData.postValue(sortPhotos(targetPhotos, albumId))
                }
            } else if (albumId == AppConstants.errorLong) {
                // Photos are copied before albumId is overwritten, for the same reason as in the
                // hidden branch.
                val animatedPhotos = photos.filter { it.mediaType == 3.toByte() }.map { it.copy() }
                for (element in animatedPhotos) {
                    element.albumId = AppConstants.errorLong
                }
                photosData.postValue(sortPhotos(animatedPhotos, albumId))
            } else if (albumId == AppConstants.cancelledLong) {
                // A new list holding the same Photo objects. Unlike the branches above, elements
                // are not copied, because none of them is changed here.
                val allPhotos = photos.map { it }
                photosData.postValue(sortPhotos(allPhotos, albumId))
            } else {
                val targetPhotos = photos.filter { it.albumId == albumId }
                photosData.postValue(sortPhotos(targetPhotos, albumId))
            }
        }
    }

    fun sortPhotos(targetPhotos: List<Photo>, albumId: Long): List<Photo> {
        val config = AppConfig.config.photoConfig
        val filterTypes = config.filterTypes
        // toMutableList always yields a new list, so the sortWith calls below never reorder the
        // caller's list, even when filterByTypes returns its input unchanged.
        val filteredPhotos = filterByTypes(targetPhotos, filterTypes).toMutableList()

        var sortField = config.sortField
        var descOrAsc = config.descOrAsc

        // A stored per-album setting ("x:field:order") overrides the timeline defaults
        val sortSetting = AlbumSortStore.getSortSetting(albumId)
        if (sortSetting != null) {
            val decoded = AlbumSortStore.decodeSetting(sortSetting)
            // For example, a decoded value of "x:2:1" sets sortField to 2 and descOrAsc to 1. The
            // first part is ignored.
            if (decoded != null && decoded != "") {
                val parts = decoded.split(":")
                if (parts.size == 3) {
                    // toByte throws NumberFormatException if either part is not a whole number
                    // within the Byte range.
                    sortField = parts[1].toByte()
                    descOrAsc = parts[2].toByte()
                }
            }
        }

        // Any sortField other than flagOne sorts by a timestamp. If descOrAsc matches neither
        // known value, the list keeps its filtered order.
        if (sortField != AppConstants.flagOne) {
            if (descOrAsc == AppConstants.stateNone) {
                if (filteredPhotos.size > 1) {
                    filteredPhotos.sortWith(SortByFieldReversedComparator(sortField))
                }
            } else if (descOrAsc == AppConstants.byteOne && filteredPhotos.size > 1) {
                filteredPhotos.sortWith(SortByFieldComparator(sortField))
            }
            return filteredPhotos
        }

        // When sortField is flagOne, photos are sorted by name, ignoring case. Again, an unknown
        // direction leaves the order unchanged.
        if (descOrAsc == AppConstants.stateNone) {
            val insensitiveOrder = String.CASE_INSENSITIVE_ORDER
            filteredPhotos.sortWith(DescendingComparator(insensitiveOrder))
        } else if (descOrAsc == AppConstants.byteOne) {
            val insensitiveOrder = String.CASE_INSENSITIVE_ORDER
            filteredPhotos.sortWith(AscendingComparator(insensitiveOrder))
        }
        return filteredPhotos
    }

    fun filterByTypes(photos: List<Photo>, filterTypes: List<Number>): List<Photo> {
        // An empty list or all four types means no filtering, and the input list itself is
        // returned.
        if (filterTypes.size == 0 || filterTypes.size == 4) {
            return photos
        }
        val filteredPhotos = mutableListOf<Photo>()
        // The else-if chain adds each photo at most once, as a copy, even when it fits several
        // selected types.
        for (photo in photos) {
            if (filterTypes.contains(AppConstants.sortModeNone) && FilePathUtils.isCustomType(photo.mediaType)) {
                filteredPhotos.add(photo.copy())
            } else if (filterTypes.contains(AppConstants.levelThree) && FilePathUtils.isSupportedType(photo.name, photo.mediaType)) {
                filteredPhotos.add(photo.copy())
            } else if (filterTypes.contains(AppConstants.levelOne) && FilePathUtils.isGif(photo.name)) {
                filteredPhotos.add(photo.copy())
            } else if (filterTypes.contains(AppConstants.levelTwo) && FilePathUtils.isDng(photo.name)) {
                filteredPhotos.add(photo.copy())
            }
        }
        return filteredPhotos
    }

    /**
     * Sorts in ascending order by dateModified, dateAdd or dateToken, depending on sortField. Any
     * other field falls back to dateAdd.
     */
    private class SortByFieldComparator(private val sortField: Byte) : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int {
            var timePhoto1: Long = o1.dateAdd
            var timePhoto2: Long = o2.dateAdd
            
            if (sortField.toInt() == AppConstants.sizeTwo) {
                timePhoto1 = o1.dateModified
                timePhoto2 = o2.dateModified
            } else if (sortField == AppConstants.offsetNone) {
                timePhoto1 = o1.dateAdd
                timePhoto2 = o2.dateAdd
            } else if (sortField.toInt() == AppConstants.sizeFour) {
                timePhoto1 = o1.dateToken
                timePhoto2 = o2.dateToken
            }
            return timePhoto1.compareTo(timePhoto2)
        }
    }

    /**
     * Same field choice as SortByFieldComparator, but with the operands swapped, so newer
     * timestamps come first.
     */
    private class SortByFieldReversedComparator(private val sortField: Byte) : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int {
            var timePhoto1: Long = o2.dateAdd
            var timePhoto2: Long = o1.dateAdd
            
            if (sortField.toInt() == AppConstants.sizeTwo) {
                timePhoto1 = o2.dateModified
                timePhoto2 = o1.dateModified
            } else if (sortField == AppConstants.offsetNone) {
                timePhoto1 = o2.dateAdd
                timePhoto2 = o1.dateAdd
            } else if (sortField.toInt() == AppConstants.sizeFour) {
                timePhoto1 = o2.dateToken
                timePhoto2 = o1.dateToken
            }
            return timePhoto1.compareTo(timePhoto2)
        }
    }

    /**
     * Compares o2 with o1 by name, which gives descending order using the supplied string
     * comparator.
     */
    private class DescendingComparator(private val comparator: Comparator<String>) : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int {
            return comparator.compare(o2.name, o1.name)
        }
    }

    private class AscendingComparator(private val comparator: Comparator<String>) : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int {
            return comparator.compare(o1.name, o2.name)
        }
    }
}
