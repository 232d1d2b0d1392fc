/*
 * Holds a section header row with a title and a checkbox that selects or clears every item in its
 * section by setting each MediaItem's edited flag. The section is found by matching the
 * container's tag, which AlbumPhotoAdapter sets to the section text, so sections that share the
 * same text are all toggled. After toggling, the adapter redraws and the host activity is told
 * whether any item is still selected.
 */
package gallery.recyclebin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.album.api.MediaItem;
import app.core.IndexedText;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {
   public View container;
   CheckBox moreButton;
   TextView titleView;
   public AlbumPhotoAdapter adapter;
   private final boolean showMore;
   public SectionHeaderHolder(View itemView, boolean showMore, AlbumPhotoAdapter adapter) {
      super(itemView);
      this.showMore = showMore;
      this.adapter = adapter;
      this.container = itemView.findViewById(R.id.container);
      this.titleView = (TextView)itemView.findViewById(R.id.title);
      this.moreButton = (CheckBox)itemView.findViewById(R.id.more);
      // Without showMore the checkbox gets no handler, and updateSelection leaves it untouched.
      if (showMore) {
         this.moreButton.setOnClickListener(view -> this.onMoreClick(adapter, view));
      }

   }

   /**
    * For a section with 3 items of which 2 are edited, the counts differ, so all 3 become edited
    * and a second tap clears them. An empty section is 0 of 0, so it takes the clearing branch.
    */
   private void onMoreClick(AlbumPhotoAdapter sectionAdapter, View view) {
      String tag = (String)this.container.getTag();
      Iterator sections = sectionAdapter.items.iterator();

      while (sections.hasNext()) {
         IndexedText section = (IndexedText)sections.next();
         if (Objects.equals(tag, section.text)) {
            // toggle the whole section: deselect if all items are selected, otherwise select all
            if (((List<MediaItem>)section.items).stream().filter(MediaItem::isEdited).count() == (long)section.items.size()) {
               for (MediaItem item : (List<MediaItem>)section.items) {
                  item.setEdited(false);
               }

               this.moreButton.setSelected(false);
            } else {
               for (MediaItem item : (List<MediaItem>)section.items) {
                  item.setEdited(true);
               }

               this.moreButton.setSelected(true);
            }
         }

         // Runs once for each section in the loop, not once per click.
         this.adapter.notifyDataSetChanged();
      }

      // report whether any item in any section is still selected
      boolean anySelected = false;
      Iterator allSections = sectionAdapter.items.iterator();
      outer:
      while (allSections.hasNext()) {
         for (MediaItem item : (List<MediaItem>)((IndexedText)allSections.next()).items) {
            if (item.isEdited()) {
               anySelected = true;
               break outer;
            }
         }
      }

      // The host receives true as long as at least one item in any section is edited.
      this.adapter.activity.setLoading(anySelected);
   }

   /**
    * visible shows or hides the checkbox, and selected sets its checked state. selected is
    * unboxed, so it must not be null.
    */
   public void updateSelection(boolean visible, Boolean selected) {
      if (this.showMore) {
         if (visible) {
            this.moreButton.setVisibility(View.VISIBLE);
         } else {
            this.moreButton.setVisibility(View.GONE);
         }

         this.moreButton.setChecked(selected);
      }

   }

   public void setTitle(String title) {
      this.titleView.setText(title);
   }
}
