/*
 * Shows a section's title and a checkbox. When the adapter is selectable, tapping the checkbox
 * toggles the flag on every item of the section whose title matches the header's tag. If every
 * item in that section was flagged, all are cleared and the whole list refreshes. Otherwise only
 * the unflagged items are flagged and their rows are refreshed. Finally the host's setLoading
 * receives whether any item in any section remains flagged.
 */
package app.gallery;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytano.gallery.preview.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.album.api.HeaderItem;
import app.album.api.MediaFile;
import app.album.api.Section;

public class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public PhotoSectionAdapter adapter;
    TextView title;
    CheckBox moreCheckBox;
    private final boolean selectable;

    public SectionHeaderViewHolder(final View itemView, final boolean selectable, final PhotoSectionAdapter adapter) {
        super(itemView);
        this.selectable = selectable;
        this.adapter = adapter;
        container = itemView.findViewById(R.id.container);
        title = itemView.findViewById(com.jeremyliao.liveeventbus.R.id.title);
        moreCheckBox = itemView.findViewById(R.id.more);
        // With selectable false no listener is attached, so the checkbox does nothing when tapped.
        if (!selectable) return;
        moreCheckBox.setOnClickListener((View) -> toggleSectionSelection(adapter, View));
    }

    private void toggleSectionSelection(final PhotoSectionAdapter adapter, final View v) {
        // The tag is the HeaderItem set by PhotoSectionAdapter.bindHeader.
        final HeaderItem item = (HeaderItem) container.getTag();
        // 更新 adapter 中的 selected 状态
        for (final Section section : (List<Section>) adapter.sections) {
            // Sections are matched by title, so every section sharing this title is toggled.
            if (Objects.equals(item.getTitle(), section.title)) {
                if (section.items.stream().filter(MediaFile::isFlagged).count() == section.items.size()) { // 如果所有图片都已选，则取消全选
                    for (final MediaFile file : section.items)
                        file.setFlagged(false);
                    moreCheckBox.setSelected(false);
                    // A full refresh is used here because clearing the last selection can hide the
                    // checkboxes on every header.
                    this.adapter.notifyDataSetChanged();
                } else { // 如果有图片未选，则全选
                    final List<Integer> positions = new ArrayList<>();
                    for (int i = 0; i < section.items.size(); ++i) {
                        final MediaFile item0 = section.items.get(i);
                        if (!item0.isFlagged()) {
                            item0.setFlagged(true);
                            positions.add(i);
                        }
                    }
                    moreCheckBox.setSelected(true);
                    for (final Integer position: positions) {
                        // +1 对应分区标题
                        this.adapter.notifyItemChanged(item.getOffset() + position + 1);
                    }
                }
            }
        }
        boolean flag = false;
        for (final Section section : (List<Section>) adapter.sections)
            if (section.items.stream().anyMatch(MediaFile::isFlagged))
                { flag = true; break; }
        // The value passed is true while at least one item anywhere is flagged.
        this.adapter.activity.setLoading(flag);
    }

    /**
     * The checkbox is shown only while something is selected somewhere, and its selected state
     * shows whether this section is fully selected.
     */
    public void updateCheckBox(final boolean anyChecked, final Boolean sectionChecked) {
        if (!selectable) return;
        if (anyChecked) {
            moreCheckBox.setVisibility(View.VISIBLE);
        }
        else {
            moreCheckBox.setVisibility(View.GONE);
        }
        moreCheckBox.setSelected(sectionChecked);
    }

    public void setTitle(final String sectionTitle) {
        title.setText(sectionTitle);
    }
}
