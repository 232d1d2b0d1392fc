/*
 * Runs a memory and timing benchmark that stores generated photo records in an MMKV store, either
 * as one value under a single key or split across numbered chunk keys. The activity builds its
 * controls in code, checks the requested count and launches a StressTestCoroutine with the count
 * and chunk size. runStressTest generates records with a seeded generator, writes, trims and syncs
 * them, reads them back and samples the heap. It updates the static phase label at each step so
 * that a failure log names the stage where the run stopped. The store is emptied before and after
 * every run, whatever the outcome.
 */
package k3.activity.setting;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AddressFormatter;
import unnamed.AppPrefs;
import unnamed.ArrayUtils;
import unnamed.BaseActivity4;
import unnamed.CalibrateClickListener;
import unnamed.Checks;
import unnamed.ChunkedKeyClickListener;
import unnamed.CoroutineLauncher;
import unnamed.Failure;
import unnamed.HeapSampler;
import unnamed.LifecycleScopes;
import unnamed.Logger2;
import unnamed.PhotoData;
import unnamed.PhotoListHolder;
import unnamed.SeededRandom;
import unnamed.SingleKeyClickListener;
import unnamed.StressTestCoroutine;
import unnamed.StressTestResult;
import unnamed.StringParsing;
import unnamed.TaskRunnable;
import unnamed.WheelRange;
import unnamed.WheelRangeBase;

public final class PhotoDataStressTestActivity extends BaseActivity4 {

    public static final List COUNT_PRESETS = ArrayUtils.asList(new Integer[]{1000, 5_000, 10_000, 20_000, 50_000, 100_000});
    private static final String TAG = "PhotoDataStressTest";

    /**
     * Name of the step now running. It is volatile so that a read from another thread sees the
     * latest write, and the catch block in runStressTest puts it in the failure log.
     */
    public static volatile String phase = "idle";
    public Button calibrationButton;
    public Button chunkedKeyButton;
    public EditText countInput;
    public Button singleKeyButton;
    public TextView resultView;

    /**
     * Builds count fake records from a 64-bit seed split into its low and high 32-bit halves. For
     * example, seed 0x100000002 gives seedLow 2, seedHigh 1, state4 = ~2 = -3 and addend = (2 <<
     * 10) ^ (1 >>> 4) = 2048. The time fields are also bounded by the clock at call time.
     */
    public static ArrayList<PhotoData> generatePhotos(int count, long seed) {
        int seedLow = (int) seed;
        int seedHigh = (int) (seed >> 32);
        int invertedLow = ~seedLow;
        SeededRandom rng = new SeededRandom();
        rng.state0 = seedLow;
        rng.state1 = seedHigh;
        int index = 0;
        rng.state2 = 0;
        rng.state3 = 0;
        rng.state4 = invertedLow;
        rng.addend = seedLow << 10 ^ seedHigh >>> 4;
        if ((seedHigh | seedLow | invertedLow) != 0) {
            // Warm up the generator before use
            for (int warmup = 0; warmup < 64; warmup++) {
                rng.nextInt();
            }
            long baseSeconds = System.currentTimeMillis() / 1000L;
            // Presized to count so appending never has to grow the list.
            ArrayList<PhotoData> items = new ArrayList<>(count);
            for (; index < count; index++) {
                // The upper bound is one second past now. dateAdded starts from a fixed lower
                // bound in seconds, and dateModified takes dateAdded as its lower bound.
                long untilSeconds = baseSeconds + 1L;
                long dateAdded = rng.nextLong(946_684_800L, untilSeconds);
                long dateModified = rng.nextLong(dateAdded, untilSeconds);
                // The arguments in order are: a random id; video/mp4 when nextInt(10) is 0 (about
                // one in ten), otherwise image/jpeg; dateAdded in seconds; a value bounded by
                // 1,024 and 524,288,000; dateAdded * 1000 plus 0 to 999 as a millisecond stamp;
                // dateModified; a value bounded by 1 and 10,001; and two fixed flags.
                items.add(new PhotoData(
                        rng.nextLong(1L, Long.MAX_VALUE),
                        rng.nextInt(10) == 0 ? "video/mp4" : "image/jpeg",
                        dateAdded,
                        rng.nextLong(1024L, 524_288_000L),
                        dateAdded * 1000L + rng.nextInt(1000),
                        dateModified,
                        rng.nextLong(1L, 10_001L),
                        (byte) 0,
                        false));
            }
            return items;
        }
        Checks.illegalArgument("Initial state must have at least one non-zero element.");
        return null;
    }

    /**
     * Returns a StressTestResult on success, or a Failure that wraps whatever the try body threw,
     * so such errors do not propagate. A null chunkSize selects the single-key path; otherwise the
     * records are split into chunks of that size. The store is cleared and trimmed first so that
     * leftover keys from an earlier run do not count toward the size figures.
     */
    public static Object runStressTest(int count, Integer chunkSize, long seed) {
        MMKV mmkv = MMKV.r("photo_data_stress_test");
        mmkv.clearAll();
        mmkv.trim();
        HeapSampler sampler = null;
        try {
            phase = "A_objects";
            // Collecting and pausing before the baseline keeps garbage from earlier work out of
            // baselineBefore.
            forceGc();
            double baselineBefore = usedMemoryMb();
            long aStart = System.currentTimeMillis();
            HeapSampler startedSampler = new HeapSampler(6);
            startedSampler.start();
            ((AtomicBoolean) startedSampler.running).set(true);
            Thread samplerThread = new Thread(new TaskRunnable(startedSampler, 26));
            samplerThread.setName("PhotoDataHeapSampler");
            samplerThread.setDaemon(true);
            samplerThread.start();
            startedSampler.thread = samplerThread;
            sampler = startedSampler;
            long generateStart = System.currentTimeMillis();
            ArrayList<PhotoData> photos = generatePhotos(count, seed);
            long generateElapsedMs = System.currentTimeMillis() - generateStart;
            double afterGenerate = usedMemoryMb();

            phase = chunkSize == null ? "B_write_single" : "B_write_chunked";
            // encodeElapsedMs covers only the writePhotos call. writeElapsedMs is taken after w()
            // and so also includes the trim; both are measured from writeStart.
            long writeStart = System.currentTimeMillis();
            int chunkCount = writePhotos(mmkv, photos, chunkSize);
            long encodeElapsedMs = System.currentTimeMillis() - writeStart;
            long trimStart = System.currentTimeMillis();
            phase = "B_trim";
            mmkv.trim();
            long trimElapsedMs = System.currentTimeMillis() - trimStart;
            long syncStart = System.currentTimeMillis();
            phase = "B_sync";
            mmkv.w();
            long syncElapsedMs = System.currentTimeMillis() - syncStart;
            long writeElapsedMs = System.currentTimeMillis() - writeStart;

            // size and totalBytes come from a() and x(). For example, 3,145,728 and 4,194,304 give
            // actualMb 3.0, totalMb 4.0 and a ratio of 75.0. The zero check below returns 0.0
            // instead of dividing by zero.
            long size = mmkv.a();
            long totalBytes = mmkv.x();
            double actualMb = size / 1_048_576.0;
            double totalMb = totalBytes / 1_048_576.0;

            // Collecting again before the read baseline stops garbage produced by the write from
            // inflating beforeRead.
            forceGc();
            double beforeRead = usedMemoryMb();
            phase = chunkSize == null ? "B_read_single" : "B_read_chunked";
            long readStart = System.currentTimeMillis();
            List<PhotoData> read = readPhotos(mmkv, count, chunkSize);
            long readElapsedMs = System.currentTimeMillis() - readStart;
            // readPhotos gives null only if Logger2.illegalState returns; the null is turned into
            // an exception here so the run ends as a Failure.
            if (read == null) {
                throw new IllegalStateException("Required value was null.");
            }
            int loadedCount = read.size();

            double afterRead = usedMemoryMb();
            // The result of stop() is divided by 1,048,576 like the other memory figures. Clearing
            // sampler afterwards keeps the finally block from stopping it a second time.
            double peakMb = startedSampler.stop() / 1_048_576.0;
            sampler = null;
            long aElapsedMs = System.currentTimeMillis() - aStart;
            // The per-record figure divides size by count. count is at least 1 whenever the run
            // comes from startStressTest.
            return new StressTestResult(
                    generateElapsedMs,
                    baselineBefore,
                    afterGenerate,
                    writeElapsedMs,
                    encodeElapsedMs,
                    trimElapsedMs,
                    syncElapsedMs,
                    readElapsedMs,
                    loadedCount,
                    chunkCount,
                    actualMb,
                    totalMb,
                    totalBytes == 0 ? 0.0 : size * 100.0 / totalBytes,
                    ((double) size) / count,
                    beforeRead,
                    afterRead,
                    peakMb,
                    aElapsedMs);
        } catch (Throwable t) {
            // phase still holds the last step reached, so the log points at the stage that failed.
            Log.e(TAG, "PhotoData stress test failed at " + phase, t);
            return new Failure(t);
        } finally {
            // The sampler is stopped here only if the try body did not already stop it. Then the
            // store is emptied and a collection is run, so the next run starts from an empty store
            // and a collected heap.
            if (sampler != null) {
                sampler.stop();
            }
            mmkv.clearAll();
            mmkv.trim();
            forceGc();
        }
    }

    // Requests a GC and waits briefly so memory readings settle
    public static void forceGc() {
        try {
            Runtime.getRuntime().gc();
            Thread.sleep(100L);
        } catch (Throwable t) {
            // Thread.sleep can throw the checked InterruptedException; sneakyThrow rethrows it
            // unchanged without a throws clause.
            throw sneakyThrow(t);
        }
    }

    /**
     * Toggles all four inputs together; startStressTest turns them off before it launches a run.
     */
    public final void setButtonsEnabled(boolean enabled) {
        singleKeyButton.setEnabled(enabled);
        chunkedKeyButton.setEnabled(enabled);
        calibrationButton.setEnabled(enabled);
        countInput.setEnabled(enabled);
    }

    /**
     * Reads back what writePhotos stored. With chunkSize null it returns the single holder's items
     * list as it is. Otherwise it recomputes the chunk count from count and appends each chunk's
     * items in index order. A missing key goes to Logger2.illegalState and, if that returns,
     * yields null.
     */
    public static List<PhotoData> readPhotos(MMKV mmkv, int count, Integer chunkSize) {
        if (chunkSize == null) {
            Parcelable single = mmkv.i("photos", PhotoListHolder.class);
            if (single != null) {
                return ((PhotoListHolder) single).items;
            }
            Logger2.illegalState("Required value was null.");
            return null;
        }
        // Ceiling division: count 10,001 with chunkSize 5,000 gives (5,000 + 10,001 - 1) / 5,000 =
        // 3 chunks. chunkSize must be positive or this divides by zero.
        int totalChunks = (chunkSize.intValue() + count - 1) / chunkSize.intValue();
        List<PhotoData> result = new ArrayList<>(count);
        for (int index = 0; index < totalChunks; index++) {
            phase = AddressFormatter.format("B_read_chunk_", index + 1, totalChunks, "_of_");
            Parcelable holder = mmkv.i("photos_" + index, PhotoListHolder.class);
            if (holder == null) {
                Logger2.illegalState("Required value was null.");
                return null;
            }
            result.addAll(((PhotoListHolder) holder).items);
        }
        return result;
    }

    /**
     * Heap in use, computed as totalMemory minus freeMemory and converted to MiB. For example, 200
     * MiB total with 50 MiB free gives 150.0.
     */
    public static double usedMemoryMb() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576.0;
    }

    /**
     * Returns how many keys were written: 1 for the single key, the chunk count otherwise, and 0
     * if mmkv.n returns false and Logger2.illegalState returns. An empty list in chunked mode
     * gives (chunkSize - 1) / chunkSize = 0 chunks and writes nothing.
     */
    public static int writePhotos(MMKV mmkv, ArrayList<PhotoData> photos, Integer chunkSize) {
        if (chunkSize == null) {
            boolean saved = mmkv.n("photos", new PhotoListHolder(photos));
            if (saved) return 1;
            Logger2.illegalState("Check failed.");
            return 0;
        }
        int total = photos.size();
        int totalChunks = (chunkSize.intValue() + total - 1) / chunkSize.intValue();
        for (int index = 0; index < totalChunks; index++) {
            // For chunk index 2 with chunkSize 5,000 over 10,001 records, from is 10,000 and to is
            // min(15,000, 10,001) = 10,001, so only the last chunk can be short. subList is a view
            // of photos, not a copy.
            int from = chunkSize * index;
            int to = Math.min(from + chunkSize, photos.size());
            // The phase is updated before each write with a 1-based chunk number and the total, so
            // a failure names the chunk being written.
            phase = AddressFormatter.format("B_write_chunk_", index + 1, totalChunks, "_of_");
            boolean ok = mmkv.n(AddressFormatter.keyFor(index, "photos_"), new PhotoListHolder(photos.subList(from, to)));
            if (!ok) {
                Logger2.illegalState("Check failed.");
                return 0;
            }
        }
        return totalChunks;
    }

    /**
     * Input that does not parse, or that falls outside 1 to 5,000,000, shows the invalid-count
     * message with the upper limit instead of starting a run. Only the upper bound comes from
     * range.last; the lower bound is the literal 1.
     */
    public final void startStressTest(Integer chunkSize) {
        Integer requestedCount = StringParsing.parseIntOrNull(countInput.getText().toString());
        if (requestedCount != null) {
            WheelRangeBase range = new WheelRange(1, 5_000_000, 1);
            int value = requestedCount;
            if (1 <= value && value <= range.last) {
                // The controls are turned off before launch, because two runs at once would share
                // one store name and the static phase field.
                setButtonsEnabled(false);
                resultView.setText(R.string.photo_data_stress_running);
                CoroutineLauncher.launch(LifecycleScopes.scopeOf(this), null, null,
                        new StressTestCoroutine(this, requestedCount, chunkSize, null, 16), 3);
                return;
            }
        }
        resultView.setText(getString(R.string.photo_data_stress_invalid_count, Integer.valueOf(5_000_000)));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(getString(R.string.photo_data_mmkv_stress_test));
        // 24 dp converted to pixels; a density of 2.0 gives 48.
        int padding = (int) (24.0F * getResources().getDisplayMetrics().density);
        TextView result = new TextView(this);
        result.setText(getString(R.string.photo_data_stress_ready));
        resultView = result;
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(getString(R.string.photo_data_stress_count_hint));
        input.setText("500000");
        countInput = input;
        Button singleButton = new Button(this);
        singleButton.setText(getString(R.string.photo_data_stress_single_key));
        singleButton.setOnClickListener(new SingleKeyClickListener(this));
        singleKeyButton = singleButton;
        Button chunkedButton = new Button(this);
        // The chunk size is read once here and captured in both the label and the listener, so a
        // later preference change applies only after the activity is created again.
        int chunkSize = AppPrefs.getPhotoChunkSize();
        chunkedButton.setText(getString(R.string.photo_data_stress_chunked_keys, new Object[]{chunkSize}));
        chunkedButton.setOnClickListener(new ChunkedKeyClickListener(this, chunkSize));
        chunkedKeyButton = chunkedButton;
        Button calibrateButton = new Button(this);
        calibrateButton.setText(getString(R.string.photo_data_stress_calibrate));
        calibrateButton.setOnClickListener(new CalibrateClickListener(this));
        calibrationButton = calibrateButton;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(resultView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(countInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(singleKeyButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(chunkedKeyButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(calibrationButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // All views are built in code and wrapped in a ScrollView so the controls stay reachable
        // on short screens.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /**
     * The call site infers T as RuntimeException, and the cast is erased, so the original
     * throwable is rethrown unchanged. The RuntimeException return type lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
