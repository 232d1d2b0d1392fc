package com.cytano.gallery.activity.photodetail

/**
 * Acts on the selected media id: `true` passes it on together with the target activity,
 * `false` applies the item looked up for it.
 */
internal class SelectionToggleLambda(
    private val activity: PhotoListActivity,
    private val target: PhotoListActivity
) : (Boolean) -> Unit {
    /**
     * Both branches do nothing when no media id is selected.
     */
    override fun invoke(p1: Boolean) {
        if (p1) {
            // Current items are read at call time, not at construction.
            activity.selectedMediaId()?.let { activity.processMediaId(it, target, activity.currentItems()) }
        } else {
            activity.selectedMediaId()?.let { activity.applyItem(activity.findItemById(it)) }
        }
    }
}
