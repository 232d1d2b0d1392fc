/*
 * Holds a section header's title and check box, and flips selection for a whole section when the
 * box is clicked. The section is found by comparing the title tag of the header's container with
 * each section's title. Afterwards the adapter is refreshed, and the host fragment is told whether
 * any item is still flagged.
 */
package app.album;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.album.api.MediaFile;
import app.album.api.Section;

import com.cytano.gallery.preview.R;

import java.util.Objects;

public class AlbumSectionViewHolder extends RecyclerView.ViewHolder {
    /**
     * When false the check box gets no listener and updateCheckState does nothing.
     */
    private final boolean selectable;
    public View container;
    public AlbumSectionAdapter adapter;
    TextView title;
    CheckBox checkBox;

    public AlbumSectionViewHolder(View view, boolean selectable, AlbumSectionAdapter adapter) {
        super(view);
        this.selectable = selectable;
        this.adapter = adapter;
        container = view.findViewById(R.id.container);
        title = view.findViewById(com.jeremyliao.liveeventbus.R.id.title);
        checkBox = view.findViewById(R.id.more);

        if (selectable) {
            checkBox.setOnClickListener((v) -> {
                toggleSection(adapter, v);
            });
        }
    }

    private void toggleSection(AlbumSectionAdapter adapter, View v) {
        String sectionTitle = (String) container.getTag();
        // If several sections share the title, every one of them is toggled.
        boolean flagged = false;
        for (Section section : adapter.sections) {
            if (Objects.equals(sectionTitle, section.title)) {
                // toggle section
                long flaggedSecs = section.items.stream().filter(MediaFile::isFlagged).count();
                // All flagged clears the whole section; otherwise, e.g. 2 of 5 flagged, all 5
                // become flagged.
                if (flaggedSecs == section.items.size()) {
                    for (MediaFile item : section.items) {
                        item.setFlagged(false);
                    }
                    checkBox.setSelected(false);
                } else {
                    for (MediaFile item : section.items) {
                        item.setFlagged(true);
                    }
                    checkBox.setSelected(true);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
        // set fragment refresh state
        for (Section section : adapter.sections) {
            if (section.items.stream().anyMatch(MediaFile::isFlagged)) {
                flagged = true;
                break;
            }
        }
        this.adapter.getFragment().setRefreshing(flagged);
    }

    public void updateCheckState(boolean visible, Boolean selected) {
        if (selectable) {
            if (visible) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // A null selected would throw here when it is unboxed.
            checkBox.setSelected(selected);
        }
    }

    public void setTitle(String sectionTitle) {
        title.setText(sectionTitle);
    }
}
