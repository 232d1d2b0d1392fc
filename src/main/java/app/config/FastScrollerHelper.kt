package app.config

import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.FastScroller
import me.zhanghai.android.fastscroll.FastScrollerBuilder

/** Fast-scroll thumb for the sectioned grids; the adapter's PopupTextProvider (if any) gives the popup text. */
object FastScrollerHelper {
    @JvmStatic
    fun create(recyclerView: RecyclerView): FastScroller = FastScrollerBuilder(recyclerView).useMd2Style().build()
}
