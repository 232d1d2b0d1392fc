/*
 * Dialog callback that takes a MaterialDialog and does nothing with it.
 */
package com.cytano.gallery.pagerview

import com.afollestad.materialdialogs.MaterialDialog

internal object NoOpConsumer : (MaterialDialog) -> Unit {

    override fun invoke(p1: MaterialDialog) = Unit
}
