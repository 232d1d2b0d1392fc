/*
 * Feeds a sectioned RecyclerView of media files: each Section becomes a header row followed by one
 * cell per MediaFile, with no footers, and the same header-then-items order drives Glide
 * preloading. Selection lives on the MediaFile objects themselves through their flag. The adapter
 * works out whether anything is selected, which files are selected and whether a whole section is
 * selected by scanning the sections each time it is asked. Header holders get this adapter and
 * read and change its sections list directly. Views and image requests take their Context from the
 * host fragment.
 */
package album;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.album.api.MediaFile;
import app.album.api.Section;
import app.album.api.FragmentHost;
import app.album.move.MediaImageLoader;
import app.footer.TitleViewHolder;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.cytano.gallery.preview.R;

import sectioned.SectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoSectionAdapter extends SectionAdapter implements ListPreloader.PreloadModelProvider {

    /**
     * SectionHeaderHolder walks this same list object to toggle a section, so setSections changes
     * its contents in place rather than assigning a new list.
     */
    public List<Section> sections = new ArrayList<>();

    public  FragmentHost host;

    public PhotoSectionAdapter(FragmentHost host) {
        this.host = host;
    }

    public boolean hasSelectedItems() {
        return hasSelectedPhoto();
    }

    public List<MediaFile> getSelectedItems() {
        var list = new ArrayList<MediaFile>();
        // Collects flagged files in section order, then item order within each section; an empty
        // result means nothing is selected.
        for (var section : sections) for (var mediaFile : section.items) if (mediaFile.isFlagged()) list.add(mediaFile);
        return list;
    }

    /** "5 photos 、2 videos": media type 3 counts as video. */
    public String getCountText() {
        // Photos are the total minus type 3, so a file of any other type counts as a photo. For
        // example, 7 files with 2 of type 3 give videos 2 and photos 5, and the text is "5" +
        // count_photo + " 、2" + count_video. With no files at all the result is an empty string.
        long videos = sections.stream().flatMap(s -> s.items.stream()).filter(m -> m.getMediaType() == 3).count();
        long photos = sections.stream().mapToLong(s -> s.items.size()).sum() - videos;
        var res = host.getHostFragment().getResources();
        var text = photos > 0 ? photos + res.getString(R.string.count_photo) : "";
        // The separator is added only after a photo part, so videos alone give just "2" +
        // count_video.
        if (videos > 0) text += (text.isEmpty() ? "" : " 、") + videos + res.getString(R.string.count_video);
        return text;
    }

    /**
     * Stops at the first flagged file found; this backs hasSelectedItems and the header check box
     * visibility.
     */
    private boolean hasSelectedPhoto() {
        for (var section : sections) {
            for (var mediaFile : section.items) {
                if (mediaFile.isFlagged()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int getItemCountForSection(int sectionIndex) {
        // number of cells on section
        return sections.get(sectionIndex).items.size();
    }

    @Override
    protected int getSectionCount() {
        // number of sections
        return sections.size();
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // is section has footer
        return false;
    }

    public void setSections(List<Section> sections) {
        // The caller's list is copied element by element, so later changes to it are not seen
        // here, while the list object shared with the header holders stays the same.
        this.sections.clear();
        this.sections.addAll(sections);
        setupIndices();
        notifyDataSetChanged();
    }

    @Override
    protected boolean hasHeaderInSection(int section) {
        // is section has header
        return true;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int index, int position) {
        // bind cell of section
        bindChild((PhotoViewHolder) holder, section, index, position);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section, int index) {
        // bind footer of section
        bindFooter((TitleViewHolder) holder, section, index);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int index) {
        // bind header of section
        bindSection((SectionHeaderHolder) holder, section, index);
    }

    @Override
    public List getPreloadItems(int index) {
        // Rebuilds a flat list on every call: one placeholder entry per section header, then that
        // section's files, matching the row order the adapter shows. The index must fall within
        // files plus headers, or get throws.
        var items = new ArrayList<MediaFile>();
        for (var section : sections) {
            // add an empty media file for every section header
            items.add(new MediaFile("", -1, 0, 0, 0, "", 0, 0, 0, Byte.MAX_VALUE, 0, "", "", false, 0, 0, 0, 0));
            items.addAll(section.items);
        }
        // With sections A (2 files), B (empty) and C (1 file), the flat list is [hA, a1, a2, hB,
        // hC, c1]. Index 0 yields a1, index 1 yields a1, index 3 yields nothing because the next
        // entry is a header, and index 4 yields c1.
        var target = items.get(index);
        if (target.getUri().equals("")) {
            // 这是分组标题
            if (index + 1 >= items.size() || items.get(index + 1).getUri().equals("")) {
                return Collections.emptyList();
            }
            return Collections.singletonList(items.get(index + 1));
        } else {
            return Collections.singletonList(items.get(index));
        }
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(Object item) {
        return loadPhoto((MediaFile) item);
    }

    public boolean isSectionSelected(int section) {

        boolean selected = false;
        for (int i = 0; i < sections.size(); i++) {
            if (i == section) {
                // A section counts as selected when every one of its files is flagged, so an empty
                // section reads as selected (0 equals 0). An index outside the list falls through
                // and returns false.
                return sections.get(i).items.size() == sections.get(i).items.stream().filter(m -> m.isFlagged()).count();
            }
        }
        return selected;
    }

    protected LayoutInflater createInflater() {
        // requireContext throws if the host fragment is not attached, so inflation and image
        // loading only work while it is.
        return LayoutInflater.from(host.getHostFragment().requireContext());
    }

    public RequestBuilder loadPhoto(MediaFile mediaFile) {

        // getPreloadRequestBuilder goes through this same method, so preloaded and displayed
        // requests for a file are built from the same URI, MIME type, date token and orientation.
        return MediaImageLoader.instance.buildImageRequest(host.getHostFragment().requireContext(), Uri.parse(mediaFile.getUri()),
                mediaFile.getMime(), mediaFile.getDateToken(), mediaFile.getOrientation());
    }

    protected void bindChild(PhotoViewHolder holder, int section, int cellIndex, int position) {

        var mediaFile = sections.get(section).items.get(cellIndex);
        holder.bindPhoto(mediaFile);
        // The cell's container carries its MediaFile as a tag, so code that holds only the view
        // can get back to the file.
        holder.getContainer().setTag(mediaFile);
    }

    protected void bindFooter(TitleViewHolder holder, int section, int index) {
        holder.setTitle("Footer " + (section + 1));
    }

    protected void bindSection(SectionHeaderHolder holder, int section, int index) {
        var sectionData = sections.get(section);
        holder.setTitle(sectionData.title);
        // The check box is shown only while some file in any section is flagged, and it is checked
        // only when this section is fully flagged.
        holder.updateCheckState(hasSelectedPhoto(), isSectionSelected(section));
        // This title tag is how the header's click handler finds its Section again, so sections
        // are matched by title, not by position.
        holder.container.setTag(sectionData.title);
    }

    @Override
    protected PhotoViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // create cell of section by type
        var inflater = createInflater();
        var view = inflater.inflate(R.layout.history_photo_item, parent, false);
        return new PhotoViewHolder(view, host, this);
    }

    @Override
    protected TitleViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        // create footer of section by type
        var inflater = createInflater();
        var view = inflater.inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    protected SectionHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        // create header of section by type
        var inflater = createInflater();
        var view = inflater.inflate(R.layout.album_photo_section_header, parent, false);
        // Headers are created selectable, so each one installs the check box click handler.
        return new SectionHeaderHolder(view, true, this);
    }
}
