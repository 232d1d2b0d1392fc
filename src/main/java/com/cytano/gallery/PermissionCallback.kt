package com.cytano.gallery

import k7.h_2
import k7.q0_2

/**
 * Forwards both h_2 callbacks to the activity it was given at construction.
 */
class PermissionCallback internal constructor(private val activity: MainActivity) : h_2 {
    override fun a(permissions: MutableList<Any?>, doNotAskAgain: Boolean) {
        activity.reloadMedia(false)
    }

    override fun b(permissions: MutableList<Any?>, doNotAskAgain: Boolean) {
        q0_2.m(activity, permissions)
    }
}
