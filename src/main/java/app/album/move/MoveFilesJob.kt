/*
 * Moves each listed file into the folder named for item.albumId on an IO thread, stopping before
 * the next file once the caller sets the shared cancelled flag. For each path it renames the file
 * only if nothing exists at the target and then removes the old path from PrivacyMediaStore. It
 * asks the media scanner to scan the target and posts a progress update to the UI thread. After
 * the loop, including after cancellation, it dismisses the progress alert and finishedDialog on
 * the UI thread and then calls onDone.
 */
package app.album.move

import android.app.AlertDialog
import android.media.MediaScannerConnection
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.backup.PrivacyMediaStore
import app.file.FilePathUtils
import com.afollestad.materialdialogs.MaterialDialog
import com.cytano.gallery.MediaSyncManager
import com.cytano.gallery.MyApplication
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MoveFilesJob(private val item:GridItem,
                   private val list:List<String>,
                   private val cancelled : Ref.BooleanRef,
                   private val dialog: MaterialDialog,
                   private  val activity : AppCompatActivity,
                   private  val progressText:Ref.ObjectRef<TextView>,
                   private  val progressBar: Ref.ObjectRef<ProgressBar>,
                   private  val alertDialog: Ref.ObjectRef<AlertDialog>,
                   private val finishedDialog : MaterialDialog,
                   private val onDone : () -> Unit) {

     suspend fun run(){
        withContext(Dispatchers.IO) {

            var targetPath:String = ""

            targetPath = MyApplication.app.albumNames.get(item.albumId) ?: ""



            // Counts files handled, moved or not, so progress reflects attempts rather than
            // successes.
            val f = Ref.IntRef()
            val sz = list.size
            for (path in list) {
                if (cancelled.element)
                    break

                // Shadows the base so each file name is appended to a fresh copy; otherwise names
                // would pile up across iterations.
                var targetPath = targetPath
                var file : File? = null
                targetPath += "/" + FilePathUtils.getLastSegment(path)
                file = File(targetPath)
                var src = File(path)
                // Checking existence first means an existing target is never overwritten; the
                // source stays put but is still counted.
                var succ = !file.exists() && src.renameTo(file)
                // The old path leaves PrivacyMediaStore only when renameTo succeeded.
                if (succ)
                    PrivacyMediaStore.removeMedia(path)

                 // The scan runs whether or not the rename succeeded; its callback queues the
                 // returned uri's last segment for MediaSyncManager.
                 MediaScannerConnection.scanFile(
                     dialog.context, arrayOf(
                         file.absolutePath
                     ), null
                 ) { paths, uri ->
                     // 扫描完成后添加到同步队列
                     uri?.lastPathSegment?.let { mediaId ->
                         MediaSyncManager.pendingQueue.offer(mediaId)
                     }

                }

                f.element++
                activity.runOnUiThread({

                    // The runnable reads f when it runs, so the shown count can be ahead of the
                    // count at posting time.
                    updateMoveProgress(f,sz,progressText,progressBar)
                })
            }

            activity.runOnUiThread {

                dismissAndFinish(alertDialog, finishedDialog, onDone)
            }
        }
    }


    /**
     * Percent is truncated: 3 of 8 gives 37. An empty list never reaches this, so sz is never zero
     * here; null view refs are skipped.
     */
    private fun updateMoveProgress(f:Ref.IntRef, sz:Int,count:Ref.ObjectRef<TextView>, progress:Ref.ObjectRef<ProgressBar>){
        val prog = (f.element.toFloat() / sz * 100).toInt()
        if (count.element != null) {
            count.element!!.text = "${f.element}/${sz}"
        }
        if (progress.element != null) {
            progress.element!!.progress = prog
        }
    }

    /**
     * The alert ref may be unset, while finishedDialog is always dismissed before the callback
     * runs.
     */
    private fun dismissAndFinish(h:Ref.ObjectRef<AlertDialog>, c:MaterialDialog, a:()->Unit){

        h.element?.dismiss()


        c.dismiss()
        a.invoke()


    }
}
