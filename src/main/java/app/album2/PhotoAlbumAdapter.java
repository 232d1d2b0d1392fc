/*
 * Feeds a sectioned RecyclerView of photos in which each Section becomes a header followed by one
 * cell per MediaFile, with no footers. The section-adapter callbacks cast holders to
 * SectionHeaderHolder or PhotoHolder and hand off to the bind methods, which index into the shared
 * sections list. Selection lives in each MediaFile's flag, which headers read through
 * hasAnySelected and isSectionAllSelected and SectionHeaderHolder changes. The adapter also acts
 * as Glide's preload model provider, mapping a flat position to the photo to fetch.
 */
package app.album2;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.cytano.gallery.preview.R;

import app.album.move.MediaImageLoader;
import app.album.api.MediaFile;
import app.album.api.Section;
import app.album.api.ViewHost;
import app.footer.TitleViewHolder;
import sectioned.SectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAlbumAdapter extends SectionAdapter implements ListPreloader.PreloadModelProvider {

    /**
     * SectionHeaderHolder walks this same list to toggle flags, and setSections refills this
     * instance rather than replacing it.
     */
    public List<Section> sections = new ArrayList<>();
    public ViewHost host;

    public PhotoAlbumAdapter(ViewHost host) {
        super();
        this.host = host;
    }

    /**
     * Stops at the first flagged item, but each header bind may scan every item of every section.
     */
    private boolean hasAnySelected() {
        for (Section section : sections) {
            for (MediaFile item: section.items) {
                if (item.isFlagged()) return true;
            }
        }
        return false;
    }

    @Override
    protected boolean hasHeaderInSection(int i) {
        return true;
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(host.getHostActivity());
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int i, int i1) {
        bindHeader((SectionHeaderHolder) holder, i, i1);
    }

    @Override
    protected boolean hasFooterInSection(int i) {
        return false;
    }

    @Override
    protected TitleViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View footerView = getLayoutInflater().inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(footerView);
    }

    @Override
    protected SectionHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View headerView = getLayoutInflater().inflate(R.layout.album_photo_section_header, parent, false);

        return new SectionHeaderHolder(headerView, true, this);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int i, int i1) {
        bindFooter((TitleViewHolder) holder, i, i1);
    }

    @Override
    protected int getSectionCount() {
        return sections.size();
    }

    @Override
    protected int getItemCountForSection(int sectionIndex) {
        return sections.get(sectionIndex).items.size();
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int sectionIndex, int itemIndex, int flatIndex) {
        bindPhoto((PhotoHolder) holder, sectionIndex, itemIndex, flatIndex);
    }

    @Override
    protected PhotoHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View photoView = getLayoutInflater().inflate(R.layout.privacy_album_photo_item, parent, false);
        return new PhotoHolder(photoView, host, this);
    }

    /**
     * itemIndex is unused here. The container tag is the section title, which SectionHeaderHolder
     * matches on a tap, so sections with equal titles toggle together.
     */
    protected void bindHeader(SectionHeaderHolder header, int sectionIndex, int itemIndex) {
        Section section = sections.get(sectionIndex);
        header.setTitle(section.title);
        header.bindSelection(hasAnySelected(), isSectionAllSelected(sectionIndex));
        header.container.setTag(section.title);
    }

    protected void bindFooter(TitleViewHolder footer, int sectionIndex, int itemIndex) {
        footer.setTitle("Footer " + (sectionIndex + 1));
    }

    protected void bindPhoto(PhotoHolder photo, int sectionIndex, int itemIndex, int flatIndex) {
        MediaFile node = sections.get(sectionIndex).items.get(itemIndex);
        photo.bind(node);
        photo.photoContainer.setTag(node);
    }

    // Glide
    @Override
    public RequestBuilder getPreloadRequestBuilder(Object photo) {
        return this.buildRequest((MediaFile) photo);
    }

    /**
     * host is cast directly, so it must be an AppCompatActivity. The URI, MIME type, date token
     * and orientation all go to the shared loader.
     */
    public RequestBuilder buildRequest(MediaFile node) {
        return MediaImageLoader.instance.buildImageRequest((AppCompatActivity) host, Uri.parse(node.getUri()), node.getMime(), node.getDateToken(), node.getOrientation());
    }

    /**
     * Rebuilds a flat list on each call, with one placeholder before each section's items. For
     * sections of sizes 2 and 1 the list is [P, a, b, P, c], so position 0 or 1 yields a and
     * position 3 yields c. A placeholder followed by another placeholder or by the end of the
     * list, as with an empty section, yields an empty list.
     */
    @Override
    public List getPreloadItems(int i) {
        List<MediaFile> nodeList = new ArrayList<>();
        for (Section section : sections) {
            // Placeholder entry standing in for the section header.
            nodeList.add(new MediaFile("", -1L, 0L, 0L, 0L, "", 0, 0L, 0L, (byte) 127, 0L, "", "", false, 0, 0, 0, 0));
            nodeList.addAll(section.items);
        }

        MediaFile node = nodeList.get(i);
        if (node.getUri().equals("")) {
            if (i + 1 >= nodeList.size() || nodeList.get(i + 1).getUri().equals("")) {
                return Collections.emptyList();
            }
            return Collections.singletonList(nodeList.get(i + 1));
        } else {
            return Collections.singletonList(node);
        }
    }

    // Api
    public void setSections(List<Section> sections) {
        this.sections.clear();
        this.sections.addAll(sections);
        // setupIndices runs on the refilled list before notifyDataSetChanged triggers rebinding.
        this.setupIndices();
        this.notifyDataSetChanged();
    }

    /**
     * Returns false for an index outside the list. An empty section returns true because 0 items
     * equals 0 flagged, and 3 items with 2 flagged returns false.
     */
    public boolean isSectionAllSelected(int index) {
        for (int i = 0; i < sections.size(); i ++) {
            if (i == index) {
                return sections.get(i).items.size() == sections.get(i).items.stream().filter(MediaFile::isFlagged).count();
            }
        }
        return false;
    }
}
