package com.cytano.gallery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.store.HiddenAlbums
import com.cytano.gallery.activity.camera.PrivacyCameraActivity
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.list.checkAllItems
import com.afollestad.materialdialogs.list.listItemsMultiChoice
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.language.MultiLanguages
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.relaxpic.uploader.DownloadService
import app.album.api.MediaFile
import com.cytano.gallery.activity.ExcludeAlbumActivity
import app.album.api.LocalizedActivity
import com.cytano.gallery.activity.album.AlbumFream
import com.cytano.gallery.activity.latestimage.HistoryImageActivity
import com.cytano.gallery.activity.photo.PhotoFream
import com.cytano.gallery.activity.recyclebin.RecycleBinActivity
import com.cytano.gallery.activity.search.SearchActivity
import com.cytano.gallery.activity.setting.SettingsActivity
import com.cytano.gallery.preview.R
import app.config.AppConfig
import app.config.LicenseDialogFragment
import app.config.PhotoTimeLineConfig
import app.core.AppConstants
import app.event.CodePayloadEvent
import app.event.LiveEventPoster
import app.album.move.AlbumHelper
import app.album.move.AppThemeUtil
import app.album.move.applyDialogStyle
import app.album.move.StoragePermissions
import app.album.move.ToolbarHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import log.Logger
import app.netdisk.FlagMap
import app.netdisk.NetDiskConfigStore
import app.store.PhotoDataStore
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import media.MapParcelStore
import app.album.move.MediaFilter
import media.queryPhotoIds
import media.queryPhotos
import app.album.api.PhotoBatch
import state.RefreshFlags
import app.event.StringMapParcel
import app.core.AppUpdater
import java.util.stream.Collectors

/**
 * Holds one instance of each page fragment for its whole life, and the pager adapter returns those
 * same instances. Calls such as photoFream.selectAll() therefore act on the fragment the user
 * sees.
 */
class MainActivity : LocalizedActivity() {
    /**
     * Built on first access, whether that comes from the pager's createFragment for position 0 or
     * from a menu handler.
     */
    val photoFream: PhotoFream by lazy { PhotoFream() }
    /**
     * Built on first access, whether that comes from the pager's createFragment for position 1 or
     * from a menu or back handler.
     */
    val albumFream: AlbumFream by lazy { AlbumFream() }

    /**
     * These toolbar items stay null until onCreateOptionsMenu fills them. updateMenuVisibility
     * treats a non-null unselectAllItem as the sign that the whole set is present.
     */
    private var unselectAllItem: MenuItem? = null
    private var shareItem: MenuItem? = null
    private var selectAllItem: MenuItem? = null
    private var themeModeItem: MenuItem? = null
    private var photoSortItem: MenuItem? = null
    private var photoGroupItem: MenuItem? = null
    private var fileTypeFilterItem: MenuItem? = null
    private var searchItem: MenuItem? = null
    private var moveMediaItem: MenuItem? = null
    private var copyMediaItem: MenuItem? = null
    private var photoGridCountItem: MenuItem? = null
    private var cancelSelectItem: MenuItem? = null
    private var albumGridCountItem: MenuItem? = null
    private var moveToPrivacyAlbumItem: MenuItem? = null
    private var latestImageItem: MenuItem? = null
    private var recycleBinItem: MenuItem? = null
    private var settingsItem: MenuItem? = null
    private var albumSortItem: MenuItem? = null
    private var takenPhotoItem: MenuItem? = null

    /**
     * Assigned in onCreateOptionsMenu in the same call as unselectAllItem, so it is initialised
     * whenever updateMenuVisibility gets past its null check.
     */
    lateinit var deleteMenuItem: MenuItem

    /**
     * Like deleteMenuItem, it is assigned with the other menu items, and it is shown on the album
     * page in both modes.
     */
    lateinit var gotoExcludeAlbum: MenuItem

    /**
     * Assigned in the inflate callback of onCreate. Reading it before that callback has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    /**
     * Also assigned in the inflate callback. Every page-dependent branch reads currentItem from
     * it, with 0 meaning photos and 1 meaning albums.
     */
    lateinit var viewPager2: ViewPager2

    /**
     * Null until the layout is inflated, and only this class sets it. Readers use safe calls,
     * except PageChangeListener, which asserts it is non-null.
     */
    var bottomNavigationView: BottomNavigationView? = null
        private set

    /**
     * Registered as a field initializer, while the activity is being constructed, as
     * registerForActivityResult requires. The exclude-album, settings and recycle bin screens are
     * started through it, so their results reach handleActivityResult.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleActivityResult(it)
        }

    /**
     * Reads the result extras in a fixed priority: scanMedia, then isChangeFilter, then changed.
     * Only the first true one acts. For example, a result with both changed and scanMedia set
     * triggers only the full reload. The excludeChanged flag and the default net disk check run
     * only when none of those three is set. A result with no Intent does nothing.
     */
    private fun handleActivityResult(result: ActivityResult) {
        try {
            val data = result.data
            if (data != null) {
                val isFileChanged = data.getBooleanExtra("changed", false)
                val isRefreash = data.getBooleanExtra("scanMedia", false)
                val isFilterChanged = data.getBooleanExtra("isChangeFilter", false)
                if (isRefreash) {
                    // reloadMedia inverts its flag, so true here leads to loadData(false), which
                    // is a full media store query without the cache.
                    reloadMedia(needScanSmall = true)
                } else if (isFilterChanged) {
                    // A false flag leads to loadData(true), which merges the cached list with
                    // media store changes.
                    reloadMedia(needScanSmall = false)
                } else if (isFileChanged) {
                    // Posts code 1 on both channels. The photo sort, group and filter handlers
                    // post code 1 only on the second channel, and the album sort dialog posts only
                    // on the first.
                    LiveEventPoster.postSecondChannel(1)
                    LiveEventPoster.postFirstChannel(1)
                } else {
                    val excludeChanged = data.getBooleanExtra("excludeChanged", false)
                    if (excludeChanged) {
                        LiveEventPoster.postSecondChannel(1)
                        LiveEventPoster.postFirstChannel(1)
                    }

                    // Finds the network disk entry marked as default. When no entry is marked, or
                    // the list is empty, c ends up null.
                    val s = NetDiskConfigStore.instance.configs.items
                    val m = s.find { x -> x.isDefault }

                    val c = m?.uuid
                    // the selected disk changed: keep the flags of the old one and load those of the new one
                    if (NetDiskConfigStore.currentId != c) {
                        // A null or empty currentId means no disk was active, so there are no flags to
                        // save for it.
                        if (!NetDiskConfigStore.currentId.isNullOrEmpty()) {
                            // The FlagMap is built from MyApplication's current cloud flags before
                            // they are replaced below, so it holds the outgoing disk's flags.
                            NetDiskConfigStore.instance.saveData(
                                NetDiskConfigStore.currentId!!,
                                FlagMap(MyApplication.app.onCloudFlags)
                            )
                        }

                        // currentId is updated before the new flags are loaded, so the getData
                        // call below reads the new id.
                        NetDiskConfigStore.currentId = c

                        // When the new id is null or empty, replaceOnCloudFlags is not called and
                        // MyApplication keeps its current flag set.
                        if (c != null && c != "") {
                            val config = NetDiskConfigStore.currentId!!
                            val nc = NetDiskConfigStore.instance.getData(config)
                            MyApplication.app.replaceOnCloudFlags(nc.flags, c)
                        }

                        // This path posts code 2 on the second channel, unlike the code 1 used
                        // elsewhere, and also broadcasts refreh_all_event.
                        LiveEventPoster.postSecondChannel(2)
                        LiveEventPoster.postFirstChannel(1)
                        LiveEventBus.get<String>("refreh_all_event").post("")
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception while reading the result is logged with its stack trace and then
            // swallowed, so the activity keeps running.
            Logger.tag("mainActivity").error("onActivityResult error " + Log.getStackTraceString(e))
        }
    }

    /**
     * Called from onBackPressed when the current page has a selection. The photo page cancels
     * through its fragment, and the album page clears its adapter's selection. Both then restore
     * the non-selection menu with an empty title, which makes updateToolbarTitle fall back to the
     * page's own title.
     */
    private fun clearSelection() {
        if (viewPager2.currentItem == 0) {
            photoFream.cancelSelection()
        } else if (viewPager2.currentItem == 1) {
            //clear album gallery data selection set
            val viewModel = albumFream.galleryAdapter
            if (viewModel != null) {
                viewModel.clearSelection()
            }
        }
        updateMenuVisibility(false, "")
    }

    /**
     * Does work only when MyApplication flags a language change, and clears the flag first so the
     * update runs once per change. invalidateOptionsMenu rebuilds the toolbar menu with the new
     * strings. The bottom navigation titles are reset by index, 0 to photo and 1 to album, and any
     * other index keeps its title.
     */
    private fun refreshLanguage() {
        if (MyApplication.app.isLanguageChanged) {
            MyApplication.app.isLanguageChanged = false
            MultiLanguages.updateAppLanguage(this)
            invalidateOptionsMenu()
            val menu = bottomNavigationView?.menu
            if (menu != null) {
                for (i in 0 until menu.size()) {
                    val menuItem = menu.getItem(i)
                    when (i) {
                        0 -> {
                            menuItem.title = resources.getString(R.string.photo)
                        }

                        1 -> {
                            menuItem.title = resources.getString(R.string.album)
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a language change that was flagged while another screen was in front, once this one
     * is shown again.
     */
    override fun onResume() {
        super.onResume()
        refreshLanguage()
    }

    /**
     * Everything that needs views is set up in the inflate callback, which runs later on the main
     * thread. The event observers, the startup media load and the license check below run
     * immediately, before the views exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // AsyncLayoutInflater inflates off the main thread and calls back on the main thread. The
        // root is inflated with a null parent and then handed to setContentView.
        AsyncLayoutInflater(this).inflate(R.layout.activity_main, null) { view, _, _ ->
            setContentView(view)
            bottomNavigationView = findViewById(R.id.nav_view) as BottomNavigationView
            viewPager2 = findViewById(R.id.viewPager2)
            // With only two pages, a limit of 2 keeps both fragments attached while the other page
            // is shown.
            viewPager2.offscreenPageLimit = 2
            toolbar = findViewById(R.id.my_toolbar)
            // The pager is assigned before setSupportActionBar. This lets onCreateOptionsMenu,
            // which can only run after the action bar is set, call updateMenuVisibility, which
            // reads viewPager2.
            setSupportActionBar(toolbar)
            // The callback given to ToolbarHelper reloads media through the cache-merging path.
            ToolbarHelper.setup(this, toolbar) {
                reloadMedia(false)
            }
            // The up arrow is shown only in selection mode, and routing it to onBackPressed makes
            // it clear the selection.
            toolbar.setNavigationOnClickListener { onBackPressed() }
            // Returns true for every id it handles. Ids that no branch handles reach the final
            // false.
            toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item: MenuItem ->
                if (item.itemId == R.id.gridadd) {
                    val layoutManager =
                        photoFream.recyclerView?.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount < 8) {
                        layoutManager.spanCount = layoutManager.spanCount + 1
                    }
                    // The column count is stored as a Byte. The values 1 to 8 that these handlers
                    // allow fit easily.
                    AppConfig.config.photoConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.albumGridAdd) {
                    // This is the album grid's counterpart of gridadd, with the same cap of 8,
                    // written to albumConfig.
                    val layoutManager =
                        albumFream.rv.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount < 8) {
                        layoutManager.spanCount = layoutManager.spanCount + 1
                    }
                    AppConfig.config.albumConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.albumGridReduce) {
                    // Removes one album column per tap, down to a floor of 1.
                    val layoutManager =
                        albumFream.rv?.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount > 1) {
                        layoutManager.spanCount = layoutManager.spanCount - 1
                    }
                    AppConfig.config.albumConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.albumGridSelfChoose) {
                    // Index i of gridCountArray stands for i + 1 columns, so the dialog preselects
                    // spanCount - 1. For example, a 4-column grid preselects index 3, and choosing
                    // index 5 sets 6 columns and saves them.
                    val dialogBuilder = MaterialDialog(this)
                    dialogBuilder.title(R.string.grid_count)
                    val layoutManager =
                        albumFream.rv.layoutManager as GridLayoutManager
                    dialogBuilder.listItemsSingleChoice(
                        R.array.gridCountArray,
                        initialSelection = layoutManager.spanCount - 1
                    ) { _, index, _ ->
                        layoutManager.spanCount = index + 1
                        AppConfig.config.albumConfig.spanCount = layoutManager.spanCount.toByte()
                        AppConfig.save()
                    }
                    dialogBuilder.positiveButton { }
                    dialogBuilder.negativeButton { }
                    applyDialogStyle(dialogBuilder, this)
                    dialogBuilder.show()

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.gridreduce) {
                    // Removes one photo column per tap, never going below 1.
                    val layoutManager =
                        photoFream.recyclerView?.layoutManager as GridLayoutManager
                    if (layoutManager.spanCount > 1) {
                        layoutManager.spanCount = layoutManager.spanCount - 1
                    }
                    AppConfig.config.photoConfig.spanCount = layoutManager.spanCount.toByte()
                    AppConfig.save()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.gridSelfChoose) {
                    // This is the photo grid version of the column picker, using the same
                    // index-to-count rule of index + 1.
                    val dialogBuilder = MaterialDialog(this)
                    dialogBuilder.title(R.string.grid_count)
                    val layoutManager =
                        photoFream.recyclerView?.layoutManager as GridLayoutManager
                    dialogBuilder.listItemsSingleChoice(
                        R.array.gridCountArray,
                        initialSelection = layoutManager.spanCount - 1
                    ) { _, index, _ ->
                        layoutManager.spanCount = index + 1
                        AppConfig.config.photoConfig.spanCount = layoutManager.spanCount.toByte()
                        AppConfig.save()
                    }
                    dialogBuilder.positiveButton { }
                    dialogBuilder.negativeButton { }
                    applyDialogStyle(dialogBuilder, this)
                    dialogBuilder.show()

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.albumSort) {
                    showAlbumSortDialog()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.gotoExcludeAlbum) {
                    // Started through the launcher so an excludeChanged result from that screen
                    // refreshes both channels.
                    val intent = Intent(this@MainActivity, ExcludeAlbumActivity::class.java)
                    if (this.viewPager2.currentItem == 0) {
                        intent.putExtra("nav", 1)
                    } else if (this.viewPager2.currentItem == 1) {
                        intent.putExtra("nav", 1)
                    }
                    activityResultLauncher.launch(intent)
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.fileTypeFilter) {
                    // The filter dialog opens only on the photo page. On the album page the click
                    // is still consumed.
                    if (viewPager2.currentItem == 0) {
                        val dialogBuilder = MaterialDialog(this)
                        dialogBuilder.title(R.string.file_filter)
                        // With noAutoDismiss, each button closes the dialog itself through
                        // dialog.dismiss().
                        dialogBuilder.noAutoDismiss()
                        val photoConfig = AppConfig.config.photoConfig
                        // An empty filter list is treated as all four types, 0 to 3, and written
                        // into the in-memory config. It reaches storage only when the user
                        // confirms.
                        if (photoConfig.filterTypes.size == 0) {
                            photoConfig.filterTypes = arrayListOf(0, 1, 2, 3)
                        }
                        // With waitForPositiveButton set to false, the callback replaces
                        // selectedItems on every check change. Confirm then stores whatever
                        // indices were last reported.
                        var selectedItems = photoConfig.filterTypes.map { it.toInt() }.toIntArray()

                        dialogBuilder.listItemsMultiChoice(
                            R.array.fileFilterArray,
                            initialSelection = photoConfig.filterTypes.map { it.toInt() }.toIntArray(),
                            waitForPositiveButton = false
                        ) { _, indices, _ ->
                            selectedItems = indices
                        }
                        dialogBuilder.neutralButton(R.string.select_all) { dialog ->
                            dialog.checkAllItems()
                        }
                        dialogBuilder.negativeButton(R.string.cancel) { dialog ->
                            dialog.dismiss()
                        }
                        // Saves the chosen indices as the new filter and posts code 1 on the
                        // second channel. Cancel leaves the stored filter as it was.
                        dialogBuilder.positiveButton(R.string.confirm) { dialog ->
                            AppConfig.config.photoConfig.filterTypes = selectedItems.toCollection(ArrayList())
                            AppConfig.save()
                            LiveEventPoster.postSecondChannel(1)
                            dialog.dismiss()
                        }
                        applyDialogStyle(dialogBuilder, this)
                        dialogBuilder.show()
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.darkmode) {
                    // Theme modes as used here are 0 for day, 1 for dark and 2 for follow system.
                    // The mode is always recorded, but the theme is applied and the activity
                    // restarted only when the current appearance differs.
                    AppThemeUtil.setThemeMode(1)
                    if (!AppThemeUtil.isNightMode(this)) {
                        AppThemeUtil.applyTheme(application, 1)
                        AppThemeUtil.restart(this)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.daymode) {
                    AppThemeUtil.setThemeMode(0)
                    if (AppThemeUtil.isNightMode(this@MainActivity)) {
                        AppThemeUtil.applyTheme(application, 0)
                        AppThemeUtil.restart(this)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.follow_system) {
                    // Follow-system applies without a restart here. Later system switches are
                    // handled in onConfigurationChanged.
                    AppThemeUtil.setThemeMode(2)
                    AppThemeUtil.applyTheme(application, 2)
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoSort) {
                    showPhotoSortDialog()
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoGroupByYear) {
                    // Each grouping choice saves and posts only when it differs from the stored
                    // group, so picking the current one does nothing. Check marks are refreshed in
                    // onPrepareOptionsMenu.
                    if (AppConfig.config.photoConfig.group != AppConstants.groupByYear) {
                        AppConfig.config.photoConfig.group = AppConstants.groupByYear
                        AppConfig.save()
                        LiveEventPoster.postSecondChannel(1)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoGroupByMonth) {
                    if (AppConfig.config.photoConfig.group != AppConstants.groupByMonth) {
                        AppConfig.config.photoConfig.group = AppConstants.groupByMonth
                        AppConfig.save()
                        LiveEventPoster.postSecondChannel(1)
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoGroupByDay) {
                    if (AppConfig.config.photoConfig.group != AppConstants.groupByDay) {
                        AppConfig.config.photoConfig.group = AppConstants.groupByDay
                        AppConfig.save()
                        LiveEventPoster.postSecondChannel(1)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoGroupByHour) {
                    if (AppConfig.config.photoConfig.group != AppConstants.groupByHour) {
                        AppConfig.config.photoConfig.group = AppConstants.groupByHour
                        AppConfig.save()
                        LiveEventPoster.postSecondChannel(1)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.photoGroupByMinute) {
                    if (AppConfig.config.photoConfig.group != AppConstants.groupByMinute) {
                        AppConfig.config.photoConfig.group = AppConstants.groupByMinute
                        AppConfig.save()
                        LiveEventPoster.postSecondChannel(1)
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.taken_photo) {
                    // Without the built-in camera, the app asks the package manager whether any
                    // activity handles the still-image camera intent before starting it. It shows
                    // a specific toast when none is found and separate ones for launch failures.
                    if (!AppConfig.isPrivacyCameraEnabled) {
                        val takePictureIntent =
                            Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                        takePictureIntent.addCategory(Intent.CATEGORY_DEFAULT)
                        val resInfoList =
                            packageManager.queryIntentActivities(
                                takePictureIntent,
                                PackageManager.MATCH_DEFAULT_ONLY
                            )
                        if (resInfoList.size == 0) {
                            ToastUtils.showShort(R.string.default_camera_not_found)
                        } else {
                            try {
                                startActivity(takePictureIntent)
                            } catch (e: ActivityNotFoundException) {
                                ToastUtils.showShort(R.string.app_not_found)
                            } catch (e: Exception) {
                                ToastUtils.showShort(R.string.open_failed)
                            }
                        }
                    } else {
                        // The built-in camera starts only after all of
                        // PrivacyCameraActivity.requiredPermissions are granted.
                        StoragePermissions.requestPermissions(
                            this,
                            PrivacyCameraActivity.requiredPermissions.toList()
                        ) {
                            startActivity(Intent(this@MainActivity, PrivacyCameraActivity::class.java))
                        }
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.delete) {
                    // On the photo page the fragment's selection is passed directly. On the album
                    // page each selected album id is expanded into every photo with that albumId.
                    // For example, two selected albums holding 3 and 5 photos give a delete list
                    // of 8 MediaFiles.
                    if (viewPager2.currentItem == 0) {
                        val selection = photoFream.selectedItems
                        AlbumHelper.showDeleteDialog(this, selection) {
                            photoFream.cancelSelection()
                        }
                    } else if (viewPager2.currentItem == 1) {
                        val viewModel = albumFream.galleryAdapter
                        if (viewModel != null) {
                            // Selected ids are converted to Long so they compare equal to
                            // photo.albumId.
                            val selectIds = viewModel.selectedIds.map {
                                it.toLong()
                            }.toMutableList()

                            val selectedItems = MyApplication.app.photos.filter { photo ->
                                selectIds.contains(photo.albumId)
                            }.map {
                                MediaFile(it)
                            }.toMutableList()

                            AlbumHelper.showDeleteDialog(this, selectedItems) {
                                albumFream.cancelSelection()
                            }
                        }
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.select_all) {
                    // Select all is delegated to whichever page is current.
                    if (viewPager2.currentItem == 0) {
                        photoFream.selectAll()
                    } else if (viewPager2.currentItem == 1) {
                        albumFream.selectAll()
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.unSelectAll) {
                    // The photo page uses cancelSelection for unselect all, while the album page
                    // has its own unselectAll.
                    if (viewPager2.currentItem == 0) {
                        photoFream.cancelSelection()
                    } else if (viewPager2.currentItem == 1) {
                        albumFream.unselectAll()
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.cancelSelect) {
                    if (viewPager2.currentItem == 0) {
                        photoFream.cancelSelection()
                    } else if (viewPager2.currentItem == 1) {
                        albumFream.cancelSelection()
                    }
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.share) {
                    // Reads the photo fragment's selection, since share is shown only in the photo
                    // page's selection mode. Ids are mapped back to entries in
                    // MyApplication.app.photos, so a selected id missing from that list is
                    // dropped.
                    val ids = photoFream.selectedItems.map {
                        it.id
                    }.toMutableList()

                    val selectedItems = MyApplication.app.photos.filter { photo ->
                        ids.contains(photo.id)
                    }.toMutableList()

                    // Sharing runs on Dispatchers.IO in its own MainScope.
                    MainScope().launch(Dispatchers.IO) {
                        ShareUtils.sharePhotos(selectedItems, this@MainActivity)
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.moveMedia) {
                    // moveSelection runs only from the storage permission callback.
                    StoragePermissions.requestStoragePermission(this) {
                        photoFream.moveSelection()
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.move_to_privacy_album) {
                    // On the photo page the selected ids are resolved to full entries from
                    // MyApplication.app.photos before the permission request.
                    if (viewPager2.currentItem == 0) {
                        val selection = photoFream.selectedItems
                        val ids = selection.map {
                            it.id
                        }.toMutableList()

                        val selectedItems = MyApplication.app.photos.filter { photo ->
                            ids.contains(photo.id)
                        }
                            .toMutableList()

                        StoragePermissions.requestStoragePermission(this) {
                            AlbumHelper.moveToPrivacyAlbum(this@MainActivity, selectedItems)
                        }

                        return@OnMenuItemClickListener true
                    } else if (viewPager2.currentItem == 1) {
                        // On the album page, the marked and all album ids are dropped. Those ids
                        // do not match a real albumId; in the code 6 handling below they stand for
                        // the hidden-album set and for every non-hidden photo.
                        val viewModel = albumFream.galleryAdapter as AlbumFream.GalleryAdapter
                        val ids = viewModel.selectedIds.map {
                            it.toLong()
                        }.filter {
                            it != AppConstants.markedAlbumId && it != AppConstants.allAlbumId
                        }.toMutableList()

                        val selectedItems = MyApplication.app.photos.filter { photo ->
                            ids.contains(photo.albumId)
                        }
                            .toMutableList()

                        StoragePermissions.requestStoragePermission(this) {
                            AlbumHelper.moveToPrivacyAlbum(this@MainActivity, selectedItems)
                        }

                        return@OnMenuItemClickListener true
                    }
                }
                // Ids handled above have already returned, so only the remaining ids get here.
                // These two screens are started directly, without result handling.
                if (item.itemId == R.id.latest_image) { // 处理“最近图片”菜单项的点击事件
                    val intent = Intent(this, HistoryImageActivity::class.java)
                    startActivity(intent)
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.action_search) {// 处理 action_search 菜单项的点击事件
                    val intent = Intent(this, SearchActivity::class.java)
                    startActivity(intent)
                }
                // Settings is started through the launcher so that its scanMedia, isChangeFilter
                // and net disk changes reach handleActivityResult.
                if (item.itemId == R.id.settings) {
                    val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                    activityResultLauncher.launch(intent)
                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.copyMedia) {

                    // copySelection, like move, runs only after the storage permission callback.
                    StoragePermissions.requestStoragePermission(this) {
                        photoFream.copySelection()
                    }

                    return@OnMenuItemClickListener true
                } else if (item.itemId == R.id.recycle_bin) {

                    // When MANAGE_EXTERNAL_STORAGE is already granted, the recycle bin opens at
                    // once. Otherwise it opens from the permission callback. Both routes use the
                    // launcher, so its "changed" or "scanMedia" results are handled.
                    if (XXPermissions.isGranted(
                            this, arrayListOf("android.permission.MANAGE_EXTERNAL_STORAGE")
                        )
                    ) {
                        activityResultLauncher.launch(
                            Intent(
                                this,
                                RecycleBinActivity::class.java
                            )
                        )
                    } else {
                        StoragePermissions.requestStoragePermission(this) {
                            activityResultLauncher.launch(
                                Intent(this@MainActivity, RecycleBinActivity::class.java)
                            )
                        }
                    }
                    return@OnMenuItemClickListener true
                }
                // Returning false lets ids not handled here fall through to the default menu
                // handling.
                false
            })
            // Position 0 returns photoFream and every other position returns albumFream, with the
            // count fixed at 2.
            viewPager2.adapter = object : FragmentStateAdapter(this@MainActivity) {
                override fun getItemCount(): Int = 2

                override fun createFragment(position: Int): Fragment =
                    if (position == 0) photoFream else albumFream
            }
            // Registered before refreshPager, so the restored page also passes through
            // onPageSelected.
            viewPager2.registerOnPageChangeCallback(PageChangeListener(this@MainActivity))
            // Restores the last page saved by PageChangeListener. For example, a stored
            // lastfragment of 1 opens on albums without a scroll animation.
            refreshPager(AppConfig.config.themeConfig.lastfragment, viewPager2)

            // Bottom navigation taps scroll the pager with animation. Returning true marks the
            // tapped item as selected.
            bottomNavigationView?.setOnItemSelectedListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.bottom_album -> viewPager2.setCurrentItem(1, true)
                    R.id.bottom_photo -> viewPager2.setCurrentItem(0, true)
                    else -> {}
                }
                true
            }

            MainScope().launch(Dispatchers.IO) {
            }
            // Starts the download service one second after the layout is attached.
            view.postDelayed({ DownloadService.start(this@MainActivity) }, 1000L)

        }

        // The observer is bound to this activity's lifecycle, so events are delivered only while
        // it is active. Codes 1, 3, 5, 6 and 7 are handled, and any other code is ignored.
        LiveEventBus.get(
            CodePayloadEvent::class.java
        ).observe(
            this@MainActivity
        ) { a ->

            if (a.code == 1.toByte()) {
                // A non-empty payload switches to selection mode with the payload as the toolbar
                // title. An empty payload returns to normal mode with the page title.
                if (a.payload.toString().length > 0) {
                    updateMenuVisibility(true, a.payload.toString())
                } else {
                    updateMenuVisibility(false, a.payload.toString())
                }
            } else if (a.code == 3.toByte()) {
                // A single-item delete carries the MediaFile itself as its payload.
                val list = arrayListOf(a.payload as MediaFile)
                // The dialog is opened from a coroutine in the activity's lifecycleScope.
                lifecycleScope.launch {
                    AlbumHelper.showDeleteDialog(this@MainActivity, list) { }
                }
            }
            //rename album
            else if (a.code == 5.toByte()) {

                // The payload is an album id. Every photo in that album is wrapped as a MediaFile
                // and offered to the move-to-album dialog. Below Android 11 the dialog opens
                // directly, and from Android 11 on it opens only after the storage permission is
                // granted.
                val id = a.payload as Long
                val selectedItems = MyApplication.app.photos.filter { photo ->
                    id == photo.albumId
                }
                    .map {
                        MediaFile(it)
                    }.toMutableList()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    AlbumHelper.showMoveToAlbumDialog(
                        this@MainActivity, selectedItems,
                        { }
                    )
                } else {
                    StoragePermissions.requestStoragePermission(this@MainActivity) {
                        AlbumHelper.showMoveToAlbumDialog(
                            this@MainActivity, selectedItems,
                            { }
                        )
                    }
                }
            } else if (a.code == 6.toByte()) {

                // The payload is an album id, and the info dialog gets every photo it covers. The
                // marked id covers photos whose album is in HiddenAlbums, giving an empty list
                // when there are none. The all id covers every photo not in a hidden album, and
                // any other id covers photos with that albumId.
                val mediaFiles: MutableList<MediaFile> = ArrayList()
                val id = a.payload as Long

                if (id == AppConstants.markedAlbumId) {
                    val set = HiddenAlbums.albumIds
                    if (set.size > 0) {
                        val temp = MyApplication.app.photos.filter { photo ->
                            set.contains(photo.albumId)
                        }.map { MediaFile(it) }.toMutableList()
                        mediaFiles.addAll(temp)
                    }
                } else if (id == AppConstants.allAlbumId) {
                    val albumInfos = MyApplication.app.photos.filter { photo ->
                        !HiddenAlbums.albumIds.contains(photo.albumId)
                    }
                        .map { MediaFile(it) }.toMutableList()

                    mediaFiles.addAll(albumInfos)
                } else {
                    val result: MutableList<MediaFile> = MyApplication.app.photos.filter { photo ->
                        photo.albumId == id
                    }.map { MediaFile(it) }.toMutableList()
                    mediaFiles.addAll(result)
                }

                AlbumHelper.showMediaInfoDialog(this@MainActivity, mediaFiles) { }
            } else if (a.code == 7.toByte()) {
                // Deletes the photos of the album id in the payload, after storage permission is
                // granted.
                val p = a.payload as Long
                val re = MyApplication.app
                    .photos.filter { photo ->
                        photo.albumId == p
                    }.map {
                        MediaFile(it)
                    }.toMutableList()

                StoragePermissions.requestStoragePermission(this) {
                    AlbumHelper.showDeleteDialog(this@MainActivity, re) { }
                }
            }

        }
        // The posted permission list is ignored. AppConfig.mediaPermissions is always requested,
        // and media is rescanned only if every one of them is granted.
        LiveEventBus.get("req_pem_event", List::class.java)
            .observe(
                this@MainActivity
            ) { r -> requestPermissions(this, r) }

        // The startup load runs only when the media permissions are already granted. Otherwise
        // loading waits for req_pem_event. The cache-merging path is used unless PhotoDataStore
        // reports that a full scan is required.
        if (XXPermissions.isGranted(this, AppConfig.mediaPermissions)) {
            if (!PhotoDataStore.isScanRequired())
                reloadMedia(false)
            else {
                reloadMedia(true)
            }
        }

        // The license dialog is shown until the agreement has been accepted.
        if (!AppConfig.isAgreement()) {
            LicenseDialogFragment.show(supportFragmentManager) { }
        }
        // Starts the AppUpdater check in the background.
        handleCloudSwitch()
    }

    /**
     * Notifies the adapter before jumping, and the jump is made without animation.
     */
    fun refreshPager(i: Int, vp: ViewPager2) {
        val adapter = vp.adapter
        adapter?.notifyDataSetChanged()
        vp.setCurrentItem(i, false)
    }

    /**
     * Note the inversion: needScanSmall true gives a full query, and false gives the cache merge.
     * loadData starts its own GlobalScope coroutine and returns at once, and the work runs on
     * Dispatchers.IO.
     */
    fun reloadMedia(needScanSmall: Boolean) {
        lifecycleScope.launch {
            loadData(!needScanSmall)
        }
    }

    /**
     * The callback overrides only onGranted, so a denial gets no reaction here.
     */
    private fun requestPermissions(
        activity: MainActivity,
        permissions: List<*>?
    ) {
        XXPermissions.with(activity).permission(
            AppConfig.mediaPermissions
        ).request(
            object : OnPermissionCallback {
                override fun onGranted(granted: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        activity.reloadMedia(true)
                    }
                }
            }
        )
    }

    /**
     * Inflates the menu, caches the items later toggled by updateMenuVisibility, and syncs the
     * group and theme check marks. It then puts the menu in non-selection state for the current
     * page. After invalidateOptionsMenu this runs again, so the item references are replaced and
     * any selection-mode layout is reset.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val o = AppConfig.config.photoConfig
        menuInflater.inflate(R.menu.main_toolbar_menu, menu)
        deleteMenuItem = menu.findItem(R.id.delete)
        selectAllItem = menu.findItem(R.id.select_all)
        unselectAllItem = menu.findItem(R.id.unSelectAll)
        shareItem = menu.findItem(R.id.share)
        moveMediaItem = menu.findItem(R.id.moveMedia)
        copyMediaItem = menu.findItem(R.id.copyMedia)
        latestImageItem = menu.findItem(R.id.latest_image)
        recycleBinItem = menu.findItem(R.id.recycle_bin)
        settingsItem = menu.findItem(R.id.settings)
        themeModeItem = menu.findItem(R.id.themeMode)
        photoSortItem = menu.findItem(R.id.photoSort)
        photoGroupItem = menu.findItem(R.id.photoGroup)
        fileTypeFilterItem = menu.findItem(R.id.fileTypeFilter)
        searchItem = menu.findItem(R.id.action_search)
        photoGridCountItem = menu.findItem(R.id.photoGridCount)
        albumGridCountItem = menu.findItem(R.id.albumGridCount)

        albumSortItem = menu.findItem(R.id.albumSort)
        takenPhotoItem = menu.findItem(R.id.taken_photo)

        val gotoExcludeAlbumItem = menu.findItem(R.id.gotoExcludeAlbum)

        gotoExcludeAlbum = gotoExcludeAlbumItem
        cancelSelectItem = menu.findItem(R.id.cancelSelect)
        moveToPrivacyAlbumItem = menu.findItem(R.id.move_to_privacy_album)

        updatePhotoGroupItems(menu, o)
        updateThemeItems(menu)
        updateMenuVisibility(false, "")

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs each time the menu is about to be shown, so the group and theme check marks follow
     * config changes made since the last click.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        updateOptionsMenu(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    private fun updateOptionsMenu(menu: Menu) {
        val pageTimeGroupConfig = AppConfig.config.photoConfig
        updatePhotoGroupItems(menu, pageTimeGroupConfig)
        updateThemeItems(menu)
    }

    /**
     * At most one grouping item ends up checked. None is checked if the stored group matches none
     * of the five constants.
     */
    private fun updatePhotoGroupItems(
        menu: Menu,
        pageTimeGroupConfig: PhotoTimeLineConfig
    ) {
        menu.findItem(R.id.photoGroupByYear)
            .isChecked = (pageTimeGroupConfig.group
                == AppConstants.groupByYear)
        menu.findItem(R.id.photoGroupByMonth)
            .isChecked = (pageTimeGroupConfig.group
                == AppConstants.groupByMonth)
        menu.findItem(R.id.photoGroupByDay)
            .isChecked = pageTimeGroupConfig.group == AppConstants.groupByDay

        menu.findItem(R.id.photoGroupByHour)
            .isChecked = pageTimeGroupConfig.group == AppConstants.groupByHour

        menu.findItem(R.id.photoGroupByMinute)
            .isChecked = pageTimeGroupConfig.group == AppConstants.groupByMinute
    }

    /**
     * The check marks come from AppThemeUtil's stored mode, not from the current appearance.
     */
    private fun updateThemeItems(menu: Menu) {
        menu.findItem(R.id.darkmode).isChecked = AppThemeUtil.isDarkModeSelected()
        menu.findItem(R.id.daymode).isChecked = AppThemeUtil.isDayModeSelected()
        menu.findItem(R.id.follow_system).isChecked = AppThemeUtil.isFollowSystem()
    }

    /**
     * z selects selection mode, and title is the toolbar text for that mode. If the menu has not
     * been created yet, item visibility is skipped, but the up button and title are still updated.
     * Each page has one item set for selection and one for browsing.
     */
    fun updateMenuVisibility(
        z: Boolean,
        title: String
    ) {
        if (unselectAllItem != null) {
            if (viewPager2.currentItem == 0) {
                // Photo selection shows actions on the selected items, share included, and hides
                // browsing tools such as sort, group, filter, search and the grid choices.
                if (z) {
                    unselectAllItem?.isVisible = true
                    cancelSelectItem?.isVisible = true
                    selectAllItem?.isVisible = true
                    deleteMenuItem.isVisible = true
                    copyMediaItem?.isVisible = true
                    moveMediaItem?.isVisible = true
                    moveToPrivacyAlbumItem?.isVisible = true

                    gotoExcludeAlbum.isVisible = false
                    settingsItem?.isVisible = false
                    latestImageItem?.isVisible = false
                    recycleBinItem?.isVisible = false
                    shareItem?.isVisible = true
                    photoGridCountItem?.isVisible = false
                    albumGridCountItem?.isVisible = false

                    themeModeItem?.isVisible = false
                    photoGroupItem?.isVisible = false
                    photoSortItem?.isVisible = false
                    fileTypeFilterItem?.isVisible = false
                    gotoExcludeAlbum.isVisible = false

                    searchItem?.isVisible = false
                    albumSortItem?.isVisible = false
                    takenPhotoItem?.isVisible = false

                } else {
                    // Photo browsing shows the photo grid, sort, group and filter tools and hides
                    // every selection action.
                    unselectAllItem?.isVisible = false
                    selectAllItem?.isVisible = false
                    cancelSelectItem?.isVisible = false
                    deleteMenuItem.isVisible = false
                    shareItem?.isVisible = false
                    copyMediaItem?.isVisible = false
                    moveToPrivacyAlbumItem?.isVisible = false
                    moveMediaItem?.isVisible = false
                    settingsItem?.isVisible = true
                    latestImageItem?.isVisible = true
                    recycleBinItem?.isVisible = true
                    photoGridCountItem?.isVisible = true
                    albumGridCountItem?.isVisible = false
                    gotoExcludeAlbum.isVisible = false

                    themeModeItem?.isVisible = true
                    photoGroupItem?.isVisible = true
                    photoSortItem?.isVisible = true
                    fileTypeFilterItem?.isVisible = true
                    searchItem?.isVisible = true
                    takenPhotoItem?.isVisible = true
                    albumSortItem?.isVisible = false

                }
            }

            if (viewPager2.currentItem == 1) {
                // Album selection has no share action, and the exclude album entry stays visible
                // in this mode too.
                if (z) {
                    unselectAllItem?.isVisible = true
                    cancelSelectItem?.isVisible = true
                    selectAllItem?.isVisible = true
                    deleteMenuItem.isVisible = true
                    gotoExcludeAlbum.isVisible = true
                    shareItem?.isVisible = false
                    photoGridCountItem?.isVisible = false
                    albumGridCountItem?.isVisible = false
                    themeModeItem?.isVisible = false
                    photoGroupItem?.isVisible = false
                    photoSortItem?.isVisible = false
                    fileTypeFilterItem?.isVisible = false
                    searchItem?.isVisible = false
                    takenPhotoItem?.isVisible = false
                    albumSortItem?.isVisible = false
                    copyMediaItem?.isVisible = true
                    moveMediaItem?.isVisible = true
                    moveToPrivacyAlbumItem?.isVisible = true
                    settingsItem?.isVisible = false
                    latestImageItem?.isVisible = false
                    recycleBinItem?.isVisible = false
                } else {
                    // Album browsing shows album sort and the album grid choice in place of the
                    // photo tools.
                    gotoExcludeAlbum.isVisible = true
                    unselectAllItem?.isVisible = false
                    selectAllItem?.isVisible = false
                    deleteMenuItem.isVisible = false
                    photoGroupItem?.isVisible = false
                    photoSortItem?.isVisible = false
                    fileTypeFilterItem?.isVisible = false
                    shareItem?.isVisible = false
                    copyMediaItem?.isVisible = false
                    moveMediaItem?.isVisible = false
                    moveToPrivacyAlbumItem?.isVisible = false
                    photoGridCountItem?.isVisible = false
                    albumGridCountItem?.isVisible = true
                    albumSortItem?.isVisible = true
                    themeModeItem?.isVisible = true
                    searchItem?.isVisible = true
                    takenPhotoItem?.isVisible = true

                    cancelSelectItem?.isVisible = false
                    settingsItem?.isVisible = true
                    latestImageItem?.isVisible = true
                    recycleBinItem?.isVisible = true

                }
            }
        }

        // The up arrow appears only in selection mode. Its click goes to onBackPressed, which
        // clears the selection.
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(z)
            it.setDisplayShowHomeEnabled(z)
        }
        updateToolbarTitle(title)
    }

    /**
     * A non-empty text becomes the title and clears the subtitle. Otherwise the page's own title
     * is used, and the photo page also shows photoFream.subtitle. Any position other than 0 or 1
     * leaves the toolbar unchanged.
     */
    private fun updateToolbarTitle(str: String?) {
        if (!str.isNullOrEmpty()) {
            toolbar.title = str
            toolbar.subtitle = ""
        } else {
            when (viewPager2.currentItem) {
                0 -> {
                    toolbar.title = resources.getText(R.string.photo)
                    toolbar.subtitle = photoFream.subtitle
                }

                1 -> {
                    toolbar.title = resources.getText(R.string.album)
                    toolbar.subtitle = ""
                }
            }
        }
    }

    /**
     * Stored field codes are 0 recent, 1 file name, 2 modified time and 3 size, and type codes are
     * 0 descending and 1 ascending. An unknown stored value leaves its group unchecked, and on
     * confirm an unchecked group falls back to code 0. For example, choosing size ascending saves
     * field 3 and type 1, then posts code 1 on the first channel.
     */
    private fun showAlbumSortDialog(dialogBehavior: DialogBehavior = ModalDialog) {
        val albumSortOptions = AppConfig.config.albumConfig
        val dialogBuilder = MaterialDialog(this, dialogBehavior)
        dialogBuilder.title(R.string.album_sort)
        dialogBuilder.customView(
            R.layout.album_sort_dialog,
            scrollable = true,
            horizontalPadding = true
        )
        val sortTypeGroup =
            dialogBuilder.getCustomView().findViewById<RadioGroup>(R.id.sort_type_group)
        val sortFieldGroup =
            dialogBuilder.getCustomView().findViewById<RadioGroup>(R.id.sort_field_group)
        when (albumSortOptions.albumSortField.toInt()) {
            0 -> sortFieldGroup.check(R.id.sort_field_recent)
            1 -> sortFieldGroup.check(R.id.sort_field_file_name)
            2 -> sortFieldGroup.check(R.id.sort_field_modify_time)
            3 -> sortFieldGroup.check(R.id.sort_field_size)
        }
        when (albumSortOptions.albumSortType.toInt()) {
            0 -> sortTypeGroup.check(R.id.sort_type_desc_btn)
            1 -> sortTypeGroup.check(R.id.sort_type_asc_btn)
        }
        dialogBuilder.positiveButton(R.string.confirm) {
            val sortField = when (sortFieldGroup.checkedRadioButtonId) {
                R.id.sort_field_file_name -> 1
                R.id.sort_field_modify_time -> 2
                R.id.sort_field_size -> 3
                else -> 0
            }
            val sortType = if (sortTypeGroup.checkedRadioButtonId == R.id.sort_type_asc_btn) 1 else 0
            albumSortOptions.albumSortField = sortField.toByte()
            albumSortOptions.albumSortType = sortType.toByte()
            AppConfig.save()
            LiveEventPoster.postFirstChannel(1)
        }
        applyDialogStyle(dialogBuilder, this)
        dialogBuilder.show()
    }

    /**
     * Only the direction is configurable, because the field is always shown as taken time. Confirm
     * saves 1 for ascending and 0 otherwise, then posts code 1 on the second channel.
     */
    private fun showPhotoSortDialog(dialogBehavior: DialogBehavior = ModalDialog) {
        val photoTimelineConfig = AppConfig.config.photoConfig
        val dialogBuilder = MaterialDialog(this, dialogBehavior)
        dialogBuilder.title(R.string.photo_sort)
        dialogBuilder.customView(
            R.layout.photo_timeline_sort,
            scrollable = true,
            horizontalPadding = true
        )
        val sortTypeGroup =
            dialogBuilder.getCustomView().findViewById<RadioGroup>(R.id.sort_type_group)
        val sortFieldGroup =
            dialogBuilder.getCustomView().findViewById<RadioGroup>(R.id.sort_field_group)
        // The field group is set to taken time on every open and is never read back on confirm.
        sortFieldGroup.check(
            R.id.sort_field_taken_time
        )
        when (photoTimelineConfig.descOrAsc.toInt()) {
            0 -> sortTypeGroup.check(R.id.sort_type_desc_btn)
            1 -> sortTypeGroup.check(R.id.sort_type_asc_btn)
        }
        dialogBuilder.positiveButton(R.string.confirm) {
            val sortType = if (sortTypeGroup.checkedRadioButtonId == R.id.sort_type_asc_btn) 1 else 0
            photoTimelineConfig.descOrAsc = sortType.toByte()
            AppConfig.save()
            LiveEventPoster.postSecondChannel(1)
        }
        applyDialogStyle(dialogBuilder, this)
        dialogBuilder.show()
    }

    override fun onBackPressed() {
        // Back first clears an active selection on the current page. Only when nothing is selected
        // does the default back behaviour run.
        if (viewPager2.currentItem == 0) {
            if (photoFream.selectedItems.size > 0) {
                clearSelection()
            } else {
                super.onBackPressed()
            }
        } else if (viewPager2.currentItem == 1) {
            val viewModel = albumFream.galleryAdapter
            // The album page counts as selecting only when its adapter exists and reports
            // hasSelected().
            if (viewModel != null && viewModel.hasSelected()) {
                clearSelection()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val n = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK // 得到当前系统的主题模式
        // Under follow-system, both a light and a dark switch re-apply mode 2 and restart the
        // activity. Other night-mode values are ignored.
        if (AppThemeUtil.isFollowSystem()) {
            when (n) {
                Configuration.UI_MODE_NIGHT_NO -> { // 当前为亮色主题
                    AppThemeUtil.applyTheme(application, 2)
                    AppThemeUtil.restart(this)
                }

                Configuration.UI_MODE_NIGHT_YES -> { // 当前为暗色主题
                    AppThemeUtil.applyTheme(application, 2)
                    AppThemeUtil.restart(this)
                }
            }
        }
        // The bottom bar is hidden in landscape and shown in portrait. Any other orientation
        // leaves it as it is.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> bottomNavigationView?.visibility = View.GONE
            Configuration.ORIENTATION_PORTRAIT -> bottomNavigationView?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the AppUpdater inside a GlobalScope coroutine, then runs checkForUpdates in a child
     * coroutine on Dispatchers.IO.
     */
    private fun handleCloudSwitch() {
        GlobalScope.launch {
            val appUpdater = AppUpdater(this@MainActivity)
            launch(Dispatchers.IO) {
                appUpdater.checkForUpdates()
            }
        }
    }


    /**
     * Because it is an inner class, updateMenuVisibility resolves to the enclosing activity, while
     * the fragments are reached through the stored reference m.
     */
    private inner class PageChangeListener(m: MainActivity) : ViewPager2.OnPageChangeCallback() {
        private val m: MainActivity

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Keeps the bottom bar in step when the page changes by swiping. The bar must exist by
            // then, or the non-null assertion throws.
            m.bottomNavigationView?.menu!!.getItem(position).setChecked(true)
            when (position) {
                // Opening the photo page refreshes the album page, and opening the album page
                // refreshes the photo page. Either way the new position is saved as lastfragment,
                // and the menu and title return to non-selection state.
                0 -> {
                    m.albumFream.refresh()
                    AppConfig.config.themeConfig.lastfragment = 0
                    AppConfig.save()
                    updateMenuVisibility(false, "")
                }

                1 -> {
                    AppConfig.config.themeConfig.lastfragment = 1
                    AppConfig.save()
                    m.photoFream.refresh()
                    updateMenuVisibility(false, "")
                }

                else -> {}
            }
        }

        /**
         * Stores the activity reference passed to the constructor.
         */
        init {
            this.m = m
        }
    }

    /**
     * When hasLoadFromCache is true, the cached photos and album names are loaded and then
     * reconciled with the media store. When it is false, or the cache is empty, the media store is
     * queried in full and the result is saved as the new cache.
     */
    private fun loadData(hasLoadFromCache: Boolean) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                if (hasLoadFromCache) {
                    // Read the cached photos and album names
                    val medias = PhotoDataStore.load()
                    val albumsRe = MapParcelStore.get()
                    // Cached album names are added to the existing map rather than replacing it.
                    MyApplication.app.albumNames.putAll(albumsRe.map)

                    if (medias != null && medias.photos.size > 0) {
                        val uploadPlan = NetDiskConfigStore.instance.configs
                        if (uploadPlan != null && uploadPlan.items.size > 0) {
                            // The default upload item is used. If none is the default, the
                            // current uuid is set to null and no cloud flags are replaced.
                            val item = uploadPlan.items.firstOrNull { it.isDefault }
                            // Cloud flags are set up for the default disk before the cached photos
                            // are published.
                            NetDiskConfigStore.setCurrentUuid(item?.uuid)
                            if (item != null) {
                                val conf = NetDiskConfigStore.instance.getData(item.uuid).flags
                                MyApplication.app.replaceOnCloudFlags(conf, item.uuid)
                            }
                        }

                        // The cached list is published first, so the pages can show it while the
                        // media store is compared below.
                        MyApplication.app.replacePhotos(medias.photos)
                        RefreshFlags.setLoadMode(2)
                        RefreshFlags.setChanged(1)

                        // Cached photos that no longer exist in the media store
                        val cachedIds = MyApplication.app.photos
                            .stream()
                            .map { it.id }
                            .collect(Collectors.toList())
                        val filter = MediaFilter()
                        // The filter is created with its defaults here. The same object is
                        // narrowed by startDate further down.
                        val activeIds = queryPhotoIds(filter)
                        val deletedIds = cachedIds
                            .stream()
                            .filter { !activeIds.contains(it) }
                            .collect(Collectors.toList())

                        // Reference point: newest remaining photo, or now if there is none
                        val lastCheckTime: Long = try {
                            // maxBy throws NoSuchElementException when no photo remains, and the
                            // catch turns that into the current time.
                            MyApplication.app.photos
                                .filter { !deletedIds.contains(it.id) }
                                .maxBy { it.dateAdd }
                                .dateAdd
                        } catch (e: NoSuchElementException) {
                            System.currentTimeMillis()
                        }
                        // The reference time is divided by 1000 for startDate. For example, a
                        // dateAdd of 1234567000 gives 1234567.
                        filter.startDate = lastCheckTime / 1000
                        val newIds = queryPhotoIds(filter)

                        // Deleted photos are removed first. changed records whether anything was
                        // removed.
                        val changed: Boolean = if (deletedIds.size > 0) {
                            MyApplication.app.replacePhotos(
                                MyApplication.app.photos
                                    .filter { !deletedIds.contains(it.id) }
                                    .map { it }
                            )
                            true
                        } else {
                            false
                        }

                        if (newIds.size > 0) {
                            // Full rows are fetched only for the ids found since the reference
                            // time. Some may already be cached, and those are updated rather than
                            // added twice.
                            val newDatas = queryPhotos(newIds.toMutableList(), context = this@MainActivity)
                            val matchDatas = MyApplication.app.photos
                                .stream()
                                .map { it.id }
                                .collect(Collectors.toList())

                            // Photos already in the cache are updated in place
                            val matchIds = newIds.filter { matchDatas.contains(it) }
                            val matchNewDatas = newDatas.filter { matchIds.contains(it.id) }
                            // toMutableList copies the list but not its items, so bindFrom also
                            // updates the entries still held in photos.
                            val updateMediaItem = MyApplication.app.photos.toMutableList()
                            for (n0 in matchNewDatas) {
                                for (item3 in updateMediaItem) {
                                    if (item3.id == n0.id) {
                                        item3.bindFrom(n0)
                                        break
                                    }
                                }
                            }

                            // The rest are appended
                            val addIds = newIds
                                .stream()
                                .filter { !matchDatas.contains(it) }
                                .collect(Collectors.toList())
                            // Ids not yet cached are appended at the end, and the merged list
                            // replaces photos.
                            updateMediaItem.addAll(newDatas.filter { addIds.contains(it.id) })
                            MyApplication.app.replacePhotos(updateMediaItem)
                        }

                        // The cache and album names are saved, and the new data announced, only
                        // when something was added, updated or removed.
                        if (newIds.size > 0 || changed) {
                            LiveEventBus.get("load_new_data_event", Boolean::class.java).post(true)
                            PhotoDataStore.save(PhotoBatch(MyApplication.app.photos))
                            MapParcelStore.set(StringMapParcel(MyApplication.app.albumNames))
                        }
                    } else {
                        // The cache was missing or empty, so the full media store result becomes
                        // both the list and the new cache.
                        val datas = queryPhotos(context = this@MainActivity)
                        MyApplication.app.replacePhotos(datas)
                        LiveEventBus.get("load_new_data_event", Boolean::class.java).post(true)
                        PhotoDataStore.save(PhotoBatch(datas))
                    }
                    // Posted on every cache-path load, whether or not anything changed.
                    LiveEventBus.get<String>("refreh_all_event").post("")
                } else {
                    // No cache: first load
                    val datas = queryPhotos(context = this@MainActivity)
                    MyApplication.app.replacePhotos(datas)
                    LiveEventBus.get("load_new_data_event", Boolean::class.java).post(true)
                    PhotoDataStore.save(PhotoBatch(datas))
                    MapParcelStore.set(StringMapParcel(MyApplication.app.albumNames))
                }
            }
        }
    }
}
