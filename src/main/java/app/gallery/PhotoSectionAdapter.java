/*
 * Feeds a sectioned RecyclerView with media files grouped into Section objects. setSections copies
 * the new sections in, rebuilds the base class's indices and refreshes the view. Headers appear
 * only while selectable is true, and footers never appear. Selection lives in each MediaFile's
 * flag. The count summary, getSelectedItems, the header checkboxes and SectionHeaderViewHolder's
 * toggle all read or write that flag. Glide preloading uses a flat list of placeholders and items
 * laid out to line up with adapter positions.
 */
package app.gallery;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.cytano.gallery.preview.R;

import app.album.move.MediaImageLoader;
import app.album.api.HeaderItem;
import app.album.api.MediaFile;
import app.album.api.Section;
import app.album.api.ViewHost;
import app.config.AppConfig;
import app.core.AppConstants;
import app.footer.TitleViewHolder;
import app.scroll.SectionTitleProvider;
import sectioned.SectionAdapter;
import app.selection.SelectionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSectionAdapter
        extends SectionAdapter
        implements SectionTitleProvider, ListPreloader.PreloadModelProvider, SelectionSource {

    /**
     * Several methods cast this to AppCompatActivity, so the host passed in must be one.
     */
    public ViewHost activity;
    public List sections = new ArrayList<>();
    final RequestManager requestManager;
    public boolean selectable = true;

    /**
     * selectable is a boxed Boolean that is unboxed into the field, so passing null throws a
     * NullPointerException.
     */
    public PhotoSectionAdapter(final ViewHost activity, final Boolean selectable) {
        this.activity = activity;
        this.requestManager = Glide.with((AppCompatActivity)activity);
        this.selectable = selectable;
    }

    @Override
    public List getSections() {
        return sections;
    }

    /**
     * The list is cleared and refilled rather than replaced. setupIndices runs before
     * notifyDataSetChanged so that the base class's position data, such as sectionForPosition,
     * matches the new sections before anything rebinds.
     */
    public void setSections(final List sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        setupIndices();
        notifyDataSetChanged();
    }

    protected LayoutInflater getInflater() {
        return LayoutInflater.from((AppCompatActivity) activity);
    }

    /**
     * Stops at the first flagged item found in any section, and returns false when there are no
     * sections or no items.
     */
    private boolean hasAnySelected() {
        for (final Section section : (List<Section>) sections) {
            for (final MediaFile i : section.items) {
                if (i.isFlagged())
                    return true;
            }
        }
        return false;
    }

    @Override
    public String getSectionTitle(final View v, final int position) {
        // In the configured mode equal to getFlagOne the fast-scroll title is always empty, and no
        // section lookup happens.
        if (AppConfig.INSTANCE.getConfig().getSettings().getMode() == AppConstants.INSTANCE.getFlagOne()) return "";
        // position must fall inside sectionForPosition, which the base class fills in
        // setupIndices.
        final int section = sectionForPosition[position];
        return ((Section)sections.get(section)).title;
    }

    @Override /* SectionAdapter */
    protected int getSectionCount() {
        return sections.size();
    }

    /**
     * Counts media type 3 as video and every other type as a photo. For example, 5 photos and 2
     * videos give "5" + count_photo + " 、" + "2" + count_video. With no items at all the result is
     * "".
     */
    @Override
    public String getCountSummary() {
        final AppCompatActivity activity = (AppCompatActivity)this.activity;
        long photoCount = 0;
        long videoCount = 0;
        for (final Section section : (List<Section>) sections) {
            for (MediaFile item : (List<MediaFile>) section.items) {
                if (Boolean.valueOf(item.getMediaType() == 3))
                    ++videoCount;
                else
                    ++photoCount;
            }
        }
        String ret = "";
        if (photoCount > 0)
            ret = photoCount + activity.getResources().getString(R.string.count_photo);
        if (photoCount > 0 && videoCount > 0) ret += " 、";
        if (videoCount > 0)
            ret = ret + "" + videoCount + activity.getResources().getString(R.string.count_video);
        return ret;
    }

    @Override /* SectionAdapter */
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, final int section, final int item, final int event) {
        bindPhoto((AlbumPhotoViewHolder) holder, section, item, event);
    }

    /**
     * Besides binding the view, this writes the section index, item index and event into the file
     * through setHeight, setRotation and setFrames. It also tags the container with the file, so
     * anything that reads the tag gets the file along with that position data.
     */
    protected void bindPhoto(final AlbumPhotoViewHolder h, final int section, final int item, final int event) {
        final List custom = ((Section) sections.get(section)).items;
        final MediaFile data = (MediaFile) custom.get(item);
        h.bind(data);
        data.setHeight(section);
        data.setRotation(item);
        data.setFrames(event);
        h.container.setTag(data);
    }

    @Override /* SectionAdapter */
    protected void onBindSectionFooterViewHolder(final RecyclerView.ViewHolder holder, final int section, final int event) {
        bindFooter((TitleViewHolder)holder, section, event);
    }

    @Override /* SectionAdapter */
    protected void onBindSectionHeaderViewHolder(final RecyclerView.ViewHolder holder, final int section, final int event) {
        bindHeader((SectionHeaderViewHolder) holder, section, event);
    }

    /**
     * The flat list is rebuilt on every call. For sections of 2 and 3 items with selectable true
     * it is [P, a, b, P, c, d, e], where P is a placeholder. Position 3 yields c, position 1
     * yields a, and position 10 is past the end and yields e.
     */
    @Override
    public List getPreloadItems(final int position) {
        // Each section with a header gets a placeholder for its header position.
        final List asset = new ArrayList<>();
        for (final Section section : (List<Section>) sections) {
            // The flat list holds a placeholder with an empty uri per section when headers exist,
            // then that section's items.
            if (selectable)
            asset.add(new MediaFile("",
                    -1,
                    0,
                    0,
                    0,
                    "",
                    0,
                    0, 0,
                    (byte)127, 0,
                    "",
                    "",
                    false, 0,0, 0, 0));
            asset.addAll(section.items);
        }
        if (position >= asset.size())
            return Collections.singletonList((MediaFile)asset.get(asset.size() - 1));
        MediaFile o = (MediaFile) asset.get(position);
        // A placeholder stands for a header, so the first item after it is preloaded instead. If
        // the placeholder is the last entry, the placeholder itself is returned.
        if (o.getUri().equals("")) {
            final int next = position + 1;
            if (next < asset.size())
                return Collections.singletonList((MediaFile)asset.get(next));
        }
        return Collections.singletonList(o);
    }

    /**
     * Collects flagged files in section order, then in item order within each section.
     */
    @Override
    public List getSelectedItems() {
        List selected = new ArrayList();
        for (final Section section : (List<Section>) sections) {
            for (MediaFile item : (List<MediaFile>) section.items) {
                if (item.isFlagged())
                    selected.add(item);
            }
        }
        return selected;
    }

    @Override /* SectionAdapter */
    protected boolean hasFooterInSection(int section) {return false;}

    @Override /* SectionAdapter */
    protected int getItemCountForSection(int section) {
        return ((Section)sections.get(section)).items.size();
    }

    @Override /* SectionAdapter */
    protected boolean hasHeaderInSection(int section) {
        return selectable;
    }

    protected AlbumPhotoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = getInflater().inflate(R.layout.album_photo_list_grid, parent, false);
        return new AlbumPhotoViewHolder(view, activity, this);
    }

    protected TitleViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        final View view = getInflater().inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(view);
    }

    /**
     * The holder is always given true for selectable. Headers are only requested while the
     * adapter's selectable is true, because of hasHeaderInSection.
     */
    protected SectionHeaderViewHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        final View view = getInflater().inflate(R.layout.album_photo_section_header, parent, false);
        return new SectionHeaderViewHolder(view, true, this);
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(Object model) { return createGlideRequest((MediaFile) model); }

    public RequestBuilder createGlideRequest(MediaFile file) {
        // A file whose date taken is 0 gets null instead of a Glide request, so nothing is loaded
        // for it.
        if (file.getDateTaken() == 0) return null;
        return MediaImageLoader.instance.buildImageRequest((AppCompatActivity) activity, Uri.parse(file.getUri()), file.getMime(), file.getDateToken(), file.getOrientation());
    }

    protected void bindFooter(final TitleViewHolder h, int section, int event) {
        h.setTitle("Footer " + (section + 1));
    }

    /**
     * The checkbox's visibility depends on a selection anywhere in the adapter, while its checked
     * state depends on this section alone. The HeaderItem tag is what SectionHeaderViewHolder
     * later reads to find the section by title and to compute item positions from getOffset.
     */
    protected void bindHeader(final SectionHeaderViewHolder h, final int section, int event) {
        final Section s = (Section) sections.get(section);
        h.setTitle(s.title);
        h.updateCheckBox(hasAnySelected(), isSectionSelected(section));
        final HeaderItem item = new HeaderItem(s.title, section, event);
        h.container.setTag(item);
    }

    /**
     * Returns false for an index outside the list instead of throwing. An empty section counts as
     * selected, because 0 == 0.
     */
    public boolean isSectionSelected(int section) {
        for (int i = 0; i < sections.size(); ++i)
            if (i == section)
                return ((Section)sections.get(i)).items.size() == ((Section)sections.get(i)).items.stream().filter(MediaFile::isFlagged).count();
        return false;
    }

    /**
     * Uses the same rule as isSectionSelected, including true for an empty section, but an
     * out-of-range index throws from sections.get.
     */
    public Boolean isSectionFullySelected(int section) {
        for (final MediaFile item : ((Section)sections.get(section)).items)
            if (!item.isFlagged())
                return false;
        return true;
    }

}
