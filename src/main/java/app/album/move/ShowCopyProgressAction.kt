/*
 * Used as a dialog callback, it shows a cancellable progress alert and then, on the activity's
 * lifecycle scope and an IO thread, moves each selected photo from its album folder into a
 * subfolder of the privacy album root. Each successful move is registered in PrivacyMediaStore as
 * a PrivacyPhoto. Progress is posted to the UI thread after every file. When the loop ends,
 * including on cancellation, the alert and finishedDialog are dismissed and onFinished is called.
 * targetFolder is read only inside the coroutine, so it must hold the folder name by then.
 */
package app.album.move

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.album.api.Photo
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ShowCopyProgressAction(
    private val mainActivity: Context,
    private val targetFolder: Ref.ObjectRef<String>,
    private val selectedMedias: List<Photo>,
    private val finishedDialog: MaterialDialog,
    private val onFinished: () -> Unit
) : (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog){
        // Written by the Cancel button and read by the coroutine, so cancelling takes effect only
        // before the next file starts.
        var cancelled = false

        val alert = AlertDialog.Builder(mainActivity)


        alert.setTitle(R.string.move_to_privicy_album)

        val view = LayoutInflater.from(mainActivity).inflate(R.layout.progress, null)
         val progressBar : ProgressBar = view.findViewById(R.id.progress)
         val progressText = view.findViewById<TextView>(R.id.txtStatus)


        alert.setView(view)

        alert.setNegativeButton(R.string.cancel, DialogInterface.OnClickListener { dialog, i ->
            cancelled = true

        })

        // The cast requires the Context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        var dlg = alert.show()
        (mainActivity as AppCompatActivity).lifecycleScope.launch {

            withContext(Dispatchers.IO) {
                var f = Ref.IntRef()
                val privacyHome1 = PrivacyMediaStore.getAlbumRoot()

                // For example, root "/r" with folder "Trips" gives "/r/Trips"; the folder is
                // created when missing.
                val targetFile = "${privacyHome1.absolutePath}/${targetFolder.element}"
                val folder = File(targetFile)
                if (!folder.exists())
                    folder.mkdirs()

                for (m in selectedMedias) {
                    if (cancelled)
                        break


                    val srcAlbum = MyApplication.app.albumNames.get(m.albumId)

                    var dest = File(folder, m.name)
                    var fileName:String?=null
                    // A name clash gets a timestamp suffix: "a.jpg" becomes "a_<millis>.jpg",
                    // which avoids overwriting an earlier file.
                    if(dest.exists()){
                         fileName =  m.name.substringBeforeLast(".") +"_"+System.currentTimeMillis() + "."+FilePathUtils.getExtension(m.name)
                        dest = File(folder, fileName)
                    }

                    val pth = "${srcAlbum}/${m.name}"

                    val src = File(pth)
                    // A failed rename is skipped without notice but is still counted toward
                    // progress.
                    val moved = src.renameTo(dest)
                    // The entry keeps m.name even when dest was renamed, uses the move time, and
                    // sets the last flag when duration is positive.
                    if (moved) PrivacyMediaStore.addMedia(
                        PrivacyPhoto(
                            m.name,
                            m.mediaType,
                            System.currentTimeMillis(),
                            m.size,
                            m.dateToken,
                            m.duration,
                            m.bitrate,
                            m.width,
                            m.height,
                            m.orientation,
                            dest.absolutePath,
                            targetFolder.element,
                            m.duration > 0L
                        )
                    )

                    f.element++
                    mainActivity.runOnUiThread({


                        updateCopyProgress(f,selectedMedias,progressText,progressBar)
                    })


                }

                mainActivity.runOnUiThread {

                    dismissAndFinish(dlg, finishedDialog, onFinished)

                }
            }
        }
    }

    /**
     * Percent is truncated: 2 of 5 gives 40. The loop only calls this after at least one item, so
     * the size is never zero.
     */
    private fun updateCopyProgress(progress:Ref.IntRef, selectedMedias:List<Photo>, progressText:TextView?, progressBar:ProgressBar){
        val i = (progress.element.toFloat() / selectedMedias.size * 100).toInt()
        if (progressText != null) {
            progressText.text = progress.element.toString() + "/" + selectedMedias.size
        }
        progressBar.progress = i
    }

    /**
     * Dismisses the progress alert, then finishedDialog, then runs the completion callback.
     */
    private fun dismissAndFinish(h: AlertDialog, c: MaterialDialog, a: () -> Unit) {

        h.dismiss()

        c.dismiss()
        a.invoke()


    }


}
