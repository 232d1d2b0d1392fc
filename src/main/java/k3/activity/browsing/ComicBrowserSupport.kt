/*
 * Supports a comic reader activity. BrowserViewModel loads an album's pages as ComicItems and
 * posts them to LiveData, and SpeechHandler stores them in the activity, restores the saved page
 * and sets restoring. ComicPageAdapter shows full-width images and reads the current list through
 * a provider, while small listener classes handle taps, long presses, scrolling, insets, pinch and
 * double-tap zoom. Zoom state lives on ComicWebtoonRecyclerView as scale and translation; the
 * pinch, double-tap and settle listeners change it and then call updateMatrix, and a finished
 * change reported through onScaleChanged reaches ScaleListener, which saves it.
 */
package k3.activity.browsing

import android.app.Application
import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.backup.PrivacyMediaStore
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
import k3.activity.setting.AppPrefs
import media.queryPhotos
import java.io.File
import kotlin.concurrent.thread

/** One page of a comic: a private-space file, or a media-store image. */
class ComicItem(@JvmField val isFile: Boolean, @JvmField val path: String, @JvmField val fileName: String, @JvmField val mediaId: Long, @JvmField val sortField: String) {
    /**
     * Private-space files become file URIs; media-store pages already hold a URI string, which is
     * parsed back.
     */
    val uri: Uri get() = if (isFile) Uri.fromFile(File(path)) else Uri.parse(path)
}

/** Loads an album's pages sorted by name: a private-space folder by name, else a media-store album by id. */
class BrowserViewModel(app: Application) : AndroidViewModel(app) {
    @JvmField val comicList = MutableLiveData<List<ComicItem>>()

    /**
     * Each call runs on a new plain thread, and postValue delivers the result to observers on the
     * main thread.
     */
    fun load(albumId: Long, name: String, privacy: Boolean) = thread {
        val pages = if (privacy) {
            // A private album is the folder with that name under the private root; a missing or
            // unreadable folder gives no pages, and subfolders are skipped.
            File(StorageUtils.getRootDir(), name).listFiles().orEmpty().filter { it.isFile }
                .map { ComicItem(true, it.path, it.name, 0, it.name) }
        } else {
            // Rows of other albums or of another media type are dropped.
            queryPhotos(context = getApplication()).filter { it.albumId == albumId && it.mediaType.toInt() == 1 }
                .map { ComicItem(false, it.uri.toString(), it.name, it.id, it.name) }
        }
        // Names are compared as lowercased strings, so "b.jpg" follows "A.jpg" and "10.jpg" comes
        // before "2.jpg".
        comicList.postValue(pages.sortedBy { it.sortField.lowercase() })
    }
}

object StorageUtils {
    @JvmStatic fun getRootDir(): File = PrivacyMediaStore.albumRoot
}

object ComicIndex {
    /**
     * The key is the canonical path without the root prefix, so root /r and page /r/x/1.jpg give
     * file:/x/1.jpg.
     */
    @JvmStatic fun fileSortKey(rootPath: String, path: String, fileName: String): String = "file:" + File(path).canonicalPath.removePrefix(rootPath)
}

object RemoteComicSource {
    /**
     * Only the media id forms the key, so 42 gives media:42.
     */
    @JvmStatic fun mediaSortKey(mediaId: Long, sortField: String): String = "media:$mediaId"
    /**
     * ctx must be the ComicBrowserActivity or the cast throws; the result is the name of the first
     * loaded page with that id, or null.
     */
    @JvmStatic fun getDisplayName(ctx: Context, mediaId: Long): String? =
        (ctx as ComicBrowserActivity).comics.firstOrNull { (it as ComicItem).mediaId == mediaId }?.let { (it as ComicItem).fileName }
}

/** Resume position of a comic album, kept in the common store. */
object HttpServerHelper {
    /**
     * Private albums are keyed by name and others by id, for example comic_progress:privacy:Ch1 or
     * comic_progress:42.
     */
    @JvmStatic fun progressKey(albumId: Long, name: String, privacy: Boolean) = "comic_progress:" + (if (privacy) "privacy:$name" else "$albumId")
    /**
     * SpeechHandler finds the saved page again by comparing each page's encoding with the stored
     * string.
     */
    @JvmStatic fun encodeProgress(comic: ComicItem): String = ComicBrowserActivity.sortKey(comic).toString()
}

class ComicSettings(prefix: String) {
    /**
     * Both values are read once, at construction, from keys that start with the prefix, so prefix
     * p reads p_comic_display_option.
     */
    @JvmField val comicDisplayOption = AppPrefs.mmkv.getInt(prefix + "_comic_display_option", 0)
    @JvmField val scrollBarEnabled = AppPrefs.mmkv.getBoolean(prefix + "_comic_scroll_bar", true)
}

/** Webtoon pages: full-width images whose height follows the picture (scaled by the zoom). */
class ComicPageAdapter(private val list: () -> List<*>, private val scale: () -> Float, private val screenWidth: Int, private val click: (Int) -> Unit) :
    RecyclerView.Adapter<ComicPageAdapter.Holder>() {
    /**
     * Read only when a holder is created, so a change affects holders created afterwards, not
     * existing ones.
     */
    @JvmField var displayOption = 0

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun getItemCount() = list().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With wrap_content height, adjustViewBounds lets each row take its image's aspect ratio
        // at full width.
        adjustViewBounds = true
        scaleType = if (displayOption == 1) ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.FIT_CENTER
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val page = list()[position] as ComicItem
        // The listener reads the position at tap time, so a recycled holder reports its current
        // page.
        holder.image.setOnClickListener { click(holder.bindingAdapterPosition) }
        // Requests the screen width and the original height, so Glide does not scale the picture
        // to the view's measured height.
        Glide.with(holder.image).load(page.uri).override(screenWidth, com.bumptech.glide.request.target.Target.SIZE_ORIGINAL).into(holder.image)
    }
}

/** The comic screen's lost lambdas, by label. */
class ComicListProvider(private val a: ComicBrowserActivity, private val label: Int) : () -> List<*> {
    /**
     * Returns the activity's current list on every call, so the adapter sees the list
     * SpeechHandler stores later.
     */
    override fun invoke(): List<*> = a.comics
}

class ScaleProvider(private val a: ComicBrowserActivity, private val label: Int) : () -> Float {
    override fun invoke() = a.initialScale
}

/** A page tap shows or hides the top bar. */
class ItemClickCallback(private val a: ComicBrowserActivity, private val label: Int) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // The bar switches between VISIBLE and GONE, and an INVISIBLE bar becomes VISIBLE.
        a.topBar.visibility = if (a.topBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }
}

/** A long press shows the top bar with the current page. */
class LongPressListener(private val label: Int, private val a: ComicBrowserActivity, private val adapter: ComicPageAdapter) : () -> Unit {
    override fun invoke() {
        a.topBar.visibility = View.VISIBLE
        a.updateIndicatorFromLayout()
    }
}

/** Zoom changes update the counter; finished ones are saved. */
class ScaleListener(private val a: ComicBrowserActivity, private val label: Int) : (Float, Boolean) -> Unit {
    override fun invoke(scale: Float, done: Boolean) {
        a.initialScale = scale
        // Every step updates initialScale, but only a finished change is saved, and only while
        // zoom is enabled, so the store is not written on every pinch step.
        if (done && a.zoomEnabled) AppPrefs.mmkv.putFloat(AppPrefs.KEY_COMIC_SCALE, scale)
        a.updateIndicatorFromLayout()
    }
}

class OnLayoutListener(private val a: ComicBrowserActivity, private val label: Int) : RecyclerView.OnScrollListener() {
    /**
     * Every scroll step recalculates the page indicator.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = a.updateIndicatorFromLayout()
}

class BackClickListener(private val a: ComicBrowserActivity) : View.OnClickListener {
    override fun onClick(v: View) = a.finish()
}

/** Pages arrive: show them and go to the saved page (or the start index); from then on progress is saved. */
class SpeechHandler(private val label: Int, private val a: ComicBrowserActivity, private val adapter: ComicPageAdapter) : Observer<List<ComicItem>> {
    override fun onChanged(value: List<ComicItem>) {
        // The list is replaced before notifyDataSetChanged so that the adapter's provider already
        // returns the new pages.
        a.comics = value
        adapter.notifyDataSetChanged()
        val saved = AppPrefs.mmkv.getString(HttpServerHelper.progressKey(a.albumId, a.albumName, a.privacyAlbum), null)
        // If nothing is saved or no page matches the saved string, startIndex is used.
        val index = value.indexOfFirst { HttpServerHelper.encodeProgress(it) == saved }.takeIf { it >= 0 } ?: a.startIndex
        // After a restore from a bundle the list keeps its own scroll position; otherwise the
        // index is clamped, so 7 in a 5-page list gives 4 and an empty list gives 0.
        if (!a.restoredFromBundle) a.layoutManager.scrollToPositionWithOffset(index.coerceIn(0, maxOf(0, value.size - 1)), 0)
        a.restoring = true
        a.updateIndicator(index)
    }
}

/** Pads the list and the top bar clear of the system bars. */
class WindowInsetsListener(private val a: ComicBrowserActivity, private val adapter: ComicPageAdapter, private val left: Int, private val right: Int,
                           private val barLeft: Int, private val barRight: Int, private val label: Int) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        // Padding is always the original left and right padding plus the current insets, so
        // repeated inset calls do not add up; the bottom padding is replaced by the bar inset and
        // the top padding is kept.
        v.setPadding(left + bars.left, v.paddingTop, right + bars.right, bars.bottom)
        // The top bar's top padding becomes the status-bar inset.
        a.topBar.setPadding(barLeft + bars.left, bars.top, barRight + bars.right, a.topBar.paddingBottom)
        return insets
    }
}

/** Pinch zoom of the frame's list around the fingers' focus. */
class PinchListener(private val frame: ComicWebtoonFrame, private val label: Int) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(d: ScaleGestureDetector): Boolean {
        // A frame without its list leaves the gesture unhandled.
        val list = ComicWebtoonFrame.recyclerOf(frame) ?: return false
        val old = list.scale
        // Scale stays between 0.5, or 1 when zoom-out is disabled, and 3, so 2.8 times 1.2 gives
        // 3.
        list.scale = (old * d.scaleFactor).coerceIn(if (list.zoomOutDisabled) 1f else 0.5f, 3f)
        // Keeps the point under the fingers in place: with translateX 0, focus 100 and scale going
        // from 1 to 2, translateX becomes 100 − 100×2 = −100.
        list.translateX = d.focusX - (d.focusX - list.translateX) * list.scale / old
        frame.intercepted = true
        // Translation is clamped before updateMatrix so the matrix uses the bounded values.
        list.clampTranslation()
        list.updateMatrix(true)
        // false marks the change as still in progress; onScaleEnd reports the final scale with
        // true.
        list.onScaleChanged?.invoke(list.scale, false)
        return true
    }

    override fun onScaleEnd(d: ScaleGestureDetector) {
        val list = ComicWebtoonFrame.recyclerOf(frame) ?: return
        list.onScaleChanged?.invoke(list.scale, true)
    }
}

/** Double tap toggles 1x/2x when double-tap zoom is on; a long press goes to the frame's listener. */
class FrameGestureListener(private val frame: ComicWebtoonFrame, private val label: Int) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(e: MotionEvent): Boolean {
        val list = ComicWebtoonFrame.recyclerOf(frame) ?: return false
        // With double-tap zoom off, returning false leaves the tap unhandled.
        if (!frame.doubleTapZoom) return false
        // Any scale above 1 animates back to 1, and any other scale animates to 2, so 0.7 goes to
        // 2; the current scale and offsets are the animation's start values.
        ComicWebtoonRecyclerView.animateReset(list, list.scale, if (list.scale > 1f) 1f else 2f, list.translateX, list.translateY)
        return true
    }

    override fun onLongPress(e: MotionEvent) {
        frame.onLongPress?.invoke()
    }
}

/** Settle animation of the list: 0 x, 1 y, 2 scale; at the end the new scale is reported. */
class ResetUpdateListener(private val view: ComicWebtoonRecyclerView, private val label: Int) : android.animation.ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: android.animation.ValueAnimator) {
        val v = animation.animatedValue as Float
        // Any label other than 0 or 1 drives the scale, and the matrix is refreshed on every
        // frame.
        when (label) { 0 -> view.translateX = v; 1 -> view.translateY = v; else -> view.scale = v }
        view.updateMatrix(true)
    }
}

class ResetEndListener(private val view: ComicWebtoonRecyclerView, private val label: Int) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        // The animator reference is cleared first; then the translation is clamped for the final
        // scale, and the end scale is reported with done set, which lets ScaleListener save it.
        view.settleAnimator = null
        view.clampTranslation()
        view.updateMatrix(true)
        view.onScaleChanged?.invoke(view.scale, true)
    }
}
