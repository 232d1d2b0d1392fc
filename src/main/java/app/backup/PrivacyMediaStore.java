/*
 * Keeps the records for private-album media in one key-value store, with the files in directories
 * under albumRoot. All records live in a single PhotoList under the key "medias". Each method
 * decodes that whole list, treating a missing entry as empty, then filters or edits it, and the
 * mutators encode the whole list back. Removals pass a predicate class to removeIf; the album and
 * selection predicates also delete the matching files as they run. scanMedia reads image EXIF or
 * video metadata into a new "Camera" record, and getAlbums groups records by their parent
 * directory for display.
 */
package app.backup;

import android.media.MediaMetadataRetriever;

import androidx.exifinterface.media.ExifInterface;

import app.exif.ExifUtils;
import app.file.FilePathUtils;

import app.netdisk.AppContext;
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holder for static members only: every method is static and the constructor is private.
 */
public final class PrivacyMediaStore {
    
    public static final PrivacyMediaStore INSTANCE = new PrivacyMediaStore();
    
    /**
     * The store is opened with id "privacyPhoto". albumRoot is resolved once, at class load, to
     * the app's external files directory "privacy_album". Android returns null there when external
     * storage is unavailable, which is why getAlbums and renameAlbum check it with checkNotNull.
     */
    private static MMKV store = MMKV.mmkvWithID("privacyPhoto", 2);public static final File albumRoot = AppContext.instance.getContext().getExternalFilesDir("privacy_album");
    
    /**
     * Adapts a Kotlin Function1 to the Predicate that removeIf expects by casting and unboxing its
     * Boolean result. The next two helpers do the same for the path and selection predicates.
     */
    private static final boolean matchesAlbum(final Function1 function1, final Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Boolean) function1.invoke(obj);
    }
    
    private static final boolean matchesPath(final Function1 function1, final Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Boolean) function1.invoke(obj);
    }
    
    private static final boolean matchesSelected(final Function1 function1, final Object obj) {
        Intrinsics.checkNotNullParameter(function1, "$tmp0");
        return (Boolean) function1.invoke(obj);
    }
    
    /**
     * Appends without looking for an existing record with the same path, so adding one file twice
     * stores two records. The whole list is written back at once.
     */
    public static final void addMedia(final PrivacyPhoto photo) {
        Intrinsics.checkNotNullParameter(photo, "photo");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        photoList.getPhotos().add(photo);
        store.encode("medias", photoList);
    }
    
    /**
     * Drops every record whose album name equals albumName. The predicate deletes each matching
     * file during removeIf, so the files are gone before the list is saved. The album directory
     * itself is not removed here.
     */
    public static final void removeAlbumMedia(final String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        final Collection photos = photoList.getPhotos();
        final Function1 function1 = (Function1)new AlbumDeletePredicate(albumName);
        photos.removeIf(obj -> matchesAlbum(function1, obj));
        store.encode("medias", photoList);
    }
    
    /**
     * Removes every record whose path equals filepath exactly. The file on disk is not touched.
     */
    public static final void removeMedia(final String filepath) {
        Intrinsics.checkNotNullParameter(filepath, "filepath");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        final Collection photos = photoList.getPhotos();
        final Function1 function1 = (Function1)new PathMatchPredicate(filepath);
        photos.removeIf(obj -> matchesPath(function1, obj));
        store.encode("medias", photoList);
    }
    
    /**
     * selected holds file paths. Each record whose path is in the list is dropped and its file
     * deleted. Paths in selected that have no record are simply ignored.
     */
    public static final void removeSelectedMedia(final List selected) {
        Intrinsics.checkNotNullParameter(selected, "selected");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        final Collection photos = photoList.getPhotos();
        final Function1 function1 = (Function1)new SelectedDeletePredicate(selected);
        photos.removeIf(obj -> matchesSelected(function1, obj));
        store.encode("medias", photoList);
    }
    
    /**
     * True only for an existing directory named albumName under albumRoot. A plain file with that
     * name gives false.
     */
    public static final boolean albumExists(final String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        final File file = new File(PrivacyMediaStore.albumRoot, albumName);
        return file.exists() && file.isDirectory();
    }
    
    /**
     * Matches album names exactly and case-sensitively, returning a new list. For the empty name
     * it returns the decoded list itself. Edits to that list persist only if it is encoded again,
     * as updateMediaInfo does.
     */
    public static final List<PrivacyPhoto> getMediasByAlbum(final String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        // An empty album name means all stored media
        if (Intrinsics.areEqual(albumName, "")) {
            return photoList.getPhotos();
        }
        final Iterable photos = photoList.getPhotos();
        Collection destination = new ArrayList();
        for (final Object next : photos) {
            if (Intrinsics.areEqual(((PrivacyPhoto)next).getAlbumName(), albumName)) {
                destination.add(next);
            }
        }
        return CollectionsKt.toMutableList((Collection)destination);
    }
    
    /**
     * Returns the "Camera" record with the largest dateToken, or null when there is none. Because
     * the test uses <=, a later record with an equal token replaces an earlier one. Example:
     * tokens 5, 9, 9 in list order select the third record.
     */
    public static final PrivacyPhoto getCameraMedia() {
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        final Iterable<PrivacyPhoto> photos = photoList.getPhotos();
        PrivacyPhoto latest = null;
        for (final PrivacyPhoto next : photos) {
            if (Intrinsics.areEqual(next.getAlbumName(), "Camera") && (latest == null || latest.getDateToken() <= next.getDateToken())) {
                latest = next;
            }
        }
        return latest;
    }
    
    /**
     * Decodes the whole list on every call just to count all records.
     */
    public static final int getMediaCount() {
        return getMediasByAlbum("").size();
    }
    
    public static final File getAlbumRoot() {
        return PrivacyMediaStore.albumRoot;
    }
    
    /**
     * Builds one PrivacyPhotoItem per parent directory that holds at least one record. Directories
     * under albumRoot that have no records produce no entry. albumRoot is created first if it is
     * missing.
     */
    public static final List<PrivacyPhotoItem> getAlbums() {
        final File albumRoot = PrivacyMediaStore.albumRoot;
        Intrinsics.checkNotNull((Object)albumRoot);
        if (!albumRoot.exists()) {
            albumRoot.mkdirs();
        }
        // listFiles returns null when the path cannot be listed as a directory; the check then
        // throws instead of returning an empty result.
        final File[] listFiles = albumRoot.listFiles();
        Intrinsics.checkNotNullExpressionValue((Object)listFiles, "listFiles(...)");
        Collection directories = new ArrayList();
        // Only subdirectories are kept; loose files in albumRoot are skipped.
        for (final File value : listFiles) {
            if (value.isDirectory()) {
                directories.add(value);
            }
        }
        final Iterable iterable = directories;
        Collection directoryPaths = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        final Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            directoryPaths.add(((File)iterator.next()).getAbsolutePath() + "/");
        }
        final List<String> list = (List<String>)CollectionsKt.toMutableList((Collection)directoryPaths);
        final List albums = new ArrayList();
        final Iterable allMedias = getMediasByAlbum("");
        // Groups records by the parent directory of their path, as given by
        // FilePathUtils.getParentPath. The LinkedHashMap keeps groups in first-seen order, which
        // becomes the result order when the sort below is skipped.
        final Map linkedHashMap = new LinkedHashMap();
        for (final Object next : allMedias) {
            final String parentPath = FilePathUtils.INSTANCE.getParentPath(((PrivacyPhoto)next).getPath());
            Object group;
            if ((group = linkedHashMap.get(parentPath)) == null) {
                group = new ArrayList();
                linkedHashMap.put(parentPath, group);
            }
            ((List)group).add(next);
        }
        for (final Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            final String key = (String) entry.getKey();
            int imageCount = 0;
            int videoCount = 0;
            PrivacyPhoto cover = null;
            // Example: a group with types 3, 1, 1 and dateAdded values 7, 4, 9 gives videoCount 1,
            // imageCount 2, and the second record as cover.
            for (final PrivacyPhoto photo : (List<PrivacyPhoto>) entry.getValue()) {
                // Media type 3 is a video, anything else counts as an image
                if (photo.getMediaType() == 3) {
                    ++videoCount;
                }
                else {
                    ++imageCount;
                }
                // Represent the album by its item with the smallest dateAdded
                if (cover != null && cover.getDateAdded() <= photo.getDateAdded()) {
                    continue;
                }
                cover = photo;
            }
            // Cannot be null here, because each group was created only when a record was added to
            // it.
            Intrinsics.checkNotNull((Object)cover);
            // Path, album name and orientation come from the cover alone. If records in one
            // directory carry different album names, the cover's name is the one shown. The
            // remaining arguments are fixed values.
            albums.add(new PrivacyPhotoItem(cover.getPath(), cover.getAlbumName(), "", imageCount, videoCount, false, 0, "", cover.getOrientation(), 0L));
            list.remove(key);
        }
        // Sorts by album name using locale collation. A single album needs no sort.
        if (albums.size() > 1) {
            CollectionsKt.sortWith(albums, (Comparator)new AlbumNameComparator());
        }
        return albums;
    }
    
    /**
     * Returns the first record whose path matches exactly, or null. An empty path returns null
     * before the list is scanned.
     */
    public static final PrivacyPhoto getMediaByPath(final String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        if (Intrinsics.areEqual(path, "")) {
            return null;
        }
        final Iterable photos = photoList.getPhotos();
        Collection destination = new ArrayList();
        for (final Object next : photos) {
            if (Intrinsics.areEqual(((PrivacyPhoto)next).getPath(), path)) {
                destination.add(next);
            }
        }
        return (PrivacyPhoto)CollectionsKt.firstOrNull((List)destination);
    }
    
    /**
     * Same filter as getMediasByAlbum, except that the empty name matches only records whose album
     * name is empty, not all records.
     */
    public static final List<PrivacyPhoto> getAlbumMedias(final String albumName) {
        Intrinsics.checkNotNullParameter(albumName, "albumName");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        final Iterable photos = photoList.getPhotos();
        Collection destination = new ArrayList();
        for (final Object next : photos) {
            if (Intrinsics.areEqual(((PrivacyPhoto)next).getAlbumName(), albumName)) {
                destination.add(next);
            }
        }
        return CollectionsKt.toMutableList((Collection)destination);
    }
    
    /**
     * Gives every record in album preName the new album name and a path rebuilt as
     * albumRoot/currentAlbumName/record name; for example, record "a.jpg" moves to
     * ".../currentAlbumName/a.jpg". These edits are made in memory first.
     */
    public static final void renameAlbum(final String preName, final String currentAlbumName) {
        Intrinsics.checkNotNullParameter(preName, "preName");
        Intrinsics.checkNotNullParameter(currentAlbumName, "currentAlbumName");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        for (final PrivacyPhoto privacyPhoto : (List<PrivacyPhoto>) photoList.getPhotos()) {
            if (Intrinsics.areEqual(privacyPhoto.getAlbumName(), preName)) {
                privacyPhoto.setAlbumName(currentAlbumName);
                final File albumRoot = PrivacyMediaStore.albumRoot;
                Intrinsics.checkNotNull((Object)albumRoot);
                privacyPhoto.setPath(albumRoot.getAbsolutePath() + "/" + currentAlbumName + "/" + privacyPhoto.getName());
            }
        }
        final File file = PrivacyMediaStore.albumRoot;
        // The edited list is saved only when the directory rename succeeds. If renameTo returns
        // false, the stored records keep their old names and paths.
        if (!new File(file, preName).renameTo(new File(file, currentAlbumName))) {
            return;
        }
        store.encode("medias", photoList);
    }
    
    /**
     * photoId is compared with each record's path. Only the first match gets the new path, plus a
     * name taken from the last segment of that path. The list is written back even when nothing
     * matched.
     */
    public static final void updateMediaPath(final String photoId, final String absolutePath) {
        Intrinsics.checkNotNullParameter(photoId, "photoId");
        Intrinsics.checkNotNullParameter(absolutePath, "absolutePath");
        PhotoList photoList = (PhotoList)store.decodeParcelable("medias", PhotoList.class);
        if (photoList == null) {
            photoList = new PhotoList();
        }
        for (final PrivacyPhoto privacyPhoto : (List<PrivacyPhoto>) photoList.getPhotos()) {
            if (Intrinsics.areEqual(privacyPhoto.getPath(), photoId)) {
                privacyPhoto.setPath(absolutePath);
                privacyPhoto.setName(FilePathUtils.INSTANCE.getLastSegment(privacyPhoto.getPath()));
                break;
            }
        }
        store.encode("medias", photoList);
    }
    
    /**
     * Reads the file's metadata and stores a new record in the "Camera" album through addMedia.
     * The type byte is 3 for video and 1 otherwise; size and lastModified come from the file. The
     * last flag is true only when a positive date token was found. Checked exceptions, such as
     * IOException from ExifInterface, are rethrown unchanged through sneakyThrow.
     */
    public static final PrivacyPhoto scanMedia(final String filePath, final boolean isVideo) {
        try {
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            final String lastSegment = FilePathUtils.INSTANCE.getLastSegment(filePath);
            final File file = new File(filePath);
            int orientation = 0;
            int height = 0;
            int width = 0;
            long dateToken = 0L;
            // Images take their date from the EXIF date-time string. Width, height and orientation
            // fall back to 0 when their tags are missing.
            if (!isVideo) {
                final ExifInterface exifInterface = new ExifInterface(file);
                file.lastModified();
                String dateTime = ExifUtils.INSTANCE.getDateTime(exifInterface);
                if (dateTime == null) {
                    dateTime = "";
                }
                if (dateTime.length() > 0) {
                    // Parsed in the default time zone. A date not in this pattern is only logged,
                    // and dateToken stays 0.
                    try {
                        dateToken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime).getTime();
                    }
                    catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                }
                width = exifInterface.getAttributeInt("ImageWidth", 0);
                height = exifInterface.getAttributeInt("ImageLength", 0);
                orientation = exifInterface.getAttributeInt("Orientation", 0);
            }
            long duration = 0L;
            long bitrate = 0L;
            if (isVideo) {
                final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(filePath);
                    // Metadata keys: 20 bitrate, 18 width, 19 height, 9 duration, 5 date
                    final String bitrateValue = mediaMetadataRetriever.extractMetadata(20);
                    bitrate = (bitrateValue != null) ? Long.parseLong(bitrateValue) : 0L;
                    final String widthValue = mediaMetadataRetriever.extractMetadata(18);
                    if (widthValue != null) {
                        width = Integer.parseInt(widthValue);
                    }
                    final String heightValue = mediaMetadataRetriever.extractMetadata(19);
                    if (heightValue != null) {
                        height = Integer.parseInt(heightValue);
                    }
                    final String durationValue = mediaMetadataRetriever.extractMetadata(9);
                    duration = (durationValue != null) ? Long.parseLong(durationValue) : 0L;
                    final String dateValue = mediaMetadataRetriever.extractMetadata(5);
                    if (dateValue != null) {
                        // The recording date is parsed as UTC with the first pattern. The second
                        // pattern has no milliseconds field, so they are lost in the
                        // format-and-parse round trip.
                        final DateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'", Locale.getDefault());
                        final DateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            final Date parse = simpleDateFormat.parse(dateValue);
                            simpleDateFormat2.setTimeZone(TimeZone.getDefault());
                            // Convert the UTC recording date into local time
                            final Date localDate = simpleDateFormat2.parse(simpleDateFormat2.format(parse));
                            if (localDate != null) {
                                dateToken = localDate.getTime();
                            }
                            else {
                                dateToken = 0L;
                            }
                        }
                        catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                catch (Exception ex) {
                    // Any failure, including a number that fails to parse, is only printed. Values
                    // read before the failure are kept and the rest stay 0; the retriever is
                    // released in every case.
                    System.out.println(ex);
                }
                finally {
                    mediaMetadataRetriever.release();
                }
            }
            final PrivacyPhoto photo = new PrivacyPhoto(lastSegment, (byte) (isVideo ? 3 : 1), file.lastModified(), file.length(), dateToken, duration, bitrate, width, height, orientation, filePath, "Camera", dateToken > 0L);
            addMedia(photo);
            return photo;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Refreshes size, dimensions, duration, bitrate and orientation for the stored record with
     * path filePath, returning null when no record has that path. For an image, duration and
     * bitrate are reset to 0; for a video, orientation is reset to 0.
     */
    public static final PrivacyPhoto updateMediaInfo(final String filePath, final boolean isVideo) {
        try {
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            final PrivacyPhoto mediaByPath = getMediaByPath(filePath);
            if (mediaByPath == null) {
                return null;
            }
            final File file = new File(filePath);
            mediaByPath.setSize(file.length());
            long duration = 0L;
            int orientation = 0;
            int width = 0;
            int height = 0;
            long bitrate = 0L;
            if (!isVideo) {
                final ExifInterface exifInterface = new ExifInterface(file);
                width = exifInterface.getAttributeInt("ImageWidth", 0);
                height = exifInterface.getAttributeInt("ImageLength", 0);
                orientation = exifInterface.getAttributeInt("Orientation", 0);
            }
            else {
                final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(filePath);
                    // Metadata keys: 20 bitrate, 18 width, 19 height, 9 duration
                    final String bitrateValue = mediaMetadataRetriever.extractMetadata(20);
                    bitrate = (bitrateValue != null) ? Long.parseLong(bitrateValue) : 0L;
                    final String widthValue = mediaMetadataRetriever.extractMetadata(18);
                    width = (widthValue != null) ? Integer.parseInt(widthValue) : 0;
                    final String heightValue = mediaMetadataRetriever.extractMetadata(19);
                    height = (heightValue != null) ? Integer.parseInt(heightValue) : 0;
                    final String durationValue = mediaMetadataRetriever.extractMetadata(9);
                    if (durationValue != null) {
                        duration = Long.parseLong(durationValue);
                    }
                }
                catch (Exception ignored) {
                    // Unreadable metadata leaves the values not yet read at zero
                }
                finally {
                    mediaMetadataRetriever.release();
                }
            }
            mediaByPath.setWidth(width);
            mediaByPath.setHeight(height);
            mediaByPath.setDuration(duration);
            mediaByPath.setBitrate(bitrate);
            mediaByPath.setOrientation(orientation);
            // mediaByPath was decoded separately. Its new values are copied onto each record with
            // the same path in a freshly decoded full list, and that full list is what gets
            // written back.
            final List mediasByAlbum = getMediasByAlbum("");
            for (final PrivacyPhoto privacyPhoto : (List<PrivacyPhoto>) mediasByAlbum) {
                if (Intrinsics.areEqual(privacyPhoto.getPath(), filePath)) {
                    privacyPhoto.setSize(mediaByPath.getSize());
                    privacyPhoto.setWidth(mediaByPath.getWidth());
                    privacyPhoto.setHeight(mediaByPath.getHeight());
                    privacyPhoto.setDuration(mediaByPath.getDuration());
                    privacyPhoto.setBitrate(mediaByPath.getBitrate());
                    privacyPhoto.setOrientation(mediaByPath.getOrientation());
                }
            }
            PrivacyMediaStore.store.encode("medias", new PhotoList(mediasByAlbum));
            return mediaByPath;
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    private PrivacyMediaStore() {
    }
    
    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
