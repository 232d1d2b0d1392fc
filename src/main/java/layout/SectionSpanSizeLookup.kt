package layout

import androidx.recyclerview.widget.GridLayoutManager
import sectioned.SectionAdapter

/** Section headers and footers take a whole grid row; items take one cell. */
class SectionSpanSizeLookup(private val adapter: SectionAdapter, private val layoutManager: GridLayoutManager) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (adapter.isSectionHeaderPosition(position) || adapter.isSectionFooterPosition(position)) layoutManager.spanCount else 1
}
