package com.cytano.gallery.pagerview

import h3.c_2

import kotlin.jvm.internal.Ref

internal class TextInputCallback(
    private val ref: Ref.ObjectRef<String>
) : (c_2, CharSequence) -> Unit {

    override fun invoke(dialog: c_2, text: CharSequence) {
        // Stored as a String; each call overwrites the previous text.
        ref.element = text.toString()
    }
}
