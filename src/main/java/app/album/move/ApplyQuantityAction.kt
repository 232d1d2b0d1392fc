/*
 * Adds a number typed into a dialog to the stored orientation of each selected photo, then saves
 * the whole list through RecycleBinStore.
 */
package app.album.move

import app.event.PhotoListParcel
import app.store.RecycleBinStore
import com.afollestad.materialdialogs.MaterialDialog
import com.tencent.mmkv.MMKV

class ApplyQuantityAction(
    private val selected: List<String>,
    private val datas: PhotoListParcel,
    private val mmkv: MMKV,
    private val onDone: () -> Unit) :
    Function2<MaterialDialog, CharSequence, Unit> {

    override fun invoke(materialDialog: MaterialDialog, charSequence: CharSequence) {
        // Each selected path updates at most one photo, because of the `break`. A path listed
        // twice is applied twice.
        for (s in selected) {
            for (photo in datas.photos) {
                if (s == photo.currentPath) {
                    photo.orientation =
                        photo.orientation + charSequence.toString().toInt()
                    break
                }
            }
        }
        RecycleBinStore.save(mmkv, datas)
        onDone()
    }
}
