/*
 * Handles clicks in the popup that the activity's more button opens. The two rotate items find the
 * current zoom view through rotateTarget and run a rotate coroutine in activity.model. The
 * open-with item passes the pager item's uri and MIME type to an app chooser. The fix_imageview
 * item shows the matching library photo in a full-screen dialog, whose WebView loads a bundled
 * page, receives the photo through ProgressJsChromeClient and closes itself through the "android"
 * bridge.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.app.Dialog
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import app.album.api.Photo
import base.PhotoItem
import app.preview.SelfCloseBridge
import app.album.move.ExternalAppLauncher
import com.blankj.utilcode.util.ScreenUtils
import kotlinx.coroutines.launch
import com.github.panpf.zoomimage.GlideZoomImageView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import kotlin.jvm.internal.Ref

class MenuItemClickListener(
    private val activity: HistoryImageViewPageActivity,
    private val activity1: HistoryImageViewPageActivity
) : PopupMenu.OnMenuItemClickListener {


    /**
     * Matches a library photo to a pager item by id, the same test as PhotoIdEqualsPredicate.
     */
    class SamePhotoPredicate(
        private val photo: PhotoItem
    ) : (Photo) -> Boolean {
        override fun invoke(photoRecord: Photo): Boolean {
            return photoRecord.id == photo.photoId()
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val optionId = item.itemId
        when (optionId) {
            R.id.left_ration -> {
                val target = activity.rotateTarget()
                // rotateTarget returns null when the current page's view is not laid out, and then
                // nothing rotates.
                if (target is GlideZoomImageView) {
                    activity.model.launch { RotateLeftCoroutine(target).run() }
                }
            }
            R.id.right_ration -> {
                val target = activity.rotateTarget()
                if (target is GlideZoomImageView) {
                    activity.model.launch { RotateRightCoroutine(target).run() }
                }
            }
            R.id.open_by_other_app -> {
                val currentPhoto = activity.currentPhoto()
                if (currentPhoto != null) {
                    // Uses the pager item's own uri string and MIME type rather than a library
                    // lookup.
                    val uri = Uri.parse(currentPhoto.uriString())
                    ExternalAppLauncher.openPhotoChooser(activity, uri, currentPhoto.mimeType())
                }
            }
            R.id.fix_imageview -> {
                val photo = activity.currentPhoto()
                if (photo != null) {
                    val ctx = activity1
                    // Nothing opens if the photo is no longer in the library.
                    val findPhoto = MyApplication.app.photos
                        .filter(SamePhotoPredicate(photo)).firstOrNull() ?: return true
                    val fileUrl = "file://" + MyApplication.app
                        .albumNames[findPhoto.albumId] + "/" + findPhoto.name
                    val dialog = Dialog(ctx, R.style.full_dialog)
                    dialog.setCancelable(true)
                    val contentView =
                        View.inflate(activity, R.layout.load_image_webview, null)
                    val vfDialog =
                        contentView.findViewById(R.id.mydialog_webview) as WebView
                    // The holder lets the chrome client, the cancel listener and
                    // DismissDialogAction reach the same WebView, and lets DismissDialogAction
                    // clear it.
                    val webViewRef = Ref.ObjectRef<WebView?>()
                    webViewRef.element = vfDialog
                    // The page is itself loaded from a file URL and receives the photo as a file
                    // URL. JavaScript must be on for its aa function and for the bridge.
                    vfDialog.settings.setAllowUniversalAccessFromFileURLs(false)
                    vfDialog.settings.setAllowFileAccess(true)
                    vfDialog.settings.setAllowFileAccessFromFileURLs(true)
                    vfDialog.settings.javaScriptEnabled = true

                    vfDialog.settings.setJavaScriptCanOpenWindowsAutomatically(true)
                    vfDialog.setHorizontalScrollBarEnabled(false)
                    vfDialog.setVerticalScrollBarEnabled(false)
                    vfDialog.settings.layoutAlgorithm =
                        WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                    vfDialog.settings.setSupportZoom(true)
                    vfDialog.settings.builtInZoomControls = true
                    vfDialog.settings.useWideViewPort = true
                    vfDialog.settings.displayZoomControls = false
                    vfDialog.settings.setSupportMultipleWindows(true)
                    vfDialog.settings.domStorageEnabled = true
                    vfDialog.settings.setGeolocationEnabled(true)
                    vfDialog.settings.defaultTextEncodingName = "utf-8"
                    vfDialog.webChromeClient =
                        ProgressJsChromeClient(
                            fileUrl,
                            findPhoto,
                            webViewRef
                        )
                    // Cancelling, which setCancelable allows, destroys the WebView through the
                    // holder, so the holder must still be set at that point.
                    dialog.setOnCancelListener {
                        webViewRef.element!!.destroy()
                    }
                    // Dims what lies behind the dialog by 90 percent, and the flag turns the
                    // dimming on.
                    dialog.window?.setDimAmount(0.9f)
                    dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    // The cast needs the WebView's parent in load_image_webview to be a
                    // LinearLayout. The view is then sized to the full screen.
                    val layoutParams =
                        vfDialog.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = ScreenUtils.getScreenWidth()
                    layoutParams.height = ScreenUtils.getScreenHeight()
                    vfDialog.layoutParams = layoutParams
                    // SelfCloseBridge is exposed to the page as "android", so the page can close the
                    // dialog through DismissDialogAction.
                    vfDialog.addJavascriptInterface(
                        SelfCloseBridge(
                            DismissDialogAction(
                                dialog,
                                webViewRef
                            )
                        ), "android"
                    )

                    // The bridge is registered before loadUrl because an added interface only
                    // appears on the next page load.
                    vfDialog.loadUrl("file:///android_asset/imageview.html")
                    dialog.setContentView(contentView)
                    // 0 is transparent ARGB, so the dimmed window shows through the page
                    // background.
                    vfDialog.setBackgroundColor(0)


                    dialog.show()

                }
            }

        }
        // Every item counts as handled, including ones with no branch here.
        return true
    }
}
