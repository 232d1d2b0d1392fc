/*
 * Handles clicks on the photo pager's popup menu by switching on the item id. The actions are
 * clipboard copy, editing, a full-screen WebView image viewer, rotation, opening with another app,
 * renaming, a text-input dialog and a wallpaper chooser. Most branches start from
 * pager.currentFileId and take the first photo in MyApplication.app.photos whose id matches. State
 * needed by later callbacks travels in ObjectRef holders, so the viewer's chrome client, cancel
 * listener and JavaScript bridge share one WebView. The method returns true, except when a lookup
 * finds nothing in the copy, open-with and wallpaper branches.
 */
package com.cytano.gallery.pagerview

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.InputType
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupMenu
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.blankj.utilcode.util.ToastUtils
import com.github.panpf.zoomimage.GlideZoomImageView
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import app.core.AppConstants
import app.file.FilePathUtils
import app.album.move.ClipboardUtil
import app.album.move.ExternalAppLauncher
import app.album.move.PermissionHelper
import app.album.move.StoragePermissions
import com.hjq.permissions.XXPermissions
import app.album.api.Photo
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref.ObjectRef
import app.preview.SelfCloseBridge
import java.io.File
import java.util.stream.Collectors
import com.blankj.utilcode.util.ScreenUtils

/**
 * Both activity and pager are ViewPagerActivity. activity is the Context for permissions, dialogs,
 * clipboard and launches. pager supplies currentFileId, the inflation context and the coroutine
 * scope. ref goes only to OpenMediaAction.
 */
class ViewPagerMenuItemListener(
    private val activity: ViewPagerActivity,
    private val pager: ViewPagerActivity,
    private val ref: ObjectRef<Photo?>
) : PopupMenu.OnMenuItemClickListener {
    /**
     * Runs the action for the tapped item's id. Ids that no branch matches fall through and still
     * return true.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.copy_to_clipboard -> {
                val fileId = pager.currentFileId
                var id = 0L
                // A null currentFileId leaves id at 0, and the lookup runs with that value.
                if (fileId != null) id = fileId.toLong()
                val photoStream = MyApplication.app.photos.stream()
                val matchesId = LongIdMatcher(id)
                // Filters the whole shared photo list in list order. Only matches[0] is used, so
                // with duplicate ids the earlier entry wins.
                val matches = photoStream.filter { t -> matchesId(t) }.collect(Collectors.toList())
                if (matches.size == 0) {
                    ToastUtils.showShort(R.string.not_found)
                    return false
                }
                val img = matches[0]
                ClipboardUtil.copyUri(activity, img.uri)
            }
            R.id.edit -> {
                // OpenMediaAction is handed to the storage permission request instead of being run
                // here, and it carries pager, ref and activity.
                val openMedia = OpenMediaAction(pager, ref, activity)
                StoragePermissions.requestStoragePermission(activity, openMedia)
            }
            R.id.fix_imageview -> {
                var fileId = pager.currentFileId
                if (fileId != null) {
                    // imageUrl and webViewRef are ObjectRef holders, so JsProgressCallback, the
                    // cancel listener and DismissDialogAction share the same slots as this method.
                    var imageUrl = ObjectRef<String>()
                    imageUrl.element = ""
                    val id = fileId.toLong()
                    val photoStream = MyApplication.app.photos.stream()
                    val matchesId = LongIdMatcher(id)
                    val matches = photoStream.filter { t -> matchesId(t) }.collect(Collectors.toList())
                    if (matches.size == 0) {
                        ToastUtils.showShort(R.string.not_found)
                        return true
                    }
                    val img = matches[0]
                    // albumNames is keyed by the photo's albumId. With no entry, albumDir is null
                    // and Kotlin concatenation yields a path that starts with "null/".
                    val albumDir = MyApplication.app.albumNames[(img.albumId)]
                    val file = File(albumDir + "/" + img.name)
                    if (!file.exists()) {
                        ToastUtils.showShort("文件不存在，无法查看")
                        return true
                    }
                    // This URL reaches JsProgressCallback through imageUrl, together with img and the
                    // WebView.
                    imageUrl.element = "file://" + albumDir + "/" + img.name
                    // The dialog is cancelable, so back press cancels it and fires the cancel
                    // listener set below.
                    val dialog = Dialog(activity, R.style.full_dialog)
                    dialog.setCancelable(true)
                    // Inflated with pager as context and no parent. The layout must hold a WebView
                    // under R.id.mydialog_webview, otherwise reading its settings fails.
                    val content = View.inflate(pager, R.layout.load_image_webview, null)
                    var webViewRef = ObjectRef<WebView>()
                    webViewRef.element = content.findViewById<WebView>(R.id.mydialog_webview)
                    var settings = webViewRef.element.settings
                    // JavaScript plus file access from file URLs let the asset page script load
                    // the local image URL. Universal access from file URLs stays off.
                    settings.setAllowUniversalAccessFromFileURLs(false)
                    settings.setAllowFileAccess(true)
                    settings.setAllowFileAccessFromFileURLs(true)
                    settings.setJavaScriptEnabled(true)
                    settings.setJavaScriptCanOpenWindowsAutomatically(true)
                    webViewRef.element.setHorizontalScrollBarEnabled(false) //水平不显示小方块
                    webViewRef.element.setVerticalScrollBarEnabled(false) //垂直不显示小方块
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
                    //支持缩放(适配到当前屏幕)
                    settings.setSupportZoom(true)
                    //设置内置的缩放控件，若为false，则该WebView不可缩放
                    settings.setBuiltInZoomControls(true)
                    //设置此属性，可任意比例缩放
                    settings.setUseWideViewPort(true)
                    //隐藏原生的缩放控件
                    settings.setDisplayZoomControls(false)
                    //支持通过JS打开新窗口
                    settings.setSupportMultipleWindows(true)
                    settings.setDomStorageEnabled(true)
                    settings.setGeolocationEnabled(true)
                    settings.setDefaultTextEncodingName("utf-8")
                    // The chrome client receives the image URL, the photo and the WebView holder.
                    webViewRef.element.setWebChromeClient(JsProgressCallback(imageUrl, img, webViewRef))
                    // Cancelling the dialog destroys the WebView through the shared holder.
                    dialog.setOnCancelListener(DialogInterface.OnCancelListener { di -> destroyWebView(webViewRef,di) ; })
                    // Dims everything behind the dialog at amount 0.9. Both window calls are
                    // skipped when the dialog has no window.
                    if (dialog.window != null) { dialog.window!!.setDimAmount(0.9f) };
                    if (dialog.window != null) { dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) };
                    // The cast requires the WebView's parent to be a LinearLayout. The WebView is
                    // then sized to the full screen width and height from ScreenUtils.
                    var lp = webViewRef.element.layoutParams as LinearLayout.LayoutParams
                    lp.width = ScreenUtils.getScreenWidth()
                    lp.height = ScreenUtils.getScreenHeight()
                    webViewRef.element.layoutParams = lp
                    // Page scripts see the bridge as the global object android, wrapping
                    // DismissDialogAction with the dialog and WebView. Because it is added before
                    // loadUrl, the first page load already has it.
                    webViewRef.element.addJavascriptInterface(SelfCloseBridge(DismissDialogAction(dialog, webViewRef)), "android")
                    // The page comes from assets. The image itself is reached through the file URL
                    // held in imageUrl.
                    webViewRef.element.loadUrl("file:///android_asset/imageview.html")
                    dialog.setContentView(content)
                    // Color 0 is fully transparent, so the dimmed window shows through wherever
                    // the page draws nothing.
                    webViewRef.element.setBackgroundColor(0)
                    dialog.show()
                }
            }
            R.id.left_ration -> {
                // Rotation applies only when the current page view is a GlideZoomImageView. Other
                // views are ignored, and the click still returns true. The rotation runs in a
                // coroutine on pager.coroutineScope, so cancelling that scope cancels it.
                val childAt = ViewPagerActivity.currentPhotoView(pager)
                if (childAt is GlideZoomImageView) {
                    pager.coroutineScope.launch { childAt.rotateLeft() }
                }
            }
            R.id.open_by_other_app -> {
                var fid = pager.currentFileId
                if (fid != null) {
                    try {
                        // Any exception thrown during the lookup or the launch is swallowed by the
                        // catch below, and the click then returns true.
                        val id = fid.toLong()
                        val photoStream = MyApplication.app.photos.stream()
                        val matchesId = LongIdPredicate(id)
                        val matches = photoStream.filter { t -> matchesId(t) }.collect(Collectors.toList())
                        if (matches.size == 0) {
                            ToastUtils.showShort(R.string.not_found)
                            return false
                        }
                        val img = matches[0]
                        val mimeType = if (3 == img.mediaType.toInt()) "video/*" else "image/*" //类型
                        ExternalAppLauncher.openPhotoChooser(activity,
                                img.uri,
                                mimeType,
                                ShowIdAction(img.size,pager,img.dateModified))
                    } catch (ignored: Exception) {
                    }
                }
            }
            R.id.rename -> {
                val f = pager.currentFileId
                // If all-files access is already granted, renameFromId runs at once. Otherwise it
                // runs only after the request grants access. f may be null and is passed on
                // unchanged.
                if(XXPermissions.isGranted(activity, listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))){
                    ViewPagerActivity.renameFromId(pager,f,activity)
                }else{
                    // PermissionHelper intercepts the request. A denial shows a toast and skips
                    // the rename.
                    XXPermissions.with(activity)
                            .permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                            .interceptor(PermissionHelper())
                            .request { permissions, allGranted ->
                                if (!allGranted){
                                    ToastUtils.showShort("获取文件管理权限失败")
                                    return@request
                                }
                                ViewPagerActivity.renameFromId(pager,f, activity)
                            }
                }

            }
            R.id.right_ration -> {
                val childAt = ViewPagerActivity.currentPhotoView(pager)
                if (childAt is GlideZoomImageView) {
                    pager.coroutineScope.launch { childAt.rotateRight() }
                }
            }
            R.id.send_desktop -> {
                val f = pager.currentFileId
                // name starts empty, and ShortcutNameInputCallback writes the entered text into
                // it. ShowInputDialog holds the same ref and the file id and serves as the confirm
                // action.
                var name = ObjectRef<String>()
                name.element = ""
                val dialog = MaterialDialog(activity)
                // A plain text field.
                dialog.input(
                        hintRes = R.string.input_shortcut_name,
                        inputType = InputType.TYPE_CLASS_TEXT,
                        callback = ShortcutNameInputCallback(name)
                )
                dialog.positiveButton(R.string.confirm,null,
                        ShowInputDialog(activity,f,name)
                )
                dialog.negativeButton(R.string.cancel,null,NoOpConsumer)
                dialog.show()
            }

            R.id.set_wallpaper -> {
                var f = pager.currentFileId
                if (f != null) {
                    val context: Context = activity
                    try {
                        // Intent with AppConstants.wallpaperCropAction, the photo's uri and a MIME
                        // type taken from its file name. The MIME type is also copied into the
                        // mimeType extra.
                        val intent = Intent(AppConstants.wallpaperCropAction)
                        val id = f.toString()
                        val photoStream = MyApplication.app.photos.stream()
                        val matchesId = NumericIdMatcher(id)
                        val matches = photoStream.filter { t ->
                            matchesId(t) }.collect(Collectors.toList())
                        if (matches.size == 0) {
                            ToastUtils.showShort(R.string.not_found)
                            return false
                        }
                        val img = matches[0]
                        if (img == null) {
                            ToastUtils.showShort(R.string.not_found)
                            return false
                        }
                        var mimeType: String = FilePathUtils.getMimeType(img.name)
                        intent.setDataAndType(img.uri, mimeType)
                        intent.putExtra("mimeType", mimeType)
                        // Read permission on the uri is granted so the chosen app can open it. The
                        // chooser title comes from R.string.set_wallpaper.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.set_wallpaper)))
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        // Reached by every branch that did not return early, including ids that no branch matched.
        return true
    }

    /**
     * Destroys the WebView in the shared holder, the same instance given to the chrome client and
     * the bridge.
     */
    private fun destroyWebView(webViewRef: ObjectRef<WebView>, di: DialogInterface) {
        webViewRef.element.destroy()
    }
}
