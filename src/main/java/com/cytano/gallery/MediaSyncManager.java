/*
 * Feeds new or changed photo and video ids into the album library and periodically saves the app's
 * photo list and album names. Content observers on four MediaStore collections forward single ids
 * at once. Ids placed in pendingQueue are handled in batches by a one-second task on a single
 * scheduler thread, and a second task on that thread saves the stored data every 30 seconds.
 * registerObservers starts both paths.
 */
package com.cytano.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import app.album.move.AlbumHelper;
import app.album.move.QueueDrainer;
import app.album.api.PhotoBatch;
import app.event.LiveEventPoster;
import app.event.StringMapParcel;
import app.store.PhotoDataStore;
import media.MapParcelStore;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;


public final class MediaSyncManager {

    public static final MediaSyncManager instance = new MediaSyncManager();

    public static final ArrayBlockingQueue<String> pendingQueue = new ArrayBlockingQueue<>(100000);

    /**
     * One thread, so the flush and sync tasks never run at the same time.
     */
    private static ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    private MediaSyncManager() {
    }

    // Drains queued media ids every second and syncs stored data every 30 seconds
    private void scheduleTasks(final Context ctx) {
        // The first flush runs after 3 seconds, and each later one starts 1 second after the
        // previous one ends. Because a drain can itself wait up to a second, a cycle can take
        // about two seconds.
        executor.scheduleWithFixedDelay(() -> flushQueue(ctx), 3, 1, TimeUnit.SECONDS);
        executor.scheduleWithFixedDelay(this::triggerSync, 20, 30, TimeUnit.SECONDS);
    }

    // Takes up to 100 queued ids, waiting at most one second, and hands them to AlbumHelper as longs
    private static void flushQueue(final Context ctx) {
        ArrayList pending = new ArrayList();
        QueueDrainer.drainBatch(pendingQueue, pending, 100, 1L, TimeUnit.SECONDS);
        if (!pending.isEmpty()) {
            List mediaIds;
            Stream streamMediaIds = pending.stream();
            Function1 parseFn = LongParser.instance;
            // Each queued string must be a decimal id. A NumberFormatException thrown here escapes
            // the scheduled task, and ScheduledExecutorService then suppresses all later runs of
            // that task.
            Stream streamLongs = streamMediaIds.map((item) -> { return MediaSyncManager.mapToLong(parseFn, item); });
            mediaIds = (List)streamLongs.collect(Collectors.toList());
            // Unlike the observer path, no completion callback is passed here.
            AlbumHelper.addPhotosToLibrary(ctx, mediaIds, null);
        }
    }

    /**
     * Casts the parser's untyped Object result back to Long so the stream holds Long values.
     */
    private static final Long mapToLong(Function1 parser, Object value) {
        return (Long)parser.invoke(value);
    }

    private final void triggerSync() {
        syncSettings();
    }

    public final ArrayBlockingQueue<String> getPendingQueue() {
        return pendingQueue;
    }


    /**
     * Call once: each call schedules another pair of tasks and registers the observer again on all
     * four uris.
     */
    public final void registerObservers(final Context ctx) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        scheduleTasks(ctx);
        // A main-looper handler makes onChange run on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ContentObserver observer = new MediaChangeObserver(ctx, handler);
        ContentResolver resolver = ctx.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // Passing true also reports changes to single-item uris below the collection, whose last
        // segment onChange reads as the id.
        resolver.registerContentObserver(uri, true, observer);
        resolver = ctx.getContentResolver();
        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        resolver.registerContentObserver(uri, true, observer);
        resolver = ctx.getContentResolver();
        uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

        resolver.registerContentObserver(uri, true, observer);
        resolver = ctx.getContentResolver();
        uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

        resolver.registerContentObserver(uri, true, observer);
    }

    /**
     * Synchronized so that the scheduled call and any outside call never write the two stores
     * concurrently.
     */
    public final synchronized void syncSettings() {
        MyApplication.Companion companion = MyApplication.Companion;
        PhotoDataStore.instance.save(new PhotoBatch(companion.getApp().getPhotos()));
        MapParcelStore.set(new StringMapParcel(companion.getApp().getAlbumNames()));
    }

    // Passes the id from the last path segment of a changed media uri to AlbumHelper
    public static final class MediaChangeObserver extends ContentObserver {
        /**
         * Context passed to AlbumHelper for each change.
         */
        final Context context;

        MediaChangeObserver(final Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri != null) {
                try {
                    String pathSegment = uri.getLastPathSegment();
                    if (pathSegment != null) {
                        AlbumHelper.addPhotosToLibrary(context, CollectionsKt.mutableListOf(new Long[]{Long.parseLong(pathSegment)}), ObserverInitAction.instance);
                    }
                } catch (NumberFormatException ignored) {
                    // the last path segment is not a numeric id
                } catch (Exception e) {
                    Timber.Tree logger = Timber.tag("MyApplication");
                    String stackTrace = Log.getStackTraceString(e);
                    logger.e("处理ContentObserver异常:" + uri + stackTrace);
                }
            }
        }

        /**
         * Completion callback passed with each id from the observer; invoking it posts to three
         * event channels.
         */
        static final class ObserverInitAction extends Lambda implements Function0 {
            static final ObserverInitAction instance = new ObserverInitAction();

            public final void postChannels() {
                LiveEventPoster eventPoster = LiveEventPoster.instance;
                // 01 is an octal literal and equals 1; the same value is posted to all three
                // channels.
                byte firstChannel = 01;
                eventPoster.postFirstChannel(firstChannel);
                eventPoster.postSecondChannel(firstChannel);
                eventPoster.postThirdChannel(firstChannel);
            }
            @Override
            public Object invoke() {
                postChannels();
                return Unit.INSTANCE;
            }
            ObserverInitAction() {
                super(0);
            }
        }
    }

    /**
     * Adapts Long.parseLong to the untyped Function1 used by flushQueue's stream map. A null id
     * fails the null check, and a non-numeric id throws NumberFormatException.
     */
    static final class LongParser extends Lambda implements Function1 {
        static final LongParser instance = new LongParser();

        public final Long parse(String idStr) {
            Intrinsics.checkNotNull(idStr);
            return Long.parseLong(idStr);
        }

        @Override
        public Object invoke(Object id) {
            return parse((String) id);
        }
        LongParser() {
            super(1);
        }
    }

}
