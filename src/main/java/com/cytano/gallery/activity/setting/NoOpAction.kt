/*
 * Function0 singleton whose invoke does nothing, for callbacks needing no action.
 */
package com.cytano.gallery.activity.setting

internal object NoOpAction : Function0<Unit> {
    override fun invoke() {}
}
