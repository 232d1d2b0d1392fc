/*
 * Builds a list of PickerAlbum items for the album entries listed in the album config and
 * publishes it through results. loadItems collects the entries' ids with IdExtractor and keeps the
 * app's photos whose album id is among them, using InListMatcher. It then groups those photos into
 * albums with AlbumHelper and matches each entry to its album with SameIdMatcher.
 */
package app.album.api;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.album.move.AlbumHelper;
import app.config.AlbumConfig;
import app.config.AlbumEntry;
import app.config.AppConfig;

import com.cytano.gallery.MyApplication;
import com.cytano.gallery.activity.PickerAlbum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class GalleryViewModel extends AndroidViewModel {
  /**
   * Holds the latest list from loadItems; getResults exposes it as read-only LiveData.
   */
  private final MutableLiveData results;

  public GalleryViewModel(Application app){
     super(app);
    Intrinsics.checkNotNullParameter(app, "application");
    this.results = new MutableLiveData();
  }

  /**
   * These three helpers adapt Kotlin Function1 objects to the Java stream lambdas used in
   * loadItems.
   */
  private static final Long applyAsLong(Function1 function, Object p0) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    return (Long) function.invoke(p0);
  }

  private static final boolean applyAsBoolean(Function1 function, Object p0) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    return (Boolean) function.invoke(p0);
  }

  private static final boolean applyAsBooleanPredicate(Function1 function, Object p0) {
    Intrinsics.checkNotNullParameter(function, "$tmp0");
    return (Boolean) function.invoke(p0);
  }

  public final LiveData getResults() {
    return this.results;
  }

  public final void loadItems() {
    AlbumConfig albumConfig = AppConfig.INSTANCE.getConfig().getAlbumConfig();
    List items = new ArrayList();
    Stream entryStream = albumConfig.getExcludAlbums().stream();
    Function1 idExtractor = IdExtractor.INSTANCE;
    List ids = (List) entryStream.map(entry -> applyAsLong(idExtractor, entry)).collect(Collectors.toList());
    Stream photoStream = MyApplication.getApp().getPhotos().stream();
    Function1 inListMatcher = new InListMatcher(ids);
    List photos = (List) photoStream.filter(photo -> applyAsBoolean(inListMatcher, photo)).collect(Collectors.toList());
    Intrinsics.checkNotNull(photos);
    Collection albums = AlbumHelper.buildAlbums(photos, albumConfig);

    // Loops over the config entries, so the output follows the config's order and entries with no
    // matching album are skipped.
    for (AlbumEntry entry : (List<AlbumEntry>) albumConfig.getExcludAlbums()) {
      Stream albumStream = albums.stream();
      Function1 sameIdMatcher = new SameIdMatcher(entry);
      Optional match = albumStream.filter(candidate -> applyAsBooleanPredicate(sameIdMatcher, candidate)).findFirst();
      if (match.isPresent()) {
        Object value = match.get();
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        Album album = (Album) value;
        // The PickerAlbum id is parsed from the album URI's last path segment, so a URI ending in
        // /1234 gives 1234; a non-numeric segment makes parseLong throw NumberFormatException.
        String lastPathSegment = album.getUri().getLastPathSegment();
        if (lastPathSegment != null) {
          items.add(new PickerAlbum(Long.parseLong(lastPathSegment), album.getUri(), album.getMimeType(), album.getAlbumId(), false, album.getDateModified(), album.getOrientation(), album.getAlbumsName(), album.getPath(), album.getSize()));
        }
      }
    }

    // postValue hands the list to observers on the main thread, so loadItems can run on a
    // background thread.
    this.results.postValue(items);
  }
}
