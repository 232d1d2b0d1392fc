package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

/**
 * Dialog action that ignores its dialog and does nothing.
 */
val EmptyDialogAction : (MaterialDialog) -> Unit = { ignore ->}
