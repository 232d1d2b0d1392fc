/*
 * Provides a minimal pull-to-refresh header: a centred TextView whose text switches between pull,
 * release and refreshing prompts as the refresh layout reports state changes. setSpinnerStyle
 * picks one of the library's spinner styles by index and returns the header for chaining.
 */
package com.cytano.gallery.activity.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.cytano.gallery.preview.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/** Pull-to-refresh header of the photo tab: one line of text that follows the refresh state. */
class MyPhotoFragmentClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SimpleComponent(context, attrs, 0), RefreshHeader {
    /**
     * The padding is 40 raw pixels, not dp, so the header's height changes with screen density.
     */
    private val title = TextView(context).apply { gravity = Gravity.CENTER; setPadding(0, 40, 0, 40) }

    init {
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        title.setText(R.string.pull_to_refresh)
    }

    /** Index into SpinnerStyle.values (0 translate, 1 scale, 2 fixed behind, ...). */
    fun setSpinnerStyle(style: Int): MyPhotoFragmentClassicsHeader {
        // An index outside the SpinnerStyle.values array throws ArrayIndexOutOfBoundsException.
        mSpinnerStyle = SpinnerStyle.values[style]
        return this
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        title.setText(when (newState) {
            RefreshState.ReleaseToRefresh -> R.string.release_to_refresh
            // RefreshReleased shares the refreshing text, so it shows as soon as the finger lifts;
            // every other state, including None and PullDownToRefresh, falls back to the pull
            // prompt.
            RefreshState.Refreshing, RefreshState.RefreshReleased -> R.string.refreshing
            else -> R.string.pull_to_refresh
        })
    }
}
