/*
 * Writes each new index array from the dialog into the shared holder, replacing the previous one.
 * The text list is ignored.
 */
package com.cytano.gallery

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref

class IndexChangedListener(private val holder: Ref.ObjectRef<IntArray>) {
    @Suppress("UNUSED_PARAMETER")
    fun onIndexChanged(dialog: MaterialDialog, index: IntArray, text: List<CharSequence>) {
        holder.element= index
    }}
