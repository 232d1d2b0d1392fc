/*
 * Runs a swipe review of photos. A card shows one photo of a ReviewState, and CardTouchListener or
 * the delete and keep buttons turn a drag or click into PhotoReviewActivity.onSwipe. After the
 * card flies out, HideHintRunnable advances currentIndex or ends the album. Decisions only pile up
 * in deletedIds and moveTargets until CommitClick applies them (moves first, then deletions) and
 * closes the screen, while UndoClick restores the single lastAction entry. The listeners read and
 * write the activity's fields directly, and most of them return early once its state is null.
 */
package k3.activity.review

import android.content.ContentValues
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.album.api.Photo
import app.album.move.AlbumHelper
import app.config.AppConfig
import app.event.LiveEventPoster
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.io.File
import k3.activity.albumgroup.AlbumRepository
import kotlin.math.abs

enum class SwipeDirection { LEFT, RIGHT, UP }
enum class ResultType { DELETED, MOVED, MOVE_FAILED }
/**
 * One swipe's record for undo: the photo's move target and deletion flag from before the swipe,
 * and the index to show again.
 */
class UndoEntry(@JvmField val photoId: Long, @JvmField val moveTarget: String?, @JvmField val wasDeleted: Boolean, @JvmField val index: Int)

/** Decisions of one review: photos in order, the folder of each album (album id -> folder), deletions and moves by photo id. */
class ReviewState(@JvmField val photos: List<Photo>, @JvmField val pathsById: Map<Long, String>) {
    /**
     * Index into photos of the card on screen; HideHintRunnable raises it only while a next photo
     * exists.
     */
    @JvmField var currentIndex = 0
    @JvmField var selectedTab = 0
    @JvmField var targetPath: String? = null
    /**
     * Insertion-ordered, so moves run in the order they were decided; as a set and a map keyed by
     * id, each photo appears at most once in each.
     */
    @JvmField val deletedIds = LinkedHashSet<Long>()
    @JvmField val moveTargets = LinkedHashMap<Long, String>()
}

object ReviewLibrary {
    /** Album id -> folder of the library's photos. */
    @JvmStatic fun folders(app: MyApplication): Map<Long, String> =
        app.photos.mapNotNull { p -> File(p.currentPath).parent?.let { p.albumId to it } }.toMap()
    /**
     * Read from the multi-process store on each call; a missing key reads as false.
     */
    @JvmStatic fun threeStepScale() = MMKV.mmkvWithID(AppConfig.configId, MMKV.MULTI_PROCESS_MODE).getBoolean("three_step_scale", false)
    /**
     * The arguments are swapped (b before a), giving the newest dateToken first and, on equal
     * tokens, the higher id first.
     */
    @JvmStatic fun byDateDesc() = Comparator<Photo> { a, b -> compareValuesBy(b, a, { it.dateToken }, { it.id }) }
    @JvmStatic fun load(view: android.widget.ImageView, isVideo: Boolean, uri: Uri, done: ReviewCallback) {
        // For a video, frame(0) asks Glide for the frame at time 0 to show as a still.
        Glide.with(view).load(uri).apply { if (isVideo) frame(0) }.listener(object : RequestListener<Drawable> {
            // done runs on failure as well as on success, so the card is released for swiping even
            // if the image never loads; returning false leaves Glide's own handling of the target
            // in place.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, first: Boolean): Boolean { done.run(); return false }
            override fun onResourceReady(r: Drawable, model: Any, target: Target<Drawable>?, source: DataSource, first: Boolean): Boolean { done.run(); return false }
        }).into(view)
    }
}

/** 1: the card's photo is shown (card back at rest, swiping allowed); 2: pending decisions discarded, leave. */
class ReviewCallback(private val a: PhotoReviewActivity, private val case: Int) : Runnable, (MaterialDialog) -> Unit {
    override fun run() {
        // Any case other than 2 takes the reset path below.
        if (case == 2) { a.finish(); return }
        a.cardContainer?.apply { translationX = 0f; translationY = 0f; rotation = 0f; alpha = 1f }
        a.isAnimating = false
        a.canSwipe = true
    }
    override fun invoke(d: MaterialDialog) = run()
}

/** Swipe threshold: a quarter of the card's width. */
class ThresholdSupplier(private val a: PhotoReviewActivity, private val case: Int) : () -> Float {
    /**
     * Uses the display's pixel width, not the card view's: on a 1080-pixel-wide screen the
     * threshold is 270.
     */
    override fun invoke(): Float = a.resources.displayMetrics.widthPixels / 4f
}

/** Drags the card; past the threshold a release swipes it left (delete), right (keep) or up (move). */
class CardTouchListener(private val a: PhotoReviewActivity, private val case: Int) : View.OnTouchListener {
    override fun onTouch(v: View, e: MotionEvent): Boolean {
        // Computed before ACTION_DOWN records the start point, so on a down event these deltas are
        // stale and unused.
        val dx = e.rawX - a.touchStartX
        val dy = e.rawY - a.touchStartY
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { a.touchStartX = e.rawX; a.touchStartY = e.rawY }
            MotionEvent.ACTION_MOVE -> {
                // minOf clamps dy at 0, so the card never moves down; rotation is one degree per
                // 40 pixels, so dx = 200 tilts it 5 degrees.
                v.translationX = dx; v.translationY = minOf(dy, 0f); v.rotation = dx / 40f
                a.swipeHint?.apply {
                    // Up wins when the upward distance exceeds the horizontal one; otherwise the
                    // sign of dx picks delete or keep.
                    setText(if (-dy > abs(dx)) R.string.review_move else if (dx < 0) R.string.delete else R.string.review_keep)
                    // The hint fades in with progress toward the threshold: with a threshold of
                    // 270 and dx = -135 the alpha is 0.5, capped at 1.
                    alpha = minOf(1f, maxOf(abs(dx), -dy) / a.getSwipeThreshold())
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val t = a.getSwipeThreshold()
                // Up is checked first: dx = -300 and dy = -350 with a threshold of 270 swipe up,
                // since 350 exceeds both 270 and 300.
                when {
                    -dy > t && -dy > abs(dx) -> a.onSwipe(SwipeDirection.UP)
                    dx < -t -> a.onSwipe(SwipeDirection.LEFT)
                    dx > t -> a.onSwipe(SwipeDirection.RIGHT)
                    else -> a.resetCard()
                }
            }
        }
        // Consuming every event keeps the whole gesture on the card.
        return true
    }
}

/** After the card flew out: next photo, or the end of the album. */
class HideHintRunnable(private val a: PhotoReviewActivity, private val case: Int) : Runnable {
    override fun run() {
        val state = a.state ?: return
        a.swipeHint?.alpha = 0f
        a.updateUndoButton()
        // On the last photo the card is hidden and swiping is switched off instead of advancing.
        if (state.currentIndex + 1 < state.photos.size) { state.currentIndex++; a.showCurrentPhoto() }
        else { a.updateToolbar(); a.cardContainer?.alpha = 0f; a.canSwipe = false; a.isAnimating = false }
    }
}

class DeleteClick(private val a: PhotoReviewActivity) : View.OnClickListener { override fun onClick(v: View) = a.onSwipe(SwipeDirection.LEFT) }
class KeepClick(private val a: PhotoReviewActivity) : View.OnClickListener { override fun onClick(v: View) = a.onSwipe(SwipeDirection.RIGHT) }
class BackClick(private val a: PhotoReviewActivity) : View.OnClickListener { override fun onClick(v: View) = a.onBackPressed() }
class TabClick(private val a: PhotoReviewActivity, private val index: Int) : View.OnClickListener { override fun onClick(v: View) = a.selectTab(index) }
class AlbumTargetClick(private val a: PhotoReviewActivity) : View.OnClickListener {
    /**
     * The chip's tag must hold its folder path as a String, or the cast throws.
     */
    override fun onClick(v: View) { a.state?.targetPath = v.tag as String; a.refreshAlbumTargets() }
}

/** Asks a name; the new folder stands beside the current photo's folder and becomes the target. */
class CreateAlbumClick(private val a: PhotoReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) = ask(a, R.string.review_create_album) { name ->
        val state = a.state ?: return@ask
        // Takes the photo's grandparent folder: for DCIM/Camera/a.jpg the new folder is
        // DCIM/<name>, beside Camera. With no such folder the dialog does nothing.
        val parent = File(state.photos[state.currentIndex].currentPath).parentFile?.parentFile ?: return@ask
        a.excludedIds.remove(File(parent, name).path)
        // Only a path is set here; CommitClick creates missing folders when it moves a photo into
        // it.
        state.targetPath = File(parent, name).path
        a.refreshAlbumTargets()
        val chip = a.createChip(name).apply { tag = state.targetPath; setOnClickListener(AlbumTargetClick(a)); setBackgroundResource(R.drawable.selected_item_dark) }
        // Inserted at index 1 of the target row, after its first child, and recorded as the
        // selected chip.
        a.albumTargetRow?.addView(chip, 1); a.selectedTargetView = chip
    }
}

/** "+": a new album group (tab) holding the current photo's album. */
class AddTabClick(private val a: PhotoReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) = ask(a, R.string.album_group) { name ->
        val state = a.state ?: return@ask
        AlbumRepository.createGroup(name, listOf(state.photos[state.currentIndex].albumId))
        // Tabs are rebuilt from the repository and the last one is selected.
        a.buildTabs(); a.selectTab(a.tabViews.size - 1)
    }
}

private fun ask(a: PhotoReviewActivity, title: Int, done: (String) -> Unit) {
    val input = EditText(a)
    MaterialDialog(a).title(title).customView(view = input).positiveButton(android.R.string.ok) {
        // The name is trimmed; an empty or blank name closes the dialog without calling done.
        input.text.toString().trim().takeIf { it.isNotEmpty() }?.let(done)
    }.negativeButton(android.R.string.cancel).show()
}

/** Reverts the last swipe: the photo's earlier decision comes back and the card returns to it. */
class UndoClick(private val a: PhotoReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only one step can be undone: lastAction is cleared below, and without it the click does
        // nothing.
        val entry = a.lastAction ?: return
        val state = a.state ?: return
        // The deletion flag and the move target both go back to their state before the swipe,
        // whichever way it went.
        if (entry.wasDeleted) state.deletedIds.add(entry.photoId) else state.deletedIds.remove(entry.photoId)
        if (entry.moveTarget != null) state.moveTargets[entry.photoId] = entry.moveTarget else state.moveTargets.remove(entry.photoId)
        state.currentIndex = entry.index
        a.lastAction = null
        a.updateUndoButton()
        a.showCurrentPhoto()
    }
}

/** Applies the decisions: deleted photos go to the recycle bin, moved ones to their folder; then the screen closes. */
class CommitClick(private val a: PhotoReviewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val state = a.state ?: return
        // Ids not found in photos are skipped by both the move loop and the delete list.
        val byId = state.photos.associateBy { it.id }
        var moved = 0; var failed = 0
        // Moves run synchronously on this thread before the deletion starts.
        for ((id, dir) in state.moveTargets) {
            val photo = byId[id] ?: continue
            val dest = File(dir, File(photo.currentPath).name)
            // A move counts only if the destination name is free, its folder exists or can be
            // made, the media store updates at least one row to the new _data path, and the file
            // is then present. For example, three moves where one name is already taken give moved
            // 2, failed 1.
            val ok = !dest.exists() && (dest.parentFile?.let { it.isDirectory || it.mkdirs() } == true) &&
                a.contentResolver.update(photo.uri, ContentValues().apply { put("_data", dest.path) }, null, null) > 0 && dest.exists()
            if (ok) moved++ else failed++
        }
        val deleted = state.deletedIds.mapNotNull { byId[it]?.uri }
        // The block runs when the deletion completes; only then are deleted photos removed from
        // the app library, the counts shown, the decisions cleared and the screen closed.
        AlbumHelper.deletePhotosFromStorage(a, true, deleted) {
            state.deletedIds.forEach { MyApplication.app.removePhotoById(it) }
            a.showResultToast(deleted.size, moved, failed)
            state.deletedIds.clear(); state.moveTargets.clear()
            a.finish()
        }
    }
}

/** The library changed: the photo tab reloads, and with [all] the album tab too. */
class RefreshController {
    fun refresh(all: Boolean) {
        LiveEventPoster.postSecondChannel(1)
        // The second channel is posted on every call; the first only when all is true.
        if (all) LiveEventPoster.postFirstChannel(1)
    }
}

/** Pads the toolbar and the target row by the system bars; the toolbar grows by the status bar. */
class InsetsListener(private val a: PhotoReviewActivity, private val tbLeft: Int, private val tbTop: Int, private val tbRight: Int,
    private val rowLeft: Int, private val rowRight: Int, private val rowBottom: Int, private val tbHeight: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Paddings are rebuilt from the base values passed in, so repeated inset dispatches add
        // the bars once instead of stacking; a toolbar height of 0 or less leaves the toolbar's
        // height alone.
        a.toolbar?.let { it.setPadding(tbLeft + bars.left, tbTop + bars.top, tbRight + bars.right, it.paddingBottom); if (tbHeight > 0) it.layoutParams.height = tbHeight + bars.top }
        a.albumTargetScroll?.let { it.setPadding(rowLeft + bars.left, it.paddingTop, rowRight + bars.right, rowBottom + bars.bottom) }
        // Insets are returned unconsumed, so other views still receive them.
        return insets
    }
}
