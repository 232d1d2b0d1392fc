package app.config

import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.FastScroller
import me.zhanghai.android.fastscroll.FastScrollerBuilder

/** The draggable fast-scroll bar (AndroidFastScroll) on a list. */
object FastScrollerHelper {
    fun create(rv: RecyclerView): FastScroller = FastScrollerBuilder(rv).useMd2Style().build()
}
