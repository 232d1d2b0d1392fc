/*
 * Builds the per-album rows shown to the user. All of the app's photos are grouped by album id
 * into Album summaries sorted by name. Cover records from the app config then replace each
 * matching album's uri, and albums whose ids are in the backup store's id list are marked
 * selected. Every Album is then mapped to an UploadAlbum. loadPhotos runs this pipeline and
 * publishes the result through the LiveData that getPhotos returns.
 */
package app.photos;

import android.app.Application;
import android.content.ContentUris;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cytano.gallery.MyApplication;
import com.cytano.gallery.activity.setting.UploadAlbum;

import app.album.api.Album;
import app.album.api.Photo;
import app.album3.AlbumCoverRecord;
import app.backup.BackUpAlbumStore;
import app.config.AlbumConfig;
import app.config.AppConfig;
import app.file.FilePathUtils;
import app.media.MediaUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class PhotoListViewModel extends AndroidViewModel {

    /**
     * Holds the latest list of UploadAlbum rows and is written only by loadPhotos.
     */
    private final MutableLiveData photos;

    public PhotoListViewModel(@NonNull Application application) {
        super(application);
        photos = new MutableLiveData<List<UploadAlbum>>();
    }

    public LiveData getPhotos() {
        return photos;
    }

    /**
     * Does all its work on the calling thread; postValue lets that be a background thread, with
     * observers receiving the value on the main thread later.
     */
    public void loadPhotos() {
        List<Long> selectIds = BackUpAlbumStore.INSTANCE.getIds();
        List<UploadAlbum> data = buildItems(selectIds);
        // toList gives observers a separate read-only list instead of the one buildItems returned.
        photos.postValue(CollectionsKt.toList(data));
    }

    /**
     * Appends one Album per distinct album id to arrayListOf; any entries already in it are kept
     * and sorted together with the new ones.
     */
    public static void groupPhotos(List<Photo> photoList, List arrayListOf) {
        // Each group keeps its photos in photoList order; a photo whose album id is null makes
        // groupingBy throw NullPointerException.
        Map<Long, List<Photo>> albumIdMap = photoList.stream().collect(Collectors.groupingBy(o -> (Long) IdMapper.INSTANCE.invoke(o)));
        Iterator<Map.Entry<Long, List<Photo>>> it = albumIdMap.entrySet().iterator();
        while (it.hasNext()) {
            List<Photo> photos = it.next().getValue();
            // Groups are never empty, so a photo is always found; when tokens are equal, max keeps
            // the earlier photo in the group.
            Photo recentPhoto = photos.stream().max(Comparator.comparing(o -> (Long) DateTokenGetter.INSTANCE.invoke(o))).orElse(null);
            // Photos of media type 1 and media type 3 are counted separately. For example, a group
            // of 5 with three type 1, one type 3 and one type 2 gives 3 and 1, so the two counts
            // need not add up to the group size.
            long imageCount = photos.stream().filter(o -> (Boolean) TypeOneFilter.INSTANCE.invoke(o)).count();
            long videoCount = photos.stream().filter(o -> (Boolean) TypeThreeFilter.INSTANCE.invoke(o)).count();
            // An album id with no entry in the app's name map gets an empty string.
            String projectId = MyApplication.Companion.getApp().getAlbumNames().get(recentPhoto.getAlbumId());
            projectId = projectId == null ? "" : projectId;
            // Name, mime type, uri, orientation and dates all come from the group's photo with the
            // largest date token; the total size is summed as a BigInteger so that many large
            // files cannot overflow a long.
            Album album = new Album(
                    recentPhoto.getAlbumId(),
                    recentPhoto.getAlbumName(),
                    FilePathUtils.INSTANCE.getMimeType(recentPhoto.getName()),
                    (int) imageCount,
                    (int) videoCount,
                    recentPhoto.getUri(),
                    recentPhoto.getOrientation(),
                    recentPhoto.getDateModified(),
                    recentPhoto.getDateAdd(),
                    false,
                    projectId,
                    photos.stream().map(o -> BigInteger.valueOf(o.getSize())).reduce(BigInteger.ZERO, BigInteger::add),
                    0,
                    recentPhoto.getSize(),
                    0L);
            arrayListOf.add(album);
        }

        albumIdMap.clear();

        // Sorting is skipped for zero or one album, where the order cannot change; otherwise
        // HashMap iteration order is replaced by name order.
        if (arrayListOf.size() > 1) {
            CollectionsKt.sortWith(arrayListOf, new NameComparator());
        }
    }

    private List<UploadAlbum> buildItems(List<Long> selectIds) {
        List<Album> albums = new ArrayList<>();
        List<Photo> photos = new ArrayList<>();
        Iterator photoSetIterator = MyApplication.Companion.getApp().getPhotos().iterator();
        AlbumConfig albumCover = AppConfig.INSTANCE.getConfig().getAlbumConfig();
        while (photoSetIterator.hasNext()) {
            photos.add((Photo) photoSetIterator.next());
        }

        // Fills albums before covers and selection flags are applied, because both loops below
        // read it.
        groupPhotos(photos, albums);
        HashMap<Long, AlbumCoverRecord> coverRecordMap = new HashMap<>();
        Iterator coverIterator = albumCover.getAss().iterator();
        while (coverIterator.hasNext()) {
            AlbumCoverRecord next = (AlbumCoverRecord) coverIterator.next();
            // If two cover records share an album id, the later one in the config wins.
            coverRecordMap.put(next.getAlbumId(), next);
        }
        for (Album album : albums) {
            AlbumCoverRecord albumCoverRecord = coverRecordMap.get(album.getAlbumId());
            if (albumCoverRecord != null) {
                // The cover's image id is appended as the last path segment of the content uri for
                // its media type, replacing the most recent photo's uri.
                Uri uri = ContentUris.withAppendedId(MediaUtil.INSTANCE.getMediaUri(albumCoverRecord.getMediaType()), albumCoverRecord.getImageId());
                album.setUri(uri);
            }
        }

        if (selectIds.size() > 0) {
            for (Album album : albums) {
                // contains is a linear scan, so this costs albums times selected ids comparisons;
                // albums not listed keep the false select flag passed to the constructor.
                if (selectIds.contains(album.getAlbumId())) {
                    album.setSelect(true);
                }
            }

        }

        // Keeps the name order produced by groupPhotos.
        return albums.stream().map(o -> (UploadAlbum) SettingItemMapper.INSTANCE.invoke(o)).collect(Collectors.toList());
    }
}
