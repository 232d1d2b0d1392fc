/*
 * Deletes the given URIs through AlbumHelper. The trash choice is read from the radio button only
 * when invoked, not when the action is built. onMoved is wrapped as the completion callback.
 */
package app.album.move

import android.content.Context
import android.net.Uri
import android.widget.RadioButton

internal class RadioChoiceAction(
    private val context: Context,
    private val useTrash: RadioButton,
    private val uris: List<Uri>,
    private val onMoved: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        AlbumHelper.deletePhotosFromStorage(
            context,
            useTrash.isChecked,
            uris,
            NestedActionWrapper(onMoved)
        )
    }
}
