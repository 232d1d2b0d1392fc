/*
 * Builds the album list shown to the user from the app-wide photo list and album-name map, and
 * publishes it through LiveData. loadAlbums starts a coroutine in viewModelScope that runs
 * collectAlbumItems and posts the result to albumsLiveData, so observers of getAlbumsLiveData
 * receive it. collectAlbumItems drops excluded albums, totals sizes and counts, hands per-folder
 * grouping to AlbumHelper.collectAlbums, and applies the configured sort order. It then prepends
 * synthetic albums, substitutes custom cover URIs and marks selected ids. The path helpers give
 * the Camera and Screenshots folders used to choose the screenshot album.
 */
package app.album3

import android.app.Application
import android.content.ContentUris
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.album.api.Album
import app.album.api.Photo
import app.album.move.AlbumHelper
import app.config.AlbumConfig
import app.core.AppConstants
import app.file.FilePathUtils
import app.store.HiddenAlbums
import app.media.MediaUtil
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import java.math.BigInteger
import kotlinx.coroutines.launch

class AlbumViewModel (application: Application) : AndroidViewModel(application) {
    /**
     * Both getters return this same instance; the mutable one lets callers post values directly.
     */
    private val albumsLiveData = MutableLiveData<MutableList<Album>>()
    private val albumFolder = "Screenshots"
    fun getMutableAlbumsLiveData(): MutableLiveData<MutableList<Album>> {
        return albumsLiveData
    }
    fun getAlbumsLiveData(): LiveData<MutableList<Album>> {
        return albumsLiveData
    }

    fun loadAlbums(config: AlbumConfig, selectAlbumIds: List<Long> = listOf()) {

        // The coroutine is cancelled with the ViewModel, and postValue delivers the list to
        // observers from whichever thread finishes the work.
        viewModelScope.launch {
            val albumItems = collectAlbumItems(config,selectAlbumIds)
            getMutableAlbumsLiveData().postValue(albumItems)
        }

    }

    private fun collectAlbumItems(config: AlbumConfig, selectAlbumIds: List<Long>): MutableList<Album> {
        val albumItems = mutableListOf<Album>()

        val albumNames = MyApplication.app.albumNames
        val photos = MyApplication.app.photos
        val hiddenIds = HiddenAlbums.ids
        val finalItems = mutableListOf<Album>()


        val cameraAlbumPath = getCameraAlbumPath()
        val picturesAlbumPath = getPicturesAlbumPath()
        var screenshotDcimPath = getScreenshotDcimPath()


        // Looks up the album whose stored path equals the folder; 0L means no match, and the
        // checks below skip the scan in that case.
        val picturesAlbumId = albumNames.entries.find { it.value ==  picturesAlbumPath }?.key ?: 0L
        val screenshotDcimId= albumNames.entries.find { it.value ==  screenshotDcimPath }?.key ?: 0L

        // The screenshot album is the one holding the most recently added screenshot
        var lastDateAdd = 0L
        var lastPhoto: Photo? = null
        if (picturesAlbumId.toInt() != 0) {
            photos.forEach {
                if (picturesAlbumId == it.albumId && it.dateAdd > lastDateAdd) {
                    lastDateAdd = it.dateAdd
                    lastPhoto = it
                }
            }
        }
        // This scan keeps lastDateAdd from the Pictures scan, so a DCIM screenshot must be
        // strictly newer to win. If both newest screenshots have dateAdd 100, the Pictures album
        // is kept.
        if (screenshotDcimId.toInt() != 0) {
            photos.forEach {
                if (screenshotDcimId == it.albumId && it.dateAdd > lastDateAdd) {
                    lastDateAdd = it.dateAdd
                    lastPhoto = it
                }
            }
        }
        if (lastPhoto != null) {
            // Falls back to the DCIM path when the chosen photo's album has no stored name.
            screenshotDcimPath = albumNames[lastPhoto!!.albumId] ?: screenshotDcimPath
        }


        val listExcludAlbums = config.excludAlbums.map {
            it.id
        }.toHashSet()
        val photos1 = photos.filter {
            !listExcludAlbums.contains(it.albumId)
        }

        // Sizes are summed as BigInteger, so large totals cannot overflow a Long.
        var size = BigInteger.ZERO
        var videoSize = BigInteger.ZERO
        var bCount = 0
        var videoCount = 0
        var photoCount =0
        var item: Photo? = null

        val newPhotos = mutableListOf<Photo>()
        val videosPhotos = mutableListOf<Photo>()
        photos1.forEach {
            newPhotos.add(it)
            photoCount += 1
            size = size.add(BigInteger.valueOf(it.size))

            // mediaType 3 is counted as video; every other type is counted in bCount, the image
            // count of the Recent album.
            if (it.mediaType.toInt() == 3) {
                videosPhotos.add(it)
                videoSize = videoSize.add(BigInteger.valueOf(it.size))
                videoCount += 1
            } else {
                bCount++
            }

            // Keeps the newest photo by dateAdd; on a tie, the earlier one in the list stays.
            if (item == null || it.dateAdd > item!!.dateAdd) {
                item = it
            }
        }

        var fSize = BigInteger.ZERO
        var fCount = 0
        var fVideoCount = 0
        var descPhoto: Photo? = null
        newPhotos.forEach {
            // Ids are compared as strings. descPhoto is the first match in list order, not the
            // newest. Every match adds to fSize, but only types 1 and 3 are counted.
            if (hiddenIds.contains(it.id.toString())) {
                fSize = fSize.add(BigInteger.valueOf(it.size))

                if (descPhoto == null) {
                    descPhoto = it
                }

                if (it.mediaType.toInt() == 1) {
                    fCount++
                } else if (it.mediaType.toInt() == 3) {
                    fVideoCount++
                }

            }
        }

        // Per-folder albums come from AlbumHelper.collectAlbums, using the camera path and the
        // screenshot path chosen above.
        AlbumHelper.collectAlbums(newPhotos, cameraAlbumPath, screenshotDcimPath, finalItems, albumItems, config)



        // Albums named in config.sort get a 1-based position and move to the front in that order.
        // For sort [7, 3], album 7 gets 1 and album 3 gets 2. The others keep their relative
        // order. If an id appears twice, its last index wins.
        val albumIds = config.sort
        if (albumIds.size > 0) {
            val finalAlbumItems = albumItems.filter { albumIds.contains(it.albumId) }.map {
                albumIds.forEachIndexed { index, l ->
                    if (it.albumId == l) {
                        it.sort = index + 1
                    }
                }
                it
            }.toMutableList()
            albumItems.removeIf { obj -> albumIds.contains(obj.albumId) }

            if (finalAlbumItems.size > 1) {
                finalAlbumItems.sortWith(Comparator { o1, o2 -> o1.sort.compareTo(o2.sort)} )
            }
            albumItems.addAll(0, finalAlbumItems)
        }

        if (videosPhotos.size > 0) {
            // The video album takes its cover from the video with the largest dateToken, and its
            // image count is 0.
            val lastPhoto = videosPhotos.maxBy { it.dateToken }
            val album = Album(
                AppConstants.errorLong,
                MyApplication.app.getString(R.string.video),
                FilePathUtils.getMimeType(lastPhoto.name),
                0, videosPhotos.size, lastPhoto.uri,
                lastPhoto.orientation, lastPhoto.dateModified, lastPhoto.dateAdd,
                false, "",
                videoSize, 0, lastPhoto.size
            )
            // Each synthetic album is inserted at index 0, so the final order is Recent, the album
            // for HiddenAlbums.ids, then Video.
            finalItems.add(0, album)
        }
        if ((fCount >0 || fVideoCount >0) && descPhoto != null) {
            val album = Album(
                AppConstants.unsetLong,
                MyApplication.app.getString(R.string.favarite),
                FilePathUtils.getMimeType(descPhoto!!.name),
                fCount, fVideoCount, descPhoto!!.uri,
                descPhoto!!.orientation, descPhoto!!.dateModified, descPhoto!!.dateAdd,
                false, "",
                fSize, 0, descPhoto!!.size
            )
            finalItems.add(0, album)
        }
        // photoCount > 0 means the loop ran at least once, so item is non-null for the !! below.
        if (photoCount > 0) {
            val album = Album(
                AppConstants.cancelledLong,
                MyApplication.app.getString(R.string.recent),
                FilePathUtils.getMimeType(item!!.name),
                bCount, videoCount, item!!.uri,
                item!!.orientation, item!!.dateModified, item!!.dateAdd,
                false, "",
                size, 0, item!!.size
            )
            finalItems.add(0, album)
        }
        // Synthetic and helper-built finalItems go ahead of the sorted folder albums.
        albumItems.addAll(0, finalItems)


        val albumMap = HashMap<Long, AlbumCoverRecord>()
        // If two cover records share an albumId, the later one overwrites the earlier.
        config.ass.forEach {
            albumMap[it.albumId] = it
        }

        albumItems.forEach {
            val albumCoverRecord =  albumMap[it.albumId]
            if (albumCoverRecord != null) {
                // The cover URI is the content URI for the record's media type with imageId
                // appended.
                it.uri = ContentUris.withAppendedId(MediaUtil.getMediaUri(albumCoverRecord.mediaType), albumCoverRecord.imageId)
            }
        }

        // This only ever sets isSelect to true; albums that are not listed keep their current
        // flag.
        if (selectAlbumIds.size > 0) {
            albumItems.forEach {
                if (selectAlbumIds.contains(it.albumId)) {
                    it.isSelect = true
                }
            }
        }

        // Filtering again removes any album whose id is excluded, including the synthetic ones.
        return albumItems.filter {
            !listExcludAlbums.contains(it.albumId)
        }.toMutableList()
    }



    fun getCameraAlbumPath(): String {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).absolutePath + "/Camera"
    }

    /**
     * The Pictures and DCIM variants both append albumFolder, so they differ only in the public
     * directory.
     */
    fun getPicturesAlbumPath(): String {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).absolutePath + "/$albumFolder"
    }

    fun getScreenshotDcimPath(): String {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).absolutePath + "/$albumFolder"
    }
}
