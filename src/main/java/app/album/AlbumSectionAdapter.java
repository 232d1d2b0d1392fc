/*
 * Shows media grouped into sections in a RecyclerView, with each section laid out as its items
 * followed by a footer, and keeps selection state on the MediaFile objects themselves through
 * their flagged property. setSections replaces the shared sections list and rebuilds indices;
 * binding, popup text, counts, selection queries and Glide preloading all read that same list.
 * Section headers carry the section title as a tag so AlbumSectionViewHolder can find and toggle
 * the matching section. Preload requests go through buildRequestBuilder, which hands image loading
 * to MediaImageLoader using the host fragment's context.
 */
package app.album;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cytano.gallery.preview.R;

import app.album.api.FragmentHost;
import app.album.api.MediaFile;
import app.album.api.Section;
import app.album.move.MediaImageLoader;
import app.config.AppConfig;
import app.core.AppConstants;
import app.event.CodePayloadEvent;
import app.footer.TitleViewHolder;

import sectioned.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.fastscroll.PopupTextProvider;

public final class AlbumSectionAdapter extends SectionAdapter
        implements PopupTextProvider, ListPreloader.PreloadModelProvider {
    /**
     * Shared and mutable: AlbumSectionViewHolder reads and flags its items directly, so replace
     * contents through setSections to keep indices and views in step.
     */
    public List<Section> sections = new ArrayList<>();
    private final RequestManager requestManager;
    private FragmentHost fragment;

    public AlbumSectionAdapter(FragmentHost fragment) {
        this.fragment = fragment;
        // Glide requests are tied to the host fragment's lifecycle.
        requestManager = Glide.with(fragment.getHostFragment());
    }

    @Override
    protected AlbumSectionViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = getInflater().inflate(R.layout.album_photo_section_header, parent, false);
        return new AlbumSectionViewHolder(view, true, this);
    }

    @Override
    protected int getItemCountForSection(int section) {
        return ((Section) sections.get(section)).items.size();
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected boolean hasHeaderInSection(int section) {
        // Sections have no header slot, only items and a footer; getPreloadItems relies on this
        // layout when it inserts one placeholder per section after the items.
        return false;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        return true;
    }

    public final void setSections(List sections) {
        // Copies into the existing list rather than keeping the caller's list, so later changes to
        // the argument do not reach the adapter.
        this.sections.clear();
        this.sections.addAll(sections);
        // Indices are rebuilt before notifyDataSetChanged so that rebinding sees positions for the
        // new sections.
        setupIndices();
        notifyDataSetChanged();
        // Posts an event on the bus after every replacement, including an empty one.
        LiveEventBus.get(CodePayloadEvent.class).post(new CodePayloadEvent((byte) 1, ""));
    }

    @Override
    public CharSequence getPopupText(View view, int position) {
        Intrinsics.checkNotNullParameter(view, "view");
        String title;
        // In the mode equal to the first flag the fast-scroll popup shows no text; otherwise the
        // position maps to its section and that section's title is shown.
        if (AppConfig.INSTANCE.getConfig().getSettings().getMode() == AppConstants.INSTANCE.getFlagOne()) {
            title = "";
        } else {
            int section = sectionForPosition[position];
            title = ((Section) sections.get(section)).title;
            Intrinsics.checkNotNull(title);
        }
        return (CharSequence) title;
    }

    public final String getCountText() {
        long photoCount = 0;
        long videoCount = 0;
        // Media type 3 counts as video and every other type as photo, e.g. 3 photos and 2 videos
        // give "3" + photo label + " 、" + "2" + video label.
        for (Section section : sections) {
            for (MediaFile item : section.items) {
                if (item.getMediaType() == 3) {
                    videoCount++;
                } else {
                    photoCount++;
                }
            }
        }
        String countText = "";
        // The separator is added only when both counts are non-zero; with no items at all the
        // result is an empty string.
        if (photoCount > 0) {
            countText = photoCount + fragment.getHostFragment().getResources().getString(R.string.count_photo);
            if (videoCount > 0) {
                countText += " 、";
            }
        }
        if (videoCount > 0) {
            countText += videoCount + fragment.getHostFragment().getResources().getString(R.string.count_video);
        }
        return countText;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int offset, int position) {
        bindPhoto((PhotoViewHolder) holder, section, offset, position);
    }

    protected void bindPhoto(PhotoViewHolder holder, int section, int offset, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        MediaFile photo = (MediaFile) ((Section) sections.get(section)).items.get(offset);
        Intrinsics.checkNotNull(photo);
        holder.bind(photo);

        // Both views carry the bound MediaFile so code that reads the tags gets the item without
        // looking up positions.
        holder.imageView.setTag(photo);
        holder.itemView.setTag(photo);
    }

    @Override
    public void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section, int offset) {
        bindFooter((TitleViewHolder) holder, section, offset);
    }

    protected void bindFooter(TitleViewHolder holder, int section, int offset) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Sections are numbered from one, so section 0 shows "Footer 1".
        holder.setTitle("Footer " + (section + 1));
    }

    @Override
    public void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int offset) {
        bindHeader((AlbumSectionViewHolder) holder, section, offset);
    }

    protected void bindHeader(AlbumSectionViewHolder holder, int section, int offset) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Section sect = (Section) sections.get(section);
        holder.setTitle(sect.title);
        // The check box shows on every header as soon as any item anywhere is flagged, and is
        // checked only when the whole section is flagged.
        boolean flagged = hasSelectedItems();
        holder.updateCheckState(flagged, isSectionSelected(section));
        // toggleSection reads this title tag to find which section the header belongs to.
        holder.container.setTag(sect.title);
    }

    @Override
    protected PhotoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View photoItemView = getInflater().inflate(R.layout.photo_fragment_photo_item, parent, false);
        Intrinsics.checkNotNull(photoItemView);
        PhotoViewHolder holder = new PhotoViewHolder(photoItemView, fragment, this);
        return holder;
    }

    @Override
    protected TitleViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View photoItemView = getInflater().inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(photoItemView);
    }

    /**
     * Builds a flat list with one empty-uri placeholder after each section's items, then indexes
     * it by position. A placeholder hit preloads nothing.
     */
    @Override
    public List getPreloadItems(int position) {
        List<MediaFile> out = new ArrayList<>();
        for (Section section : sections) {
            MediaFile titlePhoto = new MediaFile("", -1,0, 0, 0, "", 0, 0, 0, (byte) 127, 0, "", "", false, 0, 0, 0, 0);
            out.addAll(section.items);
            out.add(titlePhoto);
        }
        // For sections of 2 and 3 items the flat list is item, item, placeholder, item, item,
        // item, placeholder, so position 2 and position 6 return an empty list.
        MediaFile p = (MediaFile) out.get(position);
        if (Intrinsics.areEqual(p.getUri(), "")) {
            // 标题
            return new ArrayList<MediaFile>();
        }
        return CollectionsKt.listOf(p);
    }

    /**
     * Scans every item of every section on each call; the order follows section order, then item
     * order.
     */
    public final List getSelectedItems() {
        List selectedItems = new ArrayList();
        for (Section section : sections) {
            for (MediaFile imageFile : section.items) {
                if (imageFile.isFlagged()) {
                    Intrinsics.checkNotNull(imageFile);
                    selectedItems.add(imageFile);
                }
            }
        }
        return selectedItems;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(Object item) {
        MediaFile photo = (MediaFile) item;
        // May return null when the item's date taken is 0; Glide's preloader then skips that item.
        return this.buildRequestBuilder(photo);
    }

    /**
     * True when every item of the given section is flagged; an empty section gives 0 == 0 and so
     * counts as selected, and an out-of-range index gives false.
     */
    public final boolean isSectionSelected(int section) {
        int count = sections.size();
        for (int i = 0; i < count; i++) {
            if (i == section) {
                long selected = sections.get(i).items.size();
                if (selected ==
                        ((Section) sections.get(i)).items.stream().filter(
                                (arg) -> {
                                    return SortedList(SelectedProperty.INSTANCE, arg);
                                }
                        ).count()
                ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Invokes the Kotlin property function and unboxes its Boolean result for use as a stream
     * predicate.
     */
    private static final boolean SortedList(Function1 $tmp0, Object p0) {
        return ((Boolean) $tmp0.invoke(p0)).booleanValue();
    }

    public RequestBuilder buildRequestBuilder(MediaFile item) {
        Intrinsics.checkNotNullParameter(item, "item");
        // Items with a date taken of 0 get no request.
        if (item.getDateTaken() == 0L) {
            return null;
        }
        MediaImageLoader instance = MediaImageLoader.instance;
        Context context = fragment.getHostFragment().requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        Uri parse = Uri.parse(item.getUri());
        Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
        return instance.buildImageRequest(context, parse, item.getMime(),
                item.getDateToken(), item.getOrientation());
    }

    public final FragmentHost getFragment() {
        return fragment;
    }

    /**
     * A new inflater is looked up from the host fragment's context on every call.
     */
    protected final LayoutInflater getInflater() {
        LayoutInflater from = LayoutInflater.from(fragment.getHostFragment().getContext());
        Intrinsics.checkNotNullExpressionValue(from, "from(...)");
        return from;
    }

    /**
     * Stops at the first flagged item, so it is cheaper than checking whether getSelectedItems is
     * empty.
     */
    public final boolean hasSelectedItems() {
        for (Section section : sections) {
            for (MediaFile item : section.items) {
                if (item.isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }
}
