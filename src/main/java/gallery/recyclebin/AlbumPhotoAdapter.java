/*
 * Adapts a list of titled sections of media items to a sectioned RecyclerView for the recycle bin.
 * It reports no section headers and exactly one footer per section, and it supplies preload models
 * to Glide's ListPreloader. setItems replaces the section list, rebuilds the parent's position
 * indices and refreshes everything. Each bind then reads straight from items by section and
 * position. An item's isEdited flag serves as its selection state, and header binding derives the
 * checkbox's visibility and checked state from it.
 */
package gallery.recyclebin;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.album.api.MediaItem;
import app.album.api.ViewHost;
import app.album.move.MediaImageLoader;
import app.core.IndexedText;
import app.footer.TitleViewHolder;
import sectioned.SectionAdapter;

public class AlbumPhotoAdapter extends SectionAdapter implements ListPreloader.PreloadModelProvider<MediaItem> {
    /**
     * Each IndexedText is one section: text is its title and items holds MediaItem entries, cast
     * at each use.
     */
    public List<IndexedText> items = new ArrayList<>();
    /**
     * Cast to AppCompatActivity for inflation and image requests, so the host must be one.
     */
    public ViewHost activity;

    @Override
    public RequestBuilder getPreloadRequestBuilder(MediaItem item){
        return this.buildRequest(item);
    }

    /**
     * Scans every section and stops at the first edited item.
     */
    private boolean hasSelectedPhoto() {
        Iterator sections = this.items.iterator();

        while (sections.hasNext()) {
            for (MediaItem item : (List<MediaItem>)((IndexedText)sections.next()).items) {
                if (item.isEdited()) {
                    return true;
                }
            }
        }

        return false;
    }


    public AlbumPhotoAdapter(ViewHost activity) {
        this.activity = activity;
    }

    @Override
    protected int getItemCountForSection(int section) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        // Section indices map directly into items, so an out-of-range section throws.
        return sectionData.items.size();
    }

    @Override
    protected int getSectionCount() {
        return this.items.size();
    }

    @Override
    protected boolean hasHeaderInSection(int section) {
        return false;
    }

    @Override
    protected boolean hasFooterInSection(int section) {
        // The preload flat list mirrors this single footer with one placeholder per section.
        return true;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, int adapterPosition) {
        this.bindPhotoItem((RecycleBinPhotoHolder)holder, section, position, adapterPosition);
    }

    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        this.bindFooter((TitleViewHolder)holder, section, position);
    }

    @Override
    protected void onBindSectionHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        this.bindSectionHeader((SectionHeaderHolder)holder, section, position);
    }


    @Override
    protected RecycleBinPhotoHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.recyclebin_photo_item, parent, false);
        // The item holder gets the adapter as well as the host.
        return new RecycleBinPhotoHolder(view, this.activity, this);
    }

    @Override
    protected TitleViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    protected SectionHeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.album_photo_section_header, parent, false);
        // true turns on the header checkbox's click handling.
        return new SectionHeaderHolder(view, true, this);
    }

    public void setItems(List newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        // setupIndices must run after the list is replaced and before notifying, so the parent's
        // position mapping matches the new sections.
        this.setupIndices();
        this.notifyDataSetChanged();
    }

    /**
     * position indexes a flat list made of each section's items followed by one placeholder for its
     * footer, as the adapter lays them out. The flat list is rebuilt on every call.
     */
    @Override
    public List<MediaItem> getPreloadItems(int position) {
        // For sections holding 2 and 1 items the flat list is [a, b, footer, c, footer], so
        // position 2 returns an empty list and position 3 returns c.
        ArrayList<MediaItem> flatList = new ArrayList<>();
        Iterator sections = this.items.iterator();


        while(sections.hasNext()) {
            IndexedText section = (IndexedText)sections.next();
            flatList.addAll(section.items);
            // placeholder entry standing in for the section footer
            flatList.add(new MediaItem("", -1L, 0L, 0L, 0L, "", 0, 0L, 0L, (byte)127, 0L, "", "", false, 0, "", false));
        }

        // A position past the flat list's end throws IndexOutOfBoundsException.
        MediaItem item = (MediaItem)flatList.get(position);
        // A footer placeholder preloads nothing.
        return item.getUri().equals("") ? Collections.emptyList() : Collections.singletonList(item);
    }

    public boolean isSectionSelected(int section) {
        // Only the entry at index section is examined, so an out-of-range section yields false.
        for(int index = 0; index < this.items.size(); ++index) {
            if (index == section) {
                // Selected means the edited count equals the section size, so an empty section
                // reports true.
                return ((IndexedText)this.items.get(index)).items.size() == ((List<MediaItem>)((IndexedText)this.items.get(index)).items).stream().filter(MediaItem::isEdited).count();
            }
        }

        return false;
    }

    protected LayoutInflater createInflater() {
        return LayoutInflater.from((AppCompatActivity)this.activity);
    }

    public RequestBuilder buildRequest(MediaItem item) {
        Uri uri = Uri.parse(item.getUri());
        // The request is keyed by the item's MIME type, modification date and type.
        return MediaImageLoader.instance.buildImageRequest((AppCompatActivity)this.activity, uri, item.getMimeType(), item.getDateModified(), item.getType());
    }


    protected void bindPhotoItem(RecycleBinPhotoHolder holder, int section, int position, int adapterPosition) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        MediaItem item = (MediaItem)sectionData.items.get(position);
        holder.bindPhoto(item);
        // Stores the bound MediaItem on the container view so it can be read back from that view.
        holder.container.setTag(item);
    }

    /**
     * value is not used. Only the row at position is rebound.
     */
    public void updateProgress(int position, int value) {
        this.notifyItemChanged(position);
    }

    public void setSelectedPosition(int position) {
        this.notifyItemChanged(position);
    }

    protected void bindFooter(TitleViewHolder holder, int section, int position) {
        // Footer numbers are 1-based.
        holder.setTitle("Footer " + (section + 1));
    }

    protected void bindSectionHeader(SectionHeaderHolder holder, int section, int position) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        holder.setTitle(sectionData.text);
        // The checkbox shows while anything anywhere is selected, and is checked when every item
        // in this section is.
        holder.updateSelection(this.hasSelectedPhoto(), this.isSectionSelected(section));
        // SectionHeaderHolder matches this tag against section text when its checkbox is tapped.
        holder.container.setTag(sectionData.text);
    }


}
