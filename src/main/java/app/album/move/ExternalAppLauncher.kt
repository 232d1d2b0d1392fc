/*
 * Lets the user pick an external activity to edit or view a file, either launching a remembered
 * activity at once or showing a bottom-sheet list of the activities that can handle it. Each entry
 * point builds an ACTION_EDIT or ACTION_VIEW intent with URI grant flags and reads a remembered
 * "package:activity" string from AppConfig. If the system still resolves that activity, it starts
 * it and returns. Otherwise it clears the remembered pair, lists the matching activities as
 * AppInfo rows in an AlbumPhoto adapter, and a tap launches the chosen row and saves it while the
 * remember switch is on. AppConfig keeps separate flag and component pairs for images, other
 * edited files and playback.
 */
package app.album.move

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcelable
import android.util.Log
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.core.AppConstants
import app.file.FilePathUtils
import com.cytano.gallery.preview.R
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.blankj.utilcode.util.RomUtils
import com.hjq.permissions.XXPermissions
import androidx.recyclerview.widget.DiffUtil
import timber.log.Timber
import java.util.Locale

/**
 * Stateless singleton: everything persistent goes through AppConfig, and each call builds its own
 * intent and dialog.
 */
object ExternalAppLauncher {
    private val TAG = "ThridAppIntent"

    /**
     * Routes on the MIME prefix alone, so "image/png" goes to openImage and "video/mp4",
     * "application/pdf" or an empty string go to openNonImage.
     */
    fun openFile(ctx: Context, uri: Uri, mime: String, callack: () -> Unit) {
        if (mime.startsWith("image")) {
            openImage(ctx, uri, mime, callack)
        } else {
            openNonImage(ctx, uri, mime, callack)
        }
    }

    /**
     * callack runs once a launch is started from the remembered, list or system-default path;
     * cancelling the dialog never invokes it.
     */
    fun openImage(ctx: Context, uri: Uri, mime: String, callack: () -> Unit) {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Write and persistable grants are added only when all-files access is held; otherwise the
        // receiver gets read access only.
        if (XXPermissions.isGranted(ctx, listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        intent.setDataAndType(uri, mime)
        // The remembered component is used only when both a non-empty string and the remember flag
        // are present.
        if (AppConfig.editPhotoIntent.isNotEmpty() && AppConfig.isRememberEditPhotoIntent) {
            val component = AppConfig.editPhotoIntent
            // Stored as "package:activity", e.g. "a.b:a.b.Edit" splits into ["a.b", "a.b.Edit"]
            // for the ComponentName.
            val array = component.split(":")
            intent.component = ComponentName(array[0], array[1])
            val infolist = ctx.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_ALL
            )
            // With an explicit component set, the query returns at most that activity, so an empty
            // result means it is no longer installed or no longer accepts this intent.
            if (infolist.size > 0) {
                callack.invoke()
                ctx.startActivity(intent)
                return
            } else {
                // Forgets the stale choice and clears the component so the query below lists every
                // matching activity instead of just one.
                AppConfig.setRememberEditPhoto(false)
                AppConfig.setEditPhotoIntent("")
                intent.component = null
            }
        }
        // Fallback picker: a full-height bottom sheet inflated from app_list_layout, holding the
        // list and the remember switch.
        val dialog = BottomSheet(LayoutMode.MATCH_PARENT).let {
            MaterialDialog(ctx, it)
        }
        dialog.customView(
            R.layout.app_list_layout
        )
        dialog.negativeButton(R.string.cancel) {
            dialog.dismiss()
        }
        // Launches the intent with no component, letting the system resolve or ask, because the
        // component is null on this path.
        dialog.positiveButton(R.string.system_default_selector) {
            startActivitySafely(ctx, intent)
            callack.invoke()
            dialog.dismiss()
        }

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycle_view)
        val setDefaultApp = dialog.findViewById<SwitchCompat>(R.id.set_default_app)
        // Toggling only writes the image remember flag; the chosen component is saved later,
        // inside the item click.
        setDefaultApp.setOnCheckedChangeListener { buttonView, isChecked ->
            onImageDefaultToggled(buttonView, isChecked)
        }
        recyclerView.layoutManager = GridLayoutManager(ctx, 1)
        // Runs when a row is tapped: the intent gets that activity as its component, so the launch
        // skips system resolution.
        val adapter = AlbumPhoto(ctx, dialog.layoutInflater) { appinfo ->
            intent.component =
                ComponentName(appinfo.packageName, appinfo.activityName)
            // The flag is read at tap time, so a switch toggled while the sheet is open already
            // applies to this choice.
            if (AppConfig.isRememberEditPhotoIntent) {
                AppConfig.setEditPhotoIntent(appinfo.packageName + ":" + appinfo.activityName)
            }
            ctx.startActivity(intent)
            callack.invoke()
            dialog.dismiss()
        }
        // Built from the same intent that will be launched, so every row is an activity able to
        // take this URI and MIME type.
        val appList = ArrayList<AppInfo>()
        val pm = ctx.packageManager
        val resInfoList = ctx.packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_ALL
        )
        for (ri in resInfoList) {
            val packname = ri.activityInfo.packageName
            val activityName = ri.activityInfo.name
            val appName = ri.loadLabel(pm)
            val appIcon = ri.loadIcon(pm)
            val all = AppInfo(appName.toString(), appIcon, packname, activityName)
            // Matches from the fixed package prefix, except the one named activity, are inserted
            // at the front, so among them the order is reversed: resolved [A, B1, B2] with B1 and
            // B2 prefixed becomes [B2, B1, A].
            if(packname.startsWith("com.cytano") && activityName != "com.cytano.gallery.activity.setting.FileHelperActivity"){
                appList.add(0, all)
            }
            else{
                appList.add( all)
            }
        }
        recyclerView.adapter = adapter
        adapter.submitList(appList)
        dialog.show()
    }

    /**
     * Same flow as openImage, but reads and writes the edit-video flag and component pair instead
     * of the photo pair.
     */
    fun openNonImage(ctx: Context, uri: Uri, mime: String, callack: () -> Unit) {
        val intent = Intent(Intent.ACTION_EDIT)

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (XXPermissions.isGranted(ctx, listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        intent.setDataAndType(uri, mime)
        // Any non-image file uses this pair, so one remembered editor serves videos and every
        // other MIME type alike.
        if (AppConfig.editVideoIntent.isNotEmpty() && AppConfig.isRememberEditVideoIntent) {
            val component = AppConfig.editVideoIntent
            val array = component.split(":")
            intent.component = ComponentName(array[0], array[1])
            val infolist = ctx.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_ALL
            )
            if (infolist.size > 0) {
                callack.invoke()
                startActivitySafely(ctx, intent)
                return
            } else {
                AppConfig.setRememberEditVideo(false)
                AppConfig.setEditVideoIntent("")
                intent.component = null
            }
        }

        // Picker setup mirrors openImage; only the switch listener and the keys saved on tap
        // differ.
        val dialog = BottomSheet(LayoutMode.MATCH_PARENT).let {
            MaterialDialog(ctx, it)
        }
        dialog.customView(
            R.layout.app_list_layout
        )
        dialog.negativeButton(R.string.cancel) {
            dialog.dismiss()
        }
        dialog.positiveButton(R.string.system_default_selector) {
            startActivitySafely(ctx, intent)
            callack.invoke()
            dialog.dismiss()
        }

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycle_view)
        val setDefaultApp = dialog.findViewById<SwitchCompat>(R.id.set_default_app)
        // Toggling writes only the edit-video remember flag.
        setDefaultApp.setOnCheckedChangeListener { buttonView, isChecked ->
            onEditDefaultToggled(buttonView, isChecked)
        }
        recyclerView.layoutManager = GridLayoutManager(ctx, 1)
        val adapter = AlbumPhoto(ctx, dialog.layoutInflater) { appinfo ->
            intent.component =
                ComponentName(appinfo.packageName, appinfo.activityName)
            if (AppConfig.isRememberEditVideoIntent) {
                AppConfig.setEditVideoIntent(appinfo.packageName + ":" + appinfo.activityName)
            }
            ctx.startActivity(intent)
            callack.invoke()
            dialog.dismiss()
        }
        val appList = ArrayList<AppInfo>()
        val pm = ctx.packageManager
        val resInfoList = ctx.packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_ALL
        )
        for (ri in resInfoList) {
            val packname = ri.activityInfo.packageName
            val activityName = ri.activityInfo.name
            val appName = ri.loadLabel(pm)
            val appIcon = ri.loadIcon(pm)
            val all = AppInfo(appName.toString(), appIcon, packname, activityName)
            if(packname.startsWith("com.cytano") && activityName != "com.cytano.gallery.activity.setting.FileHelperActivity"){
                appList.add(0, all)
            }
            else{
                appList.add( all)
            }
        }
        recyclerView.adapter = adapter
        adapter.submitList(appList)
        dialog.show()
    }

    /**
     * Opens the file for viewing through the system chooser instead of the in-app list, and never
     * reads or saves a remembered component.
     */
    fun openPhotoChooser(
        activity: Activity, path: Uri, fileMimeType: String,
        callack: () -> Unit = {}
    ) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(path, fileMimeType)
        // Invoked before any launch attempt, so it runs even if the chooser later fails or is
        // cancelled.
        callack.invoke()
        // When the RomUtils ROM check is true the plain view intent is started without a chooser,
        // so no activities are excluded.
        if (RomUtils.isXiaomi()) {
            startActivitySafely(activity, intent)
            return
        }
        try {
            // Collects every resolved activity whose package, lowercased, starts with either fixed
            // prefix, so the chooser can hide them.
            val excludeComponentNames = ArrayList<ComponentName>()
            val resInfoList = activity.packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_ALL)

            var pack = ""
            for (resolveInfo in resInfoList) {
                pack = resolveInfo.activityInfo.packageName
                // Infix or on Booleans is not short-circuit: both prefix tests run for every
                // package.
                if (pack.lowercase(Locale.getDefault())
                        .startsWith("com.cytano.gallery")
                    or pack.lowercase(Locale.getDefault()).startsWith("com.relaxpic")
                ) {
                    excludeComponentNames.add(
                        ComponentName(
                            pack, resolveInfo.activityInfo.name
                        )
                    )
                }
            }

            // Wraps the view intent in a system chooser titled from resources; the read grant
            // travels with the wrapped intent.
            val playIntent =
                Intent.createChooser(intent, activity.resources.getString(R.string.please_thrid_app))
            val t = Intent.EXTRA_EXCLUDE_COMPONENTS
            // The chooser reads EXTRA_EXCLUDE_COMPONENTS as a Parcelable array of ComponentName,
            // which is why the list is typed that way.
            playIntent.putExtra(t, excludeComponentNames.toTypedArray<Parcelable>())

            startActivitySafely(activity, playIntent)
        } catch (e: Exception) {
            Timber.tag(TAG).e("openPhoto error" + Log.getStackTraceString(e))
        }
    }

    /**
     * Opens a playable file with extras for the receiving player: playback speed, the start index,
     * and the list of URIs, which is attached only when a launch actually happens.
     */
    fun openWithExtras(ctx: Context, path: Uri, displayName: String, index: Int, urls: List<Parcelable>) {
        // Copies the list into an ArrayList, which putParcelableArrayListExtra requires.
        val urls = ArrayList(urls)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (XXPermissions.isGranted(ctx, listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE))) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        }
        // The MIME type is derived from displayName, not from the URI, so the name's extension
        // decides which activities match.
        intent.setDataAndType(path, FilePathUtils.getMimeType(displayName))
        intent.putExtra(AppConstants.playbackSpeedKey, AppConfig.defaultPlaybackSpeed)
        intent.putExtra(AppConstants.indexKey, index)


        // Uses the player flag and component pair, separate from both edit pairs.
        if (AppConfig.videoIntent.isNotEmpty() && AppConfig.isRememberPlayerIntent) {
            val component = AppConfig.videoIntent
            val array = component.split(":")
            intent.component = ComponentName(array[0], array[1])
            val infolist = ctx.packageManager.queryIntentActivities(
                intent, PackageManager.MATCH_ALL
            )
            if (infolist.size > 0) {
                // The full URI list is attached only when the remembered player is actually
                // launched.
                intent.putParcelableArrayListExtra(AppConstants.urlsKey, urls)
                startActivitySafely(ctx, intent)
                return
            } else {
                // Clears both the remember flag and the stored component, so the next call shows
                // the picker even if the switch was left on.
                AppConfig.setRememberPlayer(false)
                AppConfig.setVideoIntent("")
                intent.component = null
            }
        }

        // From here the intent carries an empty list, so the query and listing below run with it;
        // each launch path swaps the full list back in.
        intent.putParcelableArrayListExtra(AppConstants.urlsKey, ArrayList())


        val dialog = BottomSheet(LayoutMode.MATCH_PARENT).let {
            MaterialDialog(ctx, it)
        }
        dialog.customView(
            R.layout.app_list_layout
        )
        dialog.negativeButton(R.string.cancel) {
            dialog.dismiss()
        }
        // Restores the full list before the component-less launch, since the intent still holds
        // the empty one.
        dialog.positiveButton(R.string.system_default_selector) {
            intent.putParcelableArrayListExtra(AppConstants.urlsKey, urls)
            startActivitySafely(ctx, intent)
            dialog.dismiss()
        }

        val recyclerView = dialog.findViewById<RecyclerView>(R.id.recycle_view)
        val setDefaultApp = dialog.findViewById<SwitchCompat>(R.id.set_default_app)
        setDefaultApp.setOnCheckedChangeListener { buttonView, isChecked ->
            onOtherDefaultToggled(buttonView, isChecked)
        }
        recyclerView.layoutManager = GridLayoutManager(ctx, 1)
        // A tap saves the chosen player while the remember flag is on, then attaches the full list
        // before starting it.
        val adapter = AlbumPhoto(ctx, dialog.layoutInflater) { appinfo ->
            intent.component =
                ComponentName(appinfo.packageName, appinfo.activityName)
            if (AppConfig.isRememberPlayerIntent) {
                AppConfig.setVideoIntent(appinfo.packageName + ":" + appinfo.activityName)
            }
            intent.putParcelableArrayListExtra(AppConstants.urlsKey, urls)
            ctx.startActivity(intent)
            dialog.dismiss()
        }
        val appList = ArrayList<AppInfo>()
        val pm = ctx.packageManager
        val resInfoList = ctx.packageManager.queryIntentActivities(
            intent, PackageManager.MATCH_ALL
        )
        for (ri in resInfoList) {
            val packname = ri.activityInfo.packageName
            val activityName = ri.activityInfo.name
            val appName = ri.loadLabel(pm)
            val appIcon = ri.loadIcon(pm)
            val all = AppInfo(appName.toString(), appIcon, packname, activityName)
            // Same front-insertion ordering as in openImage, so the prefixed entries lead the list
            // in reverse resolve order.
            if(packname.startsWith("com.cytano") && activityName != "com.cytano.gallery.activity.setting.FileHelperActivity"){
                appList.add(0, all)
            }
            else{
                appList.add( all)
            }
        }
        recyclerView.adapter = adapter
        adapter.submitList(appList)
        dialog.show()
    }

    /**
     * Delegates to the Context extension of the same name, used by most launch paths in this
     * object.
     */
    private fun startActivitySafely(ctx: Context, intent: Intent) = ctx.startActivitySafely(intent)

    /**
     * Each switch handler writes one AppConfig flag and ignores the button; the three handlers
     * pair with the three pickers.
     */
    private fun onImageDefaultToggled(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.setRememberEditPhoto(isChecked)
    }
    /**
     * Despite its name, this handler drives the edit-video pair used for all non-image files.
     */
    private fun onEditDefaultToggled(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.setRememberEditVideo(isChecked)
    }
    /**
     * Drives the player pair read by openWithExtras.
     */
    private fun onOtherDefaultToggled(buttonView: CompoundButton, isChecked: Boolean) {
        AppConfig.setRememberPlayer(isChecked)
    }

    /**
     * 类描述：应用选择列表中的一项
     */
    class AppInfo(
        val appName: String,
        val drawable: Drawable,
        val packageName: String,
        val activityName: String
    ) {
        /**
         * Equality covers all four fields, including the Drawable, so two rows for the same
         * activity compare equal only if they share an equal Drawable.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AppInfo) return false

            if (appName != other.appName) return false
            if (drawable != other.drawable) return false
            if (packageName != other.packageName) return false
            if (activityName != other.activityName) return false

            return true
        }

        /**
         * Combines the same four fields as equals with the usual multiply-by-31 pattern, keeping
         * equal objects on equal hashes.
         */
        override fun hashCode(): Int {
            var result = appName.hashCode()
            result = 31 * result + drawable.hashCode()
            result = 31 * result + packageName.hashCode()
            result = 31 * result + activityName.hashCode()
            return result
        }

        override fun toString(): String {
            return "AppInfo(appName=$appName, drawable=$drawable, packname=$packageName, activityName=$activityName)"
        }

        companion object {
            /**
             * Shared callback for list diffing; rows are identified by package plus activity,
             * while label and icon are ignored.
             */
            val diffCallback = object : DiffUtil.ItemCallback<AppInfo>() {
                // Two rows are the same item when package and activity name both match, e.g.
                // ("a.b", "a.b.Edit") in both lists.
                override fun areItemsTheSame(oldItem: AppInfo, newItem: AppInfo): Boolean {
                    return oldItem.packageName == newItem.packageName && oldItem.activityName == newItem.activityName
                }

                // Uses the same two-field test as areItemsTheSame, so a changed label or icon
                // alone is not reported as a content change.
                override fun areContentsTheSame(oldItem: AppInfo, newItem: AppInfo): Boolean {
                    return oldItem.packageName == newItem.packageName && oldItem.activityName == newItem.activityName
                }

            }
        }

    }

}
