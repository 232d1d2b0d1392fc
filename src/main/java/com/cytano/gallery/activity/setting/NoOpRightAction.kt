/*
 * Function0 singleton that does nothing; passed as the copy-to-album follow-up.
 */
package com.cytano.gallery.activity.setting

internal object NoOpRightAction : Function0<Unit> {
    override fun invoke() {}
}
