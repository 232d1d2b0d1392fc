/*
 * Runs a search screen: a search view in the toolbar, a grid of results, a flow of recent keywords
 * and a list of suggestions built from the current items. Submitting a query trims it, moves it to
 * the front of the keyword history (at most 20), saves that history to MMKV and hands the shared
 * searchState to the view model's applyQuery. History is read from a string set in MMKV, falling
 * back to a newline-separated string stored under the same key. After layout, the history flow is
 * collapsed to two rows unless expanded. The searchState keyword is written to the instance-state
 * bundle and restored in onCreate.
 */
package k3.activity.search;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StableGridLayoutManager;

import com.nex3z.flowlayout.FlowLayout;
import com.cytano.gallery.preview.R;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k3.activity.RecyclerViewForEmpty;

import unnamed.ActivityResultHandler;
import unnamed.AddressFormatter;
import unnamed.AlbumNames;
import unnamed.AppPrefs;
import unnamed.ArrayUtils;
import unnamed.BaseActivity2;
import unnamed.CharUtils;
import unnamed.ClassRefs;
import unnamed.CollectSearchResults;
import unnamed.CollectionOps;
import unnamed.CollectionSizes;
import unnamed.CoroutineLauncher;
import unnamed.DelayHelper;
import unnamed.EmptyList;
import unnamed.EmptySet;
import unnamed.EmptyViewBinding;
import unnamed.EqualityUtil;
import unnamed.FilteringIterator;
import unnamed.FilteringSequence;
import unnamed.FolderNames;
import unnamed.HistoryClearClickListener;
import unnamed.HistoryDeleteClickListener;
import unnamed.HistoryDisplayRunnable;
import unnamed.HistoryExpandClickListener;
import unnamed.HistoryFlowClickListener;
import unnamed.HistoryTagClickListener;
import unnamed.ItemPredicate;
import unnamed.IterableSequence;
import unnamed.LifecycleScopes;
import unnamed.LocalBroadcaster;
import unnamed.Logger;
import unnamed.LoggerFactory;
import unnamed.LongClickAction;
import unnamed.MatcherMatch;
import unnamed.MediaGrouping;
import unnamed.MediaItem;
import unnamed.MutableCollections;
import unnamed.PrefUtils;
import unnamed.ResultContract;
import unnamed.ResultLauncher;
import unnamed.ResultsHolder;
import unnamed.SearchBinding;
import unnamed.SearchCloseClickListener;
import unnamed.SearchFocusListener;
import unnamed.SearchGalleryAdapter;
import unnamed.SearchQueryListener;
import unnamed.SearchState;
import unnamed.SearchViewModel;
import unnamed.SearchViewModelProducer;
import unnamed.SpeechHandler;
import unnamed.Suggestion;
import unnamed.SuggestionClickListener;
import unnamed.SuggestionComparator;
import unnamed.SuggestionGroup;
import unnamed.SupportActionBar;
import unnamed.WheelRangeBase;
import unnamed.WindowHelper;

/**
 * Most view fields are assigned in onCreate, and searchView in onCreateOptionsMenu. Methods that
 * can run earlier either return on a null field or fail through EqualityUtil.fail.
 */
public final class SearchActivity extends BaseActivity2 {
    public RecyclerViewForEmpty gridView;
    public SearchGalleryAdapter galleryAdapter;
    public ResultLauncher resultLauncher;
    public FlowLayout historyFlow;
    public View historyContainer;
    public View suggestionContainer;
    public LinearLayout suggestionList;
    public ImageView historyClearBtn;
    public ImageView historyExpandBtn;
    /**
     * Whether the history flow shows every row. loadHistory resets it to false, and
     * updateHistoryDisplay reads it to choose between collapsing rows and turning the expand
     * button.
     */
    public boolean expanded;
    /**
     * Computed by updateHistoryDisplay: true when the tags cover more than two rows, and always
     * true while expanded.
     */
    public boolean hasMore;
    /**
     * renderHistory compares each keyword with this value and shows the delete button only on the
     * tag equal to it.
     */
    public String query;
    /**
     * Set to true only while onCreateOptionsMenu writes the restored keyword into the search view,
     * and cleared right after.
     */
    public boolean ignoreQueryChange;
    public SearchView searchView;
    /**
     * Supplies the SearchViewModel; getViewModel reads it with getValue and casts the result.
     */
    public final LocalBroadcaster viewModelHolder;
    /**
     * Keywords in display order. onQuerySubmitted keeps it free of repeats of the submitted
     * keyword, newest first, and at most 20 long. A list loaded from storage keeps whatever size
     * it was saved with.
     */
    public final ArrayList<String> historyKeywords;
    /**
     * Media items that updateSuggestions counts and groups. It starts as an empty list.
     */
    public List items;
    public final String TAG;
    public final ResultsHolder resultsHolder;
    /**
     * Shared query state. Its keyword decides whether history or suggestions show, and the whole
     * object is passed to the view model's applyQuery.
     */
    public final SearchState searchState;
    /**
     * Bundle key under which onSaveInstanceState stores the keyword and onCreate reads it back.
     */
    public final String queryKey;

    /**
     * Only fields are set up here; no view exists until onCreate inflates the layout.
     */
    public SearchActivity() {
        SearchViewModelProducer factoryProducer = new SearchViewModelProducer(this, 0);
        this.viewModelHolder = new LocalBroadcaster(ClassRefs.of(SearchViewModel.class),
                new SearchViewModelProducer(this, 1), factoryProducer, new SearchViewModelProducer(this, 2));
        this.historyKeywords = new ArrayList<>();
        this.items = EmptyList.emptyList;
        this.TAG = "SearchActivity";
        this.resultsHolder = new ResultsHolder(6);
        this.searchState = new SearchState((String) null, (byte) 0, 7);
        this.queryKey = "keyword";
    }

    @Override
    public final void reloadData() {
        // Re-runs the current searchState through the view model without changing the keyword.
        this.getViewModel().applyQuery(this.searchState);
    }

    @Override
    public final boolean isSearchMode() {
        return true;
    }

    /**
     * Counts how many visual rows the history tags fill and, when collapsed, hides every tag below
     * the second row. The count uses child positions from the last layout. It also updates the
     * clear and expand buttons to match the history size and the expanded flag.
     */
    public final void updateHistoryDisplay() {
        if (historyFlow == null) {
            return;
        }

        // Runs before the width check, so the container's visibility is right even when measuring
        // is put off until after layout.
        this.refreshVisibility();

        // A width of zero means the flow has not been laid out yet and child tops are meaningless.
        // The work is posted to run again after layout.
        if (this.historyFlow.getWidth() <= 0) {
            this.historyFlow.post(new HistoryDisplayRunnable(this, 1));
            return;
        }

        // Every tag is shown again first, so a tag hidden by an earlier collapsed pass does not
        // stay hidden after expanding or after the history changes.
        int childCount = this.historyFlow.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            this.historyFlow.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // Children whose tops differ by at most 2dp are counted as one row.
        ArrayList<Integer> rowTops = new ArrayList<>();
        childCount = this.historyFlow.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            int top = this.historyFlow.getChildAt(i).getTop();
            boolean sameRow = false;
            for (Integer rowTop : rowTops) {
                // The tolerance is 2dp converted to pixels. With density 3, that is 6px, so tops
                // 0, 4 and 40 count as two rows: 0 and 40. Each row is represented by the first
                // top seen for it.
                if (Math.abs(rowTop.intValue() - top)
                        <= (int) (2 * Resources.getSystem().getDisplayMetrics().density)) {
                    sameRow = true;
                    break;
                }
            }
            if (!sameRow) {
                rowTops.add(top);
            }
        }

        int rowCount = rowTops.size();
        // Example: tops 0, 0, 40 and 80 give three rows, so hasMore is true. While expanded,
        // hasMore stays true whatever the count.
        this.hasMore = rowCount > 2 || this.expanded;

        if (!this.expanded && this.hasMore) {
            // Collapsed: hide every tag below the first two rows.
            ArrayList<Integer> visibleRows = new ArrayList<>();
            // Row tops are rebuilt in the same order as above. Each tag's row index is the
            // position of the first stored top within tolerance. For tops 0, 0, 40 and 80, the
            // indices are 0, 0, 1 and 2, so only the last tag is hidden.
            int tagCount = this.historyFlow.getChildCount();
            for (int i = 0; i < tagCount; ++i) {
                View child = this.historyFlow.getChildAt(i);
                int top = child.getTop();
                boolean sameRow = false;
                for (Integer rowTop : visibleRows) {
                    if (Math.abs(rowTop.intValue() - top)
                            <= (int) (2 * Resources.getSystem().getDisplayMetrics().density)) {
                        sameRow = true;
                        break;
                    }
                }
                if (!sameRow) {
                    visibleRows.add(top);
                }

                int rowIndex = -1;
                for (int row = 0; row < visibleRows.size(); ++row) {
                    if (Math.abs(visibleRows.get(row).intValue() - top)
                            <= (int) (2 * Resources.getSystem().getDisplayMetrics().density)) {
                        rowIndex = row;
                        break;
                    }
                }

                if (rowIndex >= 2) {
                    child.setVisibility(View.GONE);
                }
            }
        }

        if (this.historyClearBtn == null) {
            EqualityUtil.fail("historyClearBtn");
            throw null;
        }

        // With no keywords, the clear button is disabled and dimmed to 0.35 alpha.
        this.historyClearBtn.setEnabled(!this.historyKeywords.isEmpty());
        this.historyClearBtn.setAlpha(this.historyKeywords.isEmpty() ? 0.35F : 1.0F);

        if (this.historyExpandBtn == null) {
            EqualityUtil.fail("historyExpandBtn");
            throw null;
        }

        // The expand button is hidden when there is no history. It is dimmed when everything
        // already fits in two rows and not expanded, and it is turned 180 degrees while expanded.
        this.historyExpandBtn.setVisibility(this.historyKeywords.isEmpty() ? View.GONE : View.VISIBLE);
        this.historyExpandBtn.setAlpha(!this.hasMore && !this.expanded ? 0.45F : 1.0F);
        this.historyExpandBtn.setRotation(this.expanded ? 180.0F : 0.0F);

        String description;
        // The content description names the action a tap would take: collapse while expanded,
        // expand otherwise.
        if (this.expanded) {
            description = this.getString(R.string.search_history_collapse);
        } else {
            description = this.getString(R.string.search_history_expand);
        }

        this.historyExpandBtn.setContentDescription(description);
        this.refreshVisibility();
        this.logSearchHistory("applyDisplay:rows=" + rowCount + " expanded=" + this.expanded
                + " hasMore=" + this.hasMore);
    }

    /**
     * searchView is assigned only in onCreateOptionsMenu. An earlier call goes through
     * EqualityUtil.fail, and if that returns, throw null raises a NullPointerException.
     */
    public final SearchView getSearchView() {
        SearchView view = this.searchView;
        if (view == null) {
            EqualityUtil.fail("searchView");
            throw null;
        } else {
            return view;
        }
    }

    public final SearchViewModel getViewModel() {
        return (SearchViewModel) this.viewModelHolder.getValue();
    }

    /**
     * Replaces the in-memory history with the stored one and collapses the display. Blank entries
     * are dropped. The string set is preferred, and its order follows the set's iteration.
     */
    public final void loadHistory() {
        this.historyKeywords.clear();
        this.expanded = false;
        MMKV mmkv = AppPrefs.mmkv;
        Set savedSet = EmptySet.emptySet;
        Set storedSet = mmkv.getStringSet("search_activity_history_keywords_v2", savedSet);
        // A null result is treated like an empty set, so the legacy path below is tried.
        if (storedSet != null) {
            savedSet = storedSet;
        }

        if (!savedSet.isEmpty()) {
            ArrayList filtered = new ArrayList<>();
            Iterator iterator = savedSet.iterator();

            while (iterator.hasNext()) {
                Object item = iterator.next();
                String keyword = (String) item;
                if (!CharUtils.isBlank(keyword)) {
                    filtered.add(item);
                }
            }

            this.historyKeywords.addAll(filtered);
            this.logSearchHistory("loadHistory:from_string_set size=" + this.historyKeywords.size());
            return;
        }

        // Legacy form: one newline-separated string under the same key. Each part is trimmed and
        // blank parts are dropped. For example, "cat\n dog \n\n" gives [cat, dog].
        String legacy = "";
        String stored = mmkv.getString("search_activity_history_keywords_v2", "");
        if (stored != null) {
            legacy = stored;
        }

        if (!CharUtils.isBlank(legacy)) {
            Iterable parts = CharUtils.split(legacy, new char[]{'\n'}, 6);
            ArrayList trimmedParts = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(parts, 10));
            for (String part : (Iterable<String>) parts) {
                trimmedParts.add(CharUtils.trim(part).toString());
            }

            ArrayList nonBlank = new ArrayList<>();
            int size = trimmedParts.size();
            for (int i = 0; i < size; i++) {
                Object item = trimmedParts.get(i);
                if (!CharUtils.isBlank((String) item)) {
                    nonBlank.add(item);
                }
            }

            this.historyKeywords.addAll(nonBlank);
            // A non-empty legacy result is written back at once as a string set, so the next load
            // takes the first path.
            if (!this.historyKeywords.isEmpty()) {
                this.saveHistory();
            }

            this.logSearchHistory("loadHistory:from_legacy_string size=" + this.historyKeywords.size());
            return;
        }

        this.logSearchHistory("loadHistory:empty");
    }

    /**
     * The logger comes from a static field that other code also tags (onCreate's catch block sets
     * its own tag). The tag is therefore reset on every call before logging.
     */
    public final void logSearchHistory(String message) {
        Logger logger = LoggerFactory.logger;
        logger.setTag(this.TAG);
        logger.info("[search_history] %s", message);
    }

    public final void saveHistory() {
        MMKV mmkv = AppPrefs.mmkv;
        // A LinkedHashSet copy drops duplicates and keeps the list's order for the set that is
        // passed in. apply makes the write take effect.
        mmkv.putStringSet("search_activity_history_keywords_v2", new LinkedHashSet<>(this.historyKeywords));
        mmkv.apply();
    }

    /**
     * Shows the history container only when there is at least one keyword and the current query is
     * blank. Typing a query therefore hides history, and clearing the query brings it back. It
     * returns early before onCreate has found the container.
     */
    public final void refreshVisibility() {
        if (this.historyContainer == null) {
            return;
        }

        boolean show = !this.historyKeywords.isEmpty() && CharUtils.isBlank(this.searchState.keyword);

        this.historyContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        String keyword = this.searchState.keyword;
        int historySize = this.historyKeywords.size();
        this.logSearchHistory("refreshVisibility:show=" + show + " query='" + keyword + "' historySize="
                + historySize + " containerVisibility=" + this.historyContainer.getVisibility());
    }

    public final void updateSuggestionVisibility() {
        if (this.suggestionContainer == null || this.suggestionList == null) return;

        // Suggestions show only for a non-blank keyword with at least one row built, and only
        // while the search view exists and has focus. The null check on searchView comes before
        // getSearchView, which would otherwise fail before onCreateOptionsMenu.
        boolean hasSuggestions = !CharUtils.isBlank(this.searchState.keyword)
                && this.suggestionList.getChildCount() > 0
                && this.searchView != null && this.getSearchView().hasFocus();

        this.suggestionContainer.setVisibility(hasSuggestions ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds every history tag from historyKeywords in list order. Each listener captures its
     * own keyword, so a tap, a long press or the delete button acts on that tag's text.
     */
    public final void renderHistory() {
        if (historyFlow == null) return;

        historyFlow.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);

        for (String keyword : historyKeywords) {
            View tagView = inflater.inflate(R.layout.item_search_history_tag, historyFlow, false);
            TextView historyText = tagView.findViewById(R.id.history_text);
            ImageView historyDeleteBtn = tagView.findViewById(R.id.history_delete_btn);

            historyText.setText(keyword);
            historyDeleteBtn.setVisibility(EqualityUtil.areEqual(query, keyword) ? View.VISIBLE : View.GONE);

            tagView.setOnClickListener(new HistoryTagClickListener(this, keyword));
            tagView.setOnLongClickListener(new LongClickAction(3, this, keyword));
            historyDeleteBtn.setOnClickListener(new HistoryDeleteClickListener(this, keyword));

            historyFlow.addView(tagView);
        }

        refreshVisibility();
        // Row measuring needs the new tags laid out first, so it is posted rather than called
        // directly.
        historyFlow.post(new HistoryDisplayRunnable(this, 0));
        logSearchHistory("renderHistory:items=" + historyKeywords.size());
    }

    /**
     * Rebuilds the suggestion rows for the given text. Blank or whitespace-only text leaves the
     * list empty and hides it. Otherwise it builds up to three groups in order: a
     * filename-contains search, matching albums and matching folders. The groups are flattened,
     * capped at 10 and inflated as rows with the query highlighted.
     */
    public final void updateSuggestions(String text) {
        if (this.suggestionList == null) {
            return;
        }

        this.suggestionList.removeAllViews();
        String trimmed = CharUtils.trim(text).toString();
        if (CharUtils.isBlank(trimmed)) {
            this.updateSuggestionVisibility();
            return;
        }

        Iterable groups;
        if (CharUtils.isBlank(trimmed)) {
            groups = EmptyList.emptyList;
        } else {
            ArrayList groupList = new ArrayList<>();
            groups = groupList;
            List mediaItems = this.items;
            // The media index entries are counted per key by eachCount. The album and folder steps
            // below look these counts up by id and prefer them to their local group sizes.
            CopyOnWriteArrayList entries = CoroutineLauncher.getMediaIndex().entries;
            Map albumCounts = DelayHelper.eachCount(new MediaGrouping(entries, 1));
            String description = AddressFormatter.format("文件名称包含 \"", trimmed, "\"");
            int fileCount;
            // The count on the filename suggestion is the number of items whose type is 0. The
            // check on ++fileCount guards against int overflow.
            if (mediaItems != null && mediaItems.isEmpty()) {
                fileCount = 0;
            } else {
                Iterator iterator = mediaItems.iterator();
                fileCount = 0;
                while (iterator.hasNext()) {
                    if (((MediaItem) iterator.next()).type == 0 && ++fileCount < 0) {
                        ArrayUtils.throwCountOverflow();
                        throw null;
                    }
                }
            }

            Integer totalFiles = fileCount;
            List searchItems = PrefUtils.listOf(
                    new Suggestion((byte) 0, (byte) 0, trimmed, description, (Long) null, totalFiles));
            // The first group is always present and holds one suggestion: the trimmed text,
            // labelled as "file name contains" that text.
            groupList.add(new SuggestionGroup("搜索方式", searchItems));

            // Album suggestions: items grouped by their path, matched against known albums.
            IterableSequence albumSource = CollectionOps.asSequence(mediaItems);
            // Items that pass the predicate are grouped by parentPath in first-seen order.
            FilteringSequence albumItems = new FilteringSequence(albumSource, true, new ItemPredicate(2));
            LinkedHashMap byAlbumPath = new LinkedHashMap<>();
            FilteringIterator albumIterator = new FilteringIterator(albumItems);
            while (albumIterator.hasNext()) {
                Object item = albumIterator.next();
                String path = ((MediaItem) item).parentPath;
                Object bucket = byAlbumPath.get(path);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    byAlbumPath.put(path, bucket);
                }
                ((List) bucket).add(item);
            }

            ArrayList albumSuggestions = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) byAlbumPath.entrySet()) {
                String path = (String) entry.getKey();
                List pathItems = (List) entry.getValue();
                // Each path is matched to the first album index entry whose value equals it. Paths
                // with no such entry produce no suggestion.
                Iterator albumIter = CoroutineLauncher.getMediaIndex().albumPaths.entrySet().iterator();
                Map.Entry album = null;
                while (albumIter.hasNext()) {
                    Map.Entry candidate = (Map.Entry) albumIter.next();
                    if (EqualityUtil.areEqual(candidate.getValue(), path)) {
                        album = candidate;
                        break;
                    }
                }

                Suggestion suggestion;
                if (album != null) {
                    long albumId = ((Number) album.getKey()).longValue();
                    String name = AlbumNames.displayName(path);
                    Long id = albumId;
                    Integer coverCount = (Integer) albumCounts.get(Long.valueOf(albumId));
                    // The index count wins when present. Otherwise the count is the number of
                    // items grouped under that path, for example 3 items in the current list give
                    // 3.
                    Integer count = coverCount != null ? coverCount : Integer.valueOf(pathItems.size());
                    suggestion = new Suggestion((byte) 1, (byte) 1, trimmed, name, id, count);
                } else {
                    suggestion = null;
                }

                if (suggestion != null) {
                    albumSuggestions.add(suggestion);
                }
            }

            // Album suggestions are sorted and only the first 4 are kept. The group is left out
            // when none matched.
            Collection sortedAlbums = CollectionOps.toList(
                    CollectionOps.sortedWith(albumSuggestions, new SuggestionComparator(4)));
            if (!sortedAlbums.isEmpty()) {
                List topAlbums = CollectionOps.take(sortedAlbums, 4);
                groupList.add(new SuggestionGroup("相册", topAlbums));
            }

            // Folder suggestions: items grouped by their containing folder.
            IterableSequence folderSource = new IterableSequence(mediaItems, 1);
            FilteringSequence folderItems = new FilteringSequence(folderSource, true, new ItemPredicate(3));
            LinkedHashMap byFolderPath = new LinkedHashMap<>();
            FilteringIterator folderIterator = new FilteringIterator(folderItems);
            while (folderIterator.hasNext()) {
                Object item = folderIterator.next();
                String path = ((MediaItem) item).parentPath;
                Object bucket = byFolderPath.get(path);
                if (bucket == null) {
                    bucket = new ArrayList<>();
                    byFolderPath.put(path, bucket);
                }
                ((List) bucket).add(item);
            }

            ArrayList folderSuggestions = new ArrayList<>();
            for (Map.Entry entry : (Set<Map.Entry>) byFolderPath.entrySet()) {
                String dir = (String) entry.getKey();
                List dirItems = (List) entry.getValue();
                Iterator dirIter = CoroutineLauncher.getMediaIndex().albumPaths.entrySet().iterator();
                Map.Entry coverEntry = null;
                while (dirIter.hasNext()) {
                    Map.Entry candidate = (Map.Entry) dirIter.next();
                    if (EqualityUtil.areEqual(candidate.getValue(), dir)) {
                        coverEntry = candidate;
                        break;
                    }
                }

                Suggestion suggestion;
                if (coverEntry != null) {
                    long folderId = ((Number) coverEntry.getKey()).longValue();
                    String name = FolderNames.displayName(dir);
                    Long id = folderId;
                    Integer coverCount = (Integer) albumCounts.get(Long.valueOf(folderId));
                    Integer count = coverCount != null ? coverCount : Integer.valueOf(dirItems.size());
                    suggestion = new Suggestion((byte) 1, (byte) 2, trimmed, name, id, count);
                } else {
                    suggestion = null;
                }

                if (suggestion != null) {
                    folderSuggestions.add(suggestion);
                }
            }

            Collection sortedFolders = CollectionOps.toList(
                    CollectionOps.sortedWith(folderSuggestions, new SuggestionComparator(5)));
            if (!sortedFolders.isEmpty()) {
                List topFolders = CollectionOps.take(sortedFolders, 4);
                groupList.add(new SuggestionGroup("所在文件夹", topFolders));
            }
        }

        // Groups are concatenated in the order they were added, so the filename suggestion always
        // comes first.
        ArrayList allSuggestions = new ArrayList<>();
        for (SuggestionGroup group : (Iterable<SuggestionGroup>) groups) {
            MutableCollections.addAll(allSuggestions, group.items);
        }

        Iterable shownSuggestions = CollectionOps.take(allSuggestions, 10);
        LayoutInflater inflater = LayoutInflater.from(this);
        int highlightColor = this.getColor(R.color.flash_selected);

        for (Suggestion suggestion : (Iterable<Suggestion>) shownSuggestions) {
            LinearLayout list = this.suggestionList;
            if (list == null) {
                EqualityUtil.fail("suggestionList");
                throw null;
            }

            View itemView = inflater.inflate(R.layout.item_search_suggestion, list, false);
            ImageView iconView = (ImageView) itemView.findViewById(R.id.suggestion_icon);
            TextView textView = (TextView) itemView.findViewById(R.id.suggestion_text);
            TextView countView = (TextView) itemView.findViewById(R.id.suggestion_count);
            String label = suggestion.text;
            CharSequence display = label;
            Integer count = suggestion.count;

            // Position of the first case-insensitive match of the query in the label.
            int matchStart;
            if (trimmed.length() == 0) {
                matchStart = 0;
            } else {
                // Flags 66 are CASE_INSENSITIVE plus UNICODE_CASE, and Pattern.quote makes the
                // query match literally. For query "cam" and label "My Camera", the match starts
                // at 3.
                Pattern pattern = Pattern.compile(Pattern.quote(trimmed), 66);
                Matcher matcher = pattern.matcher(display);
                MatcherMatch match;
                if (!matcher.find(0)) {
                    match = null;
                } else {
                    match = new MatcherMatch(matcher, display);
                }

                if (match != null) {
                    WheelRangeBase range = match.getRange();
                    if (range != null) {
                        matchStart = range.first;
                    } else {
                        matchStart = -1;
                    }
                } else {
                    matchStart = -1;
                }
            }

            if (matchStart >= 0) {
                int matchEnd = trimmed.length() + matchStart;
                int length = label.length();
                // The end is clamped to the label length because a case-insensitive match can be
                // shorter than the query text. In the example, the span covers 3 to 6, which is
                // "Cam".
                if (matchEnd > length) {
                    matchEnd = length;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(display);
                builder.setSpan(new ForegroundColorSpan(highlightColor), matchStart, matchEnd, 0);
                display = builder;
            }

            textView.setText(display);
            byte type = suggestion.type;
            int iconRes;
            // The icon follows the suggestion type. Any type other than 1, 2 or 3 gets the plain
            // search icon.
            if (type == 1) {
                iconRes = R.drawable.ic_baseline_photo_album_24;
            } else if (type == 2) {
                iconRes = R.drawable.outline_folder_open_24;
            } else if (type == 3) {
                iconRes = R.drawable.outline_document_scanner_24;
            } else {
                iconRes = R.drawable.outline_search_24;
            }
            iconView.setImageResource(iconRes);
            countView.setVisibility(View.VISIBLE);
            String countText = count.toString();
            if (countText == null) {
                countText = "";
            }
            countView.setText(countText);
            itemView.setOnClickListener(new SuggestionClickListener(this, suggestion));

            list = this.suggestionList;
            if (list == null) {
                EqualityUtil.fail("suggestionList");
                throw null;
            }

            list.addView(itemView);
        }

        this.updateSuggestionVisibility();
    }

    /**
     * Trims the query and stores it as the keyword even when empty, then always re-applies the
     * search state. A non-empty query moves to the front of the history. For example, [a, b, c]
     * with " b " submitted gives [b, a, c]. Adding a 21st keyword drops the oldest.
     */
    public final void onQuerySubmitted(String query) {
        String normalizedQuery = CharUtils.trim(query).toString();

        searchState.keyword = normalizedQuery;

        if (normalizedQuery.length() > 0) {
            // The remove-then-insert keeps one copy of each submitted keyword.
            String cleanQuery = CharUtils.trim(normalizedQuery).toString();

            if (cleanQuery.length() != 0) {
                historyKeywords.remove(cleanQuery);
                historyKeywords.add(0, cleanQuery);

                if (historyKeywords.size() > 20) {
                    historyKeywords.subList(20, historyKeywords.size()).clear();
                }

                saveHistory();
                renderHistory();
                refreshVisibility();
            }
        }

        SearchViewModel viewModel = getViewModel();
        viewModel.applyQuery(searchState);
    }

    /**
     * Wires up the toolbar, grid, history and suggestion views, loads and renders history, then
     * restores the keyword from the bundle. Any exception inside the try is logged and swallowed.
     * The screen then continues with whatever views were set up, which is why other methods check
     * their view fields for null.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        // The state object is captured once; the restore step at the end writes its keyword.
        SearchState state = this.searchState;

        super.onCreate(bundle);

        try {
            ResultContract contract = new ResultContract(3);
            // Activity-result launchers have to be registered before the activity is started, so
            // registration comes first in onCreate.
            this.resultLauncher = (ResultLauncher) this.registerForActivityResult(contract,
                    new ActivityResultHandler(this, 12));

            View root = (FrameLayout) SearchBinding.inflate(this.getLayoutInflater()).root;
            this.setContentView(root);
            Toolbar toolbar = (Toolbar) root.findViewById(R.id.my_toolbar);
            toolbar.setElevation(0.0F);
            toolbar.setStateListAnimator(null);
            this.setSupportActionBar(toolbar);
            SupportActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.enableHomeButton();
            }

            toolbar.setTitle("");
            actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }

            toolbar.x();
            this.gridView = (RecyclerViewForEmpty) this.findViewById(R.id.recycle_view);
            this.suggestionContainer = this.findViewById(R.id.search_suggestion_container);
            this.suggestionList = (LinearLayout) this.findViewById(R.id.search_suggestion_list);
            this.historyFlow = (FlowLayout) this.findViewById(R.id.search_history_flow);
            this.historyContainer = this.findViewById(R.id.search_history_container);
            this.historyClearBtn = (ImageView) this.findViewById(R.id.search_history_clear_btn);
            this.historyExpandBtn = (ImageView) this.findViewById(R.id.search_history_expand_btn);

            if (this.historyClearBtn == null) {
                EqualityUtil.fail("historyClearBtn");
                throw null;
            }
            this.historyClearBtn.setOnClickListener(new HistoryClearClickListener(this));

            if (this.historyExpandBtn == null) {
                EqualityUtil.fail("historyExpandBtn");
                throw null;
            }
            this.historyExpandBtn.setOnClickListener(new HistoryExpandClickListener(this));

            if (this.historyFlow == null) {
                EqualityUtil.fail("historyFlow");
                throw null;
            }
            this.historyFlow.setOnClickListener(new HistoryFlowClickListener(this));

            // History is loaded and drawn before the saved keyword is restored below. The
            // visibility is therefore refreshed again after the restore.
            this.loadHistory();
            this.renderHistory();
            this.updateSuggestions(state.keyword);
            this.logSearchHistory("onCreate:init_after_render");

            View emptyView = EmptyViewBinding.inflate(this.getLayoutInflater(), null).root;
            ((TextView) emptyView.findViewById(R.id.not_found)).setText(R.string.nothing);
            TextView notFoundButton = (TextView) emptyView.findViewById(R.id.not_found_button);
            notFoundButton.setText(R.string.change_filter_file_type);
            // The empty view's secondary button is given text but kept hidden.
            notFoundButton.setVisibility(View.GONE);

            if (this.gridView == null) {
                EqualityUtil.fail("gridView");
                throw null;
            }
            this.gridView.setEmptyView(emptyView);

            WindowHelper.applyWindowInsets(this, toolbar, null, 0, null, 30);
            SpeechHandler itemCallback = new SpeechHandler(29, root, this);
            this.galleryAdapter = new SearchGalleryAdapter(this, this, itemCallback);

            RecyclerViewForEmpty grid = this.gridView;
            if (grid == null) {
                EqualityUtil.fail("gridView");
                throw null;
            }
            this.getBaseContext();
            grid.setLayoutManager(new StableGridLayoutManager(1));

            SearchGalleryAdapter adapter = this.galleryAdapter;
            if (adapter == null) {
                EqualityUtil.fail("galleryAdapter");
                throw null;
            }
            grid.setAdapter(adapter);

            // Launched in the activity's lifecycle scope, so the work is tied to this activity's
            // lifecycle.
            CoroutineLauncher.launch(LifecycleScopes.lifecycleScope(this), null, null,
                    new CollectSearchResults(this, null, 1), 3);
        } catch (Exception e) {
            Logger logger = LoggerFactory.logger;
            logger.setTag("慢图浏览");
            logger.error(e);
        }

        // The restored keyword defaults to an empty string. A non-blank restored keyword hides the
        // history through refreshVisibility.
        if (bundle != null) {
            String key = bundle.getString(queryKey, "");
            state.keyword = key;

            refreshVisibility();
        }
    }

    /**
     * Assigns searchView and styles it. The magnifier icon is removed from its parent, the plate
     * background is cleared, the text is set to 14sp and the edit frame's left margin is zeroed.
     * Focus and query-text listeners are attached after styling.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.search_toolbar, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        View actionView = searchItem.getActionView();
        this.searchView = (SearchView) actionView;

        this.getSearchView().setIconifiedByDefault(false);
        // Expanded by default and focused at once, so the keyboard-ready field is the first thing
        // on screen.
        this.getSearchView().requestFocus();
        this.getSearchView().setQueryHint(this.getResources().getString(R.string.search_activity_hint));

        ImageView magIcon = (ImageView) this.getSearchView().findViewById(R.id.search_mag_icon);
        magIcon.setVisibility(View.GONE);
        ViewParent parent = magIcon.getParent();
        ((ViewGroup) parent).removeView(magIcon);

        this.getSearchView().findViewById(R.id.search_plate).setBackground(null);

        ((ImageView) this.getSearchView().findViewById(R.id.search_close_btn))
                .setOnClickListener(new SearchCloseClickListener(this));

        TextView searchText = (EditText) this.getSearchView().findViewById(R.id.search_src_text);
        if (searchText != null) {
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        }

        View editFrame = this.getSearchView().findViewById(R.id.search_edit_frame);
        ViewGroup.LayoutParams layoutParams = ((LinearLayout) editFrame).getLayoutParams();
        ((LinearLayout.LayoutParams) layoutParams).leftMargin = 0;
        this.getSearchView().setOnQueryTextFocusChangeListener(new SearchFocusListener(this, 4));
        this.getSearchView().setOnQueryTextListener(new SearchQueryListener(this, 0));
        SearchState state = this.searchState;
        // A restored keyword is written into the view with ignoreQueryChange set around the call.
        // The suggestion list is then emptied, so a restored query shows no suggestions.
        if (!EqualityUtil.areEqual(state.keyword, "")) {
            this.ignoreQueryChange = true;
            this.getSearchView().r(state.keyword);
            this.ignoreQueryChange = false;
            ViewGroup list = this.suggestionList;
            if (list != null) {
                list.removeAllViews();
            }
        }

        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes back. Every item, including unknown ones, is reported as handled by
        // returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
            default:
                return true;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Saves only the keyword; onCreate reads it back under the same key.
        outState.putString(this.queryKey, this.searchState.keyword);
        super.onSaveInstanceState(outState);
    }
}
