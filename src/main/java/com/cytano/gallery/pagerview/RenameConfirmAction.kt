/*
 * Confirm handler of a rename dialog. When the typed text differs from nameRef, it stores the text
 * in nameRef and renames the media with suffix appended. Only if AlbumHelper.renameMedia succeeds
 * does it update the photo, the toolbar title and the first matching entry in the shared photo
 * list, then dismiss the dialog and post 2 on both channels.
 */
package com.cytano.gallery.pagerview

import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.MyApplication
import app.event.LiveEventPoster
import app.album.move.AlbumHelper
import kotlin.jvm.internal.Ref.ObjectRef
import app.album.api.Photo

class RenameConfirmAction(
    private val nameRef:ObjectRef<String>,
    private val inputRef:ObjectRef<String>,
    private val suffix:CharSequence,
    private val activity:ViewPagerActivity,
    private val photo:Photo,
    private val pager:ViewPagerActivity
) : Function1<MaterialDialog, Unit> {
    override fun invoke(ui: MaterialDialog) {
        var temp = nameRef.element
        if (temp == inputRef.element) {
            ui.dismiss()
            return
        }

        var old = inputRef.element
        nameRef.element = old

        // With input "trip" and suffix ".jpg", afterName is "trip.jpg". If the rename fails, the
        // method returns and the dialog stays open.
        val afterName: String = nameRef.element + suffix
        if (!AlbumHelper.renameMedia(afterName, activity, photo.uri, photo.id)) return
        photo.name = afterName

        pager.binding.toolbar.setTitle(afterName)

        for (item in MyApplication.app.photos) {
            if (item.id == photo.id) {
                item.name = afterName
                break
            }
        }
        ui.dismiss()

        LiveEventPoster.postFirstChannel(2)
        LiveEventPoster.postSecondChannel(2)
    }
}
