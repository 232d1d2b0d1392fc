package db;

import android.content.ContentValues;
import android.database.Cursor;

import io.github.edsuns.adfilter.DownloadState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/** Ad-filter lists: rename, download (the list goes to files/filters/ID.txt, its rules are counted), cancel and remove. */
public final class FilterRepository {
    private final AppDatabase database;
    private final File dir;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, Call> running = new ConcurrentHashMap<>();

    FilterRepository(AppDatabase database, File filesDir) {
        this.database = database;
        this.dir = new File(filesDir, "filters");
    }

    private void update(String id, ContentValues values) {
        database.getWritableDatabase().update("filters", values, "id = ?", new String[]{id});
    }

    private void setState(String id, DownloadState state) {
        ContentValues values = new ContentValues();
        values.put("download_state", state.name());
        update(id, values);
    }

    public void renameFilter(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        update(id, values);
    }

    public void removeFilter(String id) {
        cancelDownload(id);
        database.getWritableDatabase().delete("filters", "id = ?", new String[]{id});
        new File(dir, id + ".txt").delete();
    }

    public void cancelDownload(String id) {
        Call call = running.remove(id);
        if (call != null) {
            call.cancel();
            setState(id, DownloadState.CANCELLED);
        }
    }

    public void download(String id) {
        String url = null;
        try (Cursor c = database.getReadableDatabase().rawQuery("SELECT url FROM filters WHERE id = ?", new String[]{id})) {
            if (c.moveToFirst()) url = c.getString(0);
        }
        if (url == null || running.containsKey(id)) return;
        setState(id, DownloadState.ENQUEUED);
        Call call = client.newCall(new Request.Builder().url(url).build());
        running.put(id, call);
        new Thread(() -> fetch(id, call)).start();
    }

    private void fetch(String id, Call call) {
        setState(id, DownloadState.DOWNLOADING);
        File file = new File(dir, id + ".txt");
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            dir.mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
            setState(id, DownloadState.INSTALLING);
            int count = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("!") && !line.startsWith("[")) count++;
                }
            }
            ContentValues values = new ContentValues();
            values.put("download_state", DownloadState.SUCCESS.name());
            values.put("update_time", System.currentTimeMillis());
            values.put("filters_count", count);
            update(id, values);
        } catch (IOException e) {
            if (!call.isCanceled()) setState(id, DownloadState.FAILED);
        } finally {
            running.remove(id);
        }
    }
}
