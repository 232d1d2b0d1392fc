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
import app.section.SectionAdapter;

/**
 * Sections are the IndexedText entries in items, each holding MediaItems. Every section has a
 * footer, and hasHeader is always false. Glide preloading sees a flat list with one placeholder
 * per section.
 */
public class AlbumPhotoAdapter extends SectionAdapter implements ListPreloader.PreloadModelProvider {
    public List items = new ArrayList();
    public ViewHost activity;

    @Override
    public RequestBuilder getPreloadRequestBuilder(Object item){
        return this.buildRequest((MediaItem)item);
    }

    /**
     * True if any item in any section is marked edited.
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
    protected int getItemCountInSection(int section) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        return sectionData.items.size();
    }

    @Override
    protected int getSectionCount() {
        return this.items.size();
    }

    @Override
    protected boolean hasHeader(int section) {
        return false;
    }

    @Override
    protected boolean hasFooter(int section) {
        return true;
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int section, int position, int adapterPosition) {
        this.bindPhotoItem((RecycleBinPhotoHolder)holder, section, position, adapterPosition);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        this.bindFooter((TitleViewHolder)holder, section, position);
    }

    @Override
    protected void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
        this.bindSectionHeader((SectionHeaderHolder)holder, section, position);
    }


    @Override
    protected RecycleBinPhotoHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.recyclebin_photo_item, parent, false);
        return new RecycleBinPhotoHolder(view, this.activity, this);
    }

    @Override
    protected TitleViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.view_count_footer, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    protected SectionHeaderHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = this.createInflater().inflate(R.layout.album_photo_section_header, parent, false);
        return new SectionHeaderHolder(view, true, this);
    }

    /**
     * The list is refilled in place, so the items reference stays the same object. newItems is
     * copied, so later changes to it do not show.
     */
    public void setItems(List newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        this.updateSectionIndex();
        this.notifyDataChanged();
    }

    /**
     * position indexes a flat list made of one placeholder followed by that section's items, for
     * each section. With sections of 2 and 3 items: 0 is a placeholder, 1–2 the first section, 3 a
     * placeholder, 4–6 the second. The flat list is rebuilt on every call.
     */
    @Override
    public List getPreloadItems(int position) {
        ArrayList flatList = new ArrayList();
        Iterator sections = this.items.iterator();


        while(sections.hasNext()) {
            IndexedText section = (IndexedText)sections.next();
            // placeholder entry standing in for the section header
            flatList.add(new MediaItem("", -1L, 0L, 0L, 0L, "", 0, 0L, 0L, (byte)127, 0L, "", "", false, 0, "", false));
            flatList.addAll(section.items);
        }

        MediaItem item = (MediaItem)flatList.get(position);
        // A placeholder position returns the next entry instead. A real item whose URI equals the
        // placeholder's is treated the same way.
        return item.getUri().equals("") ? Collections.singletonList((MediaItem)flatList.get(position + 1)) : Collections.singletonList(item);
    }

    /**
     * True when every item in the section is edited, so an empty section counts as selected. A
     * section out of range gives false.
     */
    public boolean isSectionSelected(int section) {
        for(int index = 0; index < this.items.size(); ++index) {
            if (index == section) {
                return ((IndexedText)this.items.get(index)).items.size() == ((List<MediaItem>)((IndexedText)this.items.get(index)).items).stream().filter(MediaItem::isEdited).count();
            }
        }

        return false;
    }

    /**
     * activity must be an AppCompatActivity, otherwise this cast and the one in buildRequest fail.
     */
    protected LayoutInflater createInflater() {
        return LayoutInflater.from((AppCompatActivity)this.activity);
    }

    public RequestBuilder buildRequest(MediaItem item) {
        Uri uri = Uri.parse(item.getUri());
        return MediaImageLoader.instance.buildImageRequest((AppCompatActivity)this.activity, uri, item.getMimeType(), item.getDateModified(), item.getType());
    }


    protected void bindPhotoItem(RecycleBinPhotoHolder holder, int section, int position, int adapterPosition) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        MediaItem item = (MediaItem)sectionData.items.get(position);
        holder.bindPhoto(item);
        // The container's tag holds the MediaItem for this cell.
        holder.container.setTag(item);
    }

    protected void bindFooter(TitleViewHolder holder, int section, int position) {
        // The footer title counts from 1, so section 0 shows "Footer 1".
        holder.setTitle("Footer " + (section + 1));
    }

    protected void bindSectionHeader(SectionHeaderHolder holder, int section, int position) {
        IndexedText sectionData = (IndexedText)this.items.get(section);
        holder.setTitle(sectionData.text);
        // The checkbox shows while anything is selected anywhere. Its selected state reflects this
        // section alone.
        holder.updateSelection(this.hasSelectedPhoto(), this.isSectionSelected(section));
        holder.container.setTag(sectionData.text);
    }


}
