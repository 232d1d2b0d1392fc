package sectioned

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

enum class SelectionMode { PATH, RANGE }

/** A grid a drag selects in; it tells its screen what the drag changed. */
interface DragSelectable {
    /** Marks the cell at a position; false where the position holds none (a header). */
    fun setSelected(position: Int, selected: Boolean): Boolean
    /** A drag starts at a position: a later tap's range grows from there, and the grid is redrawn. */
    fun onDragStart(position: Int)
    /** The drag marked count cells from first on: they are redrawn and the screen is in selection mode. */
    fun onDragSelect(first: Int, count: Int)
}

/** Long press starts a drag; moving selects the cells passed (PATH) or the whole span from the anchor (RANGE). */
class DragSelectionManager(private val grid: DragSelectable) : RecyclerView.OnItemTouchListener {
    @JvmField var mode = SelectionMode.RANGE
    private var anchor = -1
    private var last = -1
    private var selecting = true
    fun setMode(mode: SelectionMode) { this.mode = mode }

    fun startSelection(position: Int, select: Boolean) {
        if (!grid.setSelected(position, select)) return
        anchor = position; last = position; selecting = select
        grid.onDragStart(position)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) anchor = -1
        return anchor >= 0
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) { anchor = -1; return }
        val pos = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildAdapterPosition(it) } ?: return
        if (pos < 0 || pos == last) return
        val range = if (mode == SelectionMode.RANGE) minOf(anchor, pos)..maxOf(anchor, pos) else pos..pos
        for (p in range) grid.setSelected(p, selecting)
        last = pos
        grid.onDragSelect(range.first, range.last - range.first + 1)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
