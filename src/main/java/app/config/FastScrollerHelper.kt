package app.config

import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.FastScroller
import me.zhanghai.android.fastscroll.FastScrollerBuilder

/** The draggable fast-scroll bar (AndroidFastScroll) on a list, under each name its callers use. */
object FastScrollerHelper {
    fun create(rv: RecyclerView): FastScroller = FastScrollerBuilder(rv).useMd2Style().build()
    fun attach(rv: RecyclerView) = create(rv)
    fun build(rv: RecyclerView) = create(rv)
    fun insetsListener(rv: RecyclerView) = create(rv)
    fun createInsetsListener(rv: RecyclerView) = create(rv)
    fun enableFastScrollbar(rv: RecyclerView) = create(rv)
}
