package app.album.move

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

/** The finishing step of the screens' dialogs: the dialog is dismissed when its activity is destroyed. */
fun applyDialogStyle(dialog: MaterialDialog, activity: Activity) {
    dialog.lifecycleOwner(activity as? LifecycleOwner)
}
