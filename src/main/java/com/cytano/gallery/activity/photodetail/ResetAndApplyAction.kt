/*
 * Ends the activity's loading state, selects the photo for any pending selection id, and then
 * re-enables refresh.
 */
package com.cytano.gallery.activity.photodetail

class ResetAndApplyAction(
    private val activity: PhotoListActivity,
) : Function0<Unit> {

    override fun invoke() {
        activity.setLoading(false)
        pendingSelection(activity)?.let { pendingId ->
            activity.selectPhoto(activity.photoById(pendingId))
        }
        activity.setRefreshEnabled(true)
    }
}
