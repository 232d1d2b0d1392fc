/*
 * Holds one section header row: a title and a check box that flags or clears every file of its
 * section at once. The row knows its section only through the title tag the adapter puts on
 * container. A toggle writes flags straight onto the MediaFile objects in the adapter's sections,
 * then asks the adapter to redraw and tells the host whether anything is still flagged.
 */
package album;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import java.util.Objects;

import app.album.api.Section;

public class SectionHeaderHolder extends RecyclerView.ViewHolder {

    TextView titleView;
    CheckBox checkBox;
    public View container;
    public PhotoSectionAdapter adapter;

    private final boolean selectable;

    public SectionHeaderHolder(View itemView, boolean selectable, PhotoSectionAdapter adapter) {
        super(itemView);
        this.selectable = selectable;
        this.adapter = adapter;
        container = itemView.findViewById(R.id.container);
        titleView = itemView.findViewById(R.id.title);
        checkBox = itemView.findViewById(R.id.more);
        if (selectable) {
            // When selectable is false the check box gets no click handler, and updateCheckState
            // leaves it untouched.
            checkBox.setOnClickListener(v -> toggleSection(adapter, v));
        }
    }

    private void toggleSection(PhotoSectionAdapter adapter, View v) {
        var tag = (String) container.getTag();
        for (Section section : adapter.sections) {
            // Every section whose title equals the tag is toggled, so two sections sharing a title
            // change together.
            if (Objects.equals(tag, section.title)) {
                // If every file is already flagged, all are cleared; otherwise all are flagged. An
                // empty section takes the clearing branch, since 0 equals 0.
                if (section.items.stream().filter(m -> m.isFlagged()).count() == section.items.size()) {
                    for (var mediaFile : section.items) {
                        mediaFile.setFlagged(false);
                    }
                    checkBox.setSelected(false);
                } else {
                    for (var mediaFile : section.items) {
                        mediaFile.setFlagged(true);
                    }
                    checkBox.setSelected(true);
                }
            }
            this.adapter.notifyDataSetChanged();
        }
        // 设置加载按钮
        var hasSelected = false;
        for (Section section : adapter.sections) {
            for (var mediaFile : section.items) {
                if (mediaFile.isFlagged()) {
                    hasSelected = true;
                    break;
                }
            }
            if (hasSelected) {
                break;
            }
        }
        // The host receives true if any file in any section is still flagged after the toggle.
        this.adapter.host.setRefreshing(hasSelected);
    }

    public void updateCheckState(boolean hasSelected, Boolean state) {
        if (selectable) {
            if (hasSelected) {
                checkBox.setVisibility(View.VISIBLE);
            } else {
                checkBox.setVisibility(View.GONE);
            }
            checkBox.setChecked(state);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
