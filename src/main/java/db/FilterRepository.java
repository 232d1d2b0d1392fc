/*
 * Keeps ad-filter lists in the filters table, their downloaded text in files, and their current
 * state in LiveData. Every change writes the table and then calls refresh, which reads all rows
 * back into the filters map and counts the enabled lists that have rules. When a rule count
 * changes or a list is removed, a single-thread executor rebuilds the RuleSet from those files and
 * posts a timestamp. download runs one thread per list, tracked in running so it can be cancelled,
 * and moves the row through ENQUEUED, DOWNLOADING, INSTALLING and SUCCESS, or FAILED or CANCELLED.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import io.github.edsuns.adfilter.DownloadState;
import io.github.edsuns.adfilter.Filter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    /**
     * Calls in progress, by list id; download refuses to start while its id is present.
     */
    private final Map<String, Call> running = new ConcurrentHashMap<>();
    private final SharedPreferences prefs;
    private final MutableLiveData<Map<String, Filter>> filters = new MutableLiveData<>();
    private final MutableLiveData<Boolean> enabled;
    private final MutableLiveData<Integer> filterCount = new MutableLiveData<>(0);
    private final MutableLiveData<Long> filterUpdates = new MutableLiveData<>();
    /**
     * Volatile so that a RuleSet built on ruleLoader is seen by the threads calling match; the
     * field is only ever reassigned whole, and it is empty until the first reload finishes.
     */
    private volatile RuleSet rules = new RuleSet(new ArrayList<>());
    /**
     * One thread runs reloads in the order they were submitted, so a later file list replaces an
     * earlier one.
     */
    private final ExecutorService ruleLoader = Executors.newSingleThreadExecutor();

    FilterRepository(AppDatabase database, Context context) {
        this.database = database;
        this.dir = new File(context.getFilesDir(), "filters");
        prefs = context.getSharedPreferences("ad_filter", Context.MODE_PRIVATE);
        enabled = new MutableLiveData<>(prefs.getBoolean("enabled", true));
        // The rules load in the background, so isActive stays false until that load is done.
        refresh(true);
    }

    /** The "custom" list's address; the system property gallery.customRuleUrl points runs elsewhere. */
    public static String customRuleUrl() {
        return System.getProperty("gallery.customRuleUrl", "http://192.168.1.199:8081/rule.txt");
    }

    public LiveData<Map<String, Filter>> getFilters() { return filters; }
    public LiveData<Boolean> isEnabled() { return enabled; }
    /** Number of enabled lists that hold rules. */
    public LiveData<Integer> filterCount() { return filterCount; }
    /** Posts when the rules in force change. */
    public LiveData<Long> filterUpdates() { return filterUpdates; }

    public boolean isActive() {
        // Needs both the switch on and a non-empty RuleSet, so it is false until rules from at
        // least one list have loaded.
        return Boolean.TRUE.equals(enabled.getValue()) && !rules.isEmpty();
    }

    public void setEnabled(boolean on) {
        prefs.edit().putBoolean("enabled", on).apply();
        // postValue, so match and hideCss, which read getValue, see the new setting only after the
        // main thread applies it.
        enabled.postValue(on);
        filterUpdates.postValue(System.currentTimeMillis());
    }

    public void addFilter(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("url", url);
        values.put("name", name);
        values.put("enabled", 1);
        database.getWritableDatabase().insert("filters", null, values);
        // A new list has filters_count 0 and no file yet, so there is nothing to reload.
        refresh(false);
    }

    /** The rule that blocks url, or null (also while filtering is off). */
    public String match(String url) {
        return Boolean.TRUE.equals(enabled.getValue()) ? rules.match(url) : null;
    }

    public String hideCss(String host) {
        return Boolean.TRUE.equals(enabled.getValue()) ? rules.hideCss(host) : "";
    }

    /**
     * Synchronized so that calls from download threads and from callers read the table and queue
     * RuleSet builds one at a time.
     */
    private synchronized void refresh(boolean reloadRules) {
        Map<String, Filter> map = new LinkedHashMap<>();
        List<File> files = new ArrayList<>();
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "SELECT id, url, name, enabled, download_state, update_time, filters_count FROM filters", null)) {
            while (c.moveToNext()) {
                Filter f = new Filter(c.getString(0), c.getString(1), c.getString(2), c.getInt(3) != 0,
                        DownloadState.valueOf(c.getString(4)), c.getLong(5), c.getInt(6));
                map.put(f.getId(), f);
                // Only enabled lists with a positive count feed the RuleSet, e.g. three rows where
                // one is disabled and one has 0 rules give one file and a filterCount of 1.
                if (f.isEnabled() && f.getFiltersCount() > 0) files.add(new File(dir, f.getId() + ".txt"));
            }
        }
        filters.postValue(map);
        filterCount.postValue(files.size());
        if (reloadRules) {
            ruleLoader.execute(() -> {
                rules = new RuleSet(files);
                filterUpdates.postValue(System.currentTimeMillis());
            });
        }
    }

    private void update(String id, ContentValues values) {
        database.getWritableDatabase().update("filters", values, "id = ?", new String[]{id});
        // Rules are rebuilt only when filters_count was written, which happens after a finished
        // download; renames and state changes just refresh the map.
        refresh(values.containsKey("filters_count"));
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
        // Cancelling first stops a fetch in progress before its row and file are removed.
        cancelDownload(id);
        database.getWritableDatabase().delete("filters", "id = ?", new String[]{id});
        new File(dir, id + ".txt").delete();
        // Reloads so that the removed list's rules leave the RuleSet.
        refresh(true);
    }

    public void cancelDownload(String id) {
        // The id leaves running before the cancel, so when fetch then fails it finds the id gone
        // and writes CANCELLED again instead of FAILED.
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
        // An unknown id, or an id whose download is already running, does nothing.
        if (url == null || running.containsKey(id)) return;
        setState(id, DownloadState.ENQUEUED);
        Call call = client.newCall(new Request.Builder().url(url).build());
        // Registered before the thread starts, so cancelDownload can find the call at once.
        running.put(id, call);
        new Thread(() -> fetch(id, call)).start();
    }

    private void fetch(String id, Call call) {
        setState(id, DownloadState.DOWNLOADING);
        File file = new File(dir, id + ".txt");
        // The body goes to a .tmp file and is renamed over ID.txt only once complete, so a
        // download that fails partway leaves the previous list in place.
        File partFile = new File(dir, id + ".tmp");
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            dir.mkdirs();
            try (BufferedSink sink = Okio.buffer(Okio.sink(partFile))) {
                sink.writeAll(response.body().source());
            }
            if (!partFile.renameTo(file)) throw new IOException("rename failed");
            setState(id, DownloadState.INSTALLING);
            int count = 0;
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    line = line.trim();
                    // Counts rule lines only, skipping blanks, "!" comments and "[" headers; e.g.
                    // "! Title", "" and "||ads^" count as 1.
                    if (!line.isEmpty() && !line.startsWith("!") && !line.startsWith("[")) count++;
                }
            }
            ContentValues values = new ContentValues();
            values.put("download_state", DownloadState.SUCCESS.name());
            values.put("update_time", System.currentTimeMillis());
            values.put("filters_count", count);
            // Writing filters_count makes update reload the rules, so the new list takes effect.
            update(id, values);
        } catch (IOException e) {
            // A failure not caused by a cancel marks the list FAILED; after a cancel, CANCELLED is
            // written only if the id has already left running, as cancelDownload ensures.
            if (!call.isCanceled()) setState(id, DownloadState.FAILED);
            else if (!running.containsKey(id)) setState(id, DownloadState.CANCELLED);
        } finally {
            // The two-argument remove drops the entry only while it still maps to this call, so a
            // newer download for the same id keeps its entry.
            running.remove(id, call);
        }
    }
}
