/*
 * Selects the photo whose id is the activity's pending selection, and does nothing when none is
 * pending.
 */
package com.cytano.gallery.activity.photodetail

class ApplyPendingSelectionAction(
    private val activity: PhotoListActivity,
) : Function0<Unit> {

    override fun invoke() {
        pendingSelection(activity)?.let { pendingId ->
            activity.selectPhoto(activity.photoById(pendingId))
        }
    }
}
