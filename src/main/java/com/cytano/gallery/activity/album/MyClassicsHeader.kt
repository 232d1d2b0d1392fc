/*
 * Extends the library's classic pull header with a mode switch: mode 1 replaces the pulling,
 * release and refreshing texts with privacy-album prompts and hides the last-refresh time, while
 * any other mode leaves the defaults as they are.
 */
package com.cytano.gallery.activity.album

import android.content.Context
import android.util.AttributeSet
import com.cytano.gallery.preview.R
import com.scwang.smart.refresh.header.ClassicsHeader

/** The album tab's pull-down header; mode 1: pulling opens the privacy album instead of reloading. */
class MyClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsHeader(context, attrs) {
    fun setMode(mode: Int): MyClassicsHeader {
        if (mode == 1) {
            mTextPulling = context.getString(R.string.pull_to_privacy_album)
            mTextRelease = context.getString(R.string.release_to_privacy_album)
            mTextRefreshing = mTextRelease
            mTitleText.text = mTextPulling
            setEnableLastTime(false)
        }
        return this
    }
}
