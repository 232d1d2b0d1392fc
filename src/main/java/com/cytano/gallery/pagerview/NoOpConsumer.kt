package com.cytano.gallery.pagerview

import h3.c_2

internal object NoOpConsumer : (c_2) -> Unit {

    /**
     * Has no effect on the dialog it receives.
     */
    override fun invoke(p1: c_2) = Unit
}
