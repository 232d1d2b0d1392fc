/*
 * Marks the activity for a pending check and records lastModified, but only when id is positive.
 */
package com.cytano.gallery.pagerview

internal class ShowIdAction(
    private val id: Long,
    private val activity: ViewPagerActivity,
    private val lastModified: Long
) : () -> Unit {

    override fun invoke() {
        if (id > 0) {
            activity.setPendingCheck(true)
            activity.setLastModified(lastModified)
        }
    }
}
