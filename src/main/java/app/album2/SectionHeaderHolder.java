/*
 * Holds one section header row: a title, a container tagged with the section title, and a check
 * box that toggles the selection of a whole section. A tap finds matching sections through that
 * tag, flips their item flags in the adapter's shared list, rebinds the adapter and reports the
 * overall state to the host.
 */
package app.album2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import java.util.Objects;

import app.album.api.MediaFile;
import app.album.api.Section;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    public View container;
    TextView titleView;
    CheckBox moreCheckBox;
    private final boolean selectable;

    public PhotoAlbumAdapter adapter;

    public SectionHeaderHolder(View view, boolean selectable, PhotoAlbumAdapter adapter) {
        super(view);

        this.selectable = selectable;
        this.adapter = adapter;

        container = view.findViewById(R.id.container);
        titleView = view.findViewById(com.jeremyliao.liveeventbus.R.id.title);
        moreCheckBox = view.findViewById(R.id.more);

        // Non-selectable headers get no click handling at all.
        if (selectable) moreCheckBox.setOnClickListener(v -> onMoreClicked(adapter, v));
    }

    // Toggles the selection of every item in the tapped section, then reports whether anything is selected.
    private void onMoreClicked(PhotoAlbumAdapter adapter, View view) {
        // The tag was set to the title when the header was bound.
        String title = (String) container.getTag();
        boolean all;

        for (Section section: adapter.sections) {
            if (Objects.equals(title, section.title)) {
                // True when any item is unflagged. With 3 items and 1 flagged all become flagged,
                // with 3 flagged all are cleared, and an empty section takes the clearing branch.
                all = section.items.stream().filter(MediaFile::isFlagged).count() != section.items.size();

                if (all) {
                    for (MediaFile item : section.items) {
                        item.setFlagged(true);
                    }
                    moreCheckBox.setSelected(true);
                } else {
                    for (MediaFile item : section.items) {
                        item.setFlagged(false);
                    }
                    moreCheckBox.setSelected(false);
                }
            }
            this.adapter.notifyDataSetChanged();
        }

        boolean anySelected = false;
        yes: for (Section section : adapter.sections) {
            for (MediaFile item: section.items) {
                if (item.isFlagged()) {
                    anySelected = true;
                    break yes;
                }
            }
        }

        // Receives whether any item in any section is still flagged after the toggle.
        this.adapter.host.setLoading(anySelected);
    }

    /**
     * Has no effect on non-selectable headers. Otherwise the box shows only while something is
     * flagged, and its checked state follows the section's result.
     */
    public void bindSelection(boolean anySelected, Boolean sectionAllSelected) {
        if (selectable) {
            if (anySelected) {
                moreCheckBox.setVisibility(View.VISIBLE);
            } else {
                moreCheckBox.setVisibility(View.GONE);
            }

            moreCheckBox.setChecked(sectionAllSelected);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
