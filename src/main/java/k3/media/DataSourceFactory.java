/*
 * Builds a Media3 source for a URL from an HTTP factory, with optional default headers, inside a
 * factory that also handles local schemes. For http(s) URLs with caching on, a disk cache sits in
 * front. Caches live in a static map keyed by folder, and deleteCache releases a folder's instance
 * before removing its files.
 */
package k3.media;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Media sources for MyIjkExo2MediaPlayer: local or http(s) with the request headers; with the cache on, through a cache in the folder [cacheKey] names. */
public final class DataSourceFactory {
    public Context context;
    public Map<String, String> headers;
    public String cacheDirectory;
    /**
     * Media3 allows only one SimpleCache per folder, so instances are shared by folder path across
     * all factories.
     */
    private static final Map<String, SimpleCache> caches = new HashMap<>();

    public MediaSource createMediaSource(String url, boolean hasHeaders, boolean useCache, String cacheKey) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        if (hasHeaders) http.setDefaultRequestProperties(headers);
        androidx.media3.datasource.DataSource.Factory upstream = new DefaultDataSource.Factory(context, http);
        // The prefix test matches both http and https. Local and content URLs skip the cache.
        if (useCache && cacheKey != null && Uri.parse(url).getScheme() != null && Uri.parse(url).getScheme().startsWith("http")) {
            cacheDirectory = cacheKey;
            // NoOpCacheEvictor never removes entries, so the folder grows until deleteCache.
            SimpleCache cache = caches.computeIfAbsent(cacheKey, dir -> new SimpleCache(new File(dir), new NoOpCacheEvictor(), new StandaloneDatabaseProvider(context)));
            upstream = new CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream);
        }
        return new DefaultMediaSourceFactory(upstream).createMediaSource(MediaItem.fromUri(url));
    }

    /** Closes the cache of [dir] and deletes the folder. */
    public static void deleteCache(String dir) {
        SimpleCache cache = caches.remove(dir);
        if (cache != null) cache.release();
        delete(new File(dir));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // Children go first, because File.delete removes only an empty folder. For a plain file,
        // listFiles returns null.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
