/*
 * Immutable shortcut entry: id, label, drawable resource, album flag.
 */
package app.config

import androidx.annotation.DrawableRes

data class ShortcutInfo(
    val uid: String,
    val label: CharSequence,
    @DrawableRes val drawableRes: Int,
    val isAlbum: Boolean = false
)
