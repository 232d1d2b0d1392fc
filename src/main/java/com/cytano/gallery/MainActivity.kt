package com.cytano.gallery

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.store.PhotoDataStore
import com.google.android.material.navigation.NavigationBarView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cytano.gallery.activity.album.AlbumFream
import com.cytano.gallery.databinding.ActivityMainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.MapParcelStore
import app.album.move.MediaFilter
import media.queryPhotoIds
import media.queryPhotos
import app.album.api.PhotoBatch
import app.netdisk.NetDiskConfigStore
import app.config.AppConfig
import state.RefreshFlags
import app.event.StringMapParcel
import app.core.AppUpdater
import java.util.stream.Collectors

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val photoFream = PhotosFream.Companion.newInstance()
    private val albumFream by lazy { AlbumFream() }

    private var bottomNavigationView: NavigationBarView? = null

    private fun initViews() {
        bottomNavigationView = binding.bottomNavigationView.newBottomNavigationView

        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Page indexes must match the adapter's positions: 0 for photos, 1 for albums.
                R.id.action_photos -> binding.mainViewPager.setCurrentItem(0, true)
                R.id.action_albums -> binding.mainViewPager.setCurrentItem(1, true)
            }
            true
        }
    }


    private fun setupViewPager() {
        val adapter = MainPagerAdapter(this)
        binding.mainViewPager.adapter = adapter


        binding.mainViewPager.registerOnPageChangeCallback(PageChangeListener(this))
    }

    private fun handleCloudSwitch() {
        GlobalScope.launch {
            val appUpdater = AppUpdater(this@MainActivity)
            // The update check runs on the IO dispatcher, off the main thread.
            launch(Dispatchers.IO) {
                appUpdater.checkForUpdates()
            }
        }
    }


    private inner class MainPagerAdapter(m: MainActivity) : FragmentStateAdapter(m) {
        override fun getItemCount(): Int {
            return 2
        }

        override fun createFragment(position: Int): Fragment {
            when (position) {
                // The adapter always hands out the two held instances, so refresh calls on them
                // reach the fragments actually shown.
                0 -> return photoFream
                1 -> return albumFream
                else -> return photoFream
            }
        }
    }

    private inner class PageChangeListener(m: MainActivity) : ViewPager2.OnPageChangeCallback() {
        private val m: MainActivity

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Menu item order must match page order, because the page position is used as the menu
            // index.
            m.bottomNavigationView?.menu!!.getItem(position).setChecked(true)
            when (position) {
                0 -> {
                    // Leaving the albums tab refreshes it, so it is current when shown again.
                    m.albumFream.refresh()
                    // The selected tab is saved on every page change.
                    AppConfig.getConfig().tabStore.setTab(0)
                    AppConfig.saveConfig()
                    // Switching tabs always leaves selection mode.
                    updateMenuVisibility(false, "")
                }

                1 -> {
                    AppConfig.getConfig().tabStore.setTab(1)
                    AppConfig.saveConfig()
                    m.photoFream.refresh()
                    updateMenuVisibility(false, "")
                }

                else -> {}
            }
        }

        init {
            this.m = m
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        setupViewPager()
        // Runs after the pager is set up. The navigation listener drives mainViewPager, so the
        // pager needs its adapter first.
        initViews()
    }

    fun updateMenuVisibility(cancle: Boolean, coming: String) {
        // Exactly one of the two menu groups is visible at any time.
        bottomNavigationView?.menu?.setGroupVisible(R.id.menu_normal, !cancle)
        bottomNavigationView?.menu?.setGroupVisible(R.id.menu_select, cancle)
        println("MainActivity_updateMenuVisibility_$cancle")
    }

    private fun loadData(hasLoadFromCache: Boolean) {
        GlobalScope.launch {
            withContext(Dispatchers.IO) {
                if (hasLoadFromCache) {
                    // Read the cached photos and album names
                    val medias = PhotoDataStore.load()
                    val albumsRe = MapParcelStore.get()
                    MyApplication.app.albumNames.putAll(albumsRe.map)

                    // A missing or empty photo cache is treated like a first load and rebuilt by a
                    // full query.
                    if (medias != null && medias.photos.size > 0) {
                        val uploadPlan = NetDiskConfigStore.current()
                        if (uploadPlan != null && uploadPlan.items.size > 0) {
                            // Only the first enabled upload item is used. If none is enabled, the
                            // current uuid is set to null and no cloud flags are replaced.
                            val item = uploadPlan.items.firstOrNull { it.isEnabled }
                            NetDiskConfigStore.setCurrentUuid(item?.uuid)
                            if (item != null) {
                                val conf = NetDiskConfigStore.getData(item.uuid).configs
                                MyApplication.app.replaceOnCloudFlags(conf, item.uuid)
                            }
                        }

                        MyApplication.app.replacePhotos(medias.photos)
                        RefreshFlags.setLoadMode(2)
                        RefreshFlags.setChanged(1)

                        // Cached photos that no longer exist in the media store
                        val cachedIds = MyApplication.app.photos
                            .stream()
                            .map { it.id }
                            .collect(Collectors.toList())
                        val filter = MediaFilter()
                        val activeIds = queryPhotoIds(filter)
                        // Cached ids that the media store no longer returns.
                        val deletedIds = cachedIds
                            .stream()
                            .filter { !activeIds.contains(it) }
                            .collect(Collectors.toList())

                        // Reference point: newest remaining photo, or now if there is none
                        val lastCheckTime: Long = try {
                            // maxBy throws NoSuchElementException when no cached photo survives,
                            // so the catch falls back to the current time.
                            MyApplication.app.photos
                                .filter { !deletedIds.contains(it.id) }
                                .maxBy { it.dateAdded }
                                .dateAdded
                        } catch (e: NoSuchElementException) {
                            System.currentTimeMillis()
                        }
                        // lastCheckTime is in milliseconds while startDate is in seconds. For
                        // example, 5000 ms becomes 5.
                        filter.startDate = lastCheckTime / 1000
                        // Photos added since the newest cached one. The result may contain ids
                        // already in the cache, so the steps below split it into updates and
                        // appends.
                        val newIds = queryPhotoIds(filter)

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
                            val newDatas = queryPhotos(newIds.toMutableList(), context = this@MainActivity)
                            val matchDatas = MyApplication.app.photos
                                .stream()
                                .map { it.id }
                                .collect(Collectors.toList())

                            // Photos already in the cache are updated in place
                            val matchIds = newIds.filter { matchDatas.contains(it) }
                            val matchNewDatas = newDatas.filter { matchIds.contains(it.id) }
                            // Works on a copy, which is handed to replacePhotos once the updates
                            // and appends are done.
                            val updateMediaItem = MyApplication.app.photos.toMutableList()
                            for (n0 in matchNewDatas) {
                                for (item3 in updateMediaItem) {
                                    if (item3.id == n0.id) {
                                        item3.updateFrom(n0)
                                        // Only the first cached entry with a matching id is
                                        // updated.
                                        break
                                    }
                                }
                            }

                            // The rest are appended
                            val addIds = newIds
                                .stream()
                                .filter { !matchDatas.contains(it) }
                                .collect(Collectors.toList())
                            updateMediaItem.addAll(newDatas.filter { addIds.contains(it.id) })
                            MyApplication.app.replacePhotos(updateMediaItem)
                        }

                        // Notify listeners and rewrite both stores only when something was removed
                        // or added.
                        if (newIds.size > 0 || changed) {
                            LiveEventBus.get("load_new_data_event", Boolean::class.java).post(true)
                            PhotoDataStore.save(PhotoBatch(MyApplication.app.photos))
                            MapParcelStore.set(StringMapParcel(MyApplication.app.albumNames))
                        }
                    } else {
                        val datas = queryPhotos(context = this@MainActivity)
                        MyApplication.app.replacePhotos(datas)
                        LiveEventBus.get("load_new_data_event", Boolean::class.java).post(true)
                        PhotoDataStore.save(PhotoBatch(datas))
                    }
                    // Sent after either cached-path outcome, whether or not anything changed.
                    LiveEventBus.get("refreh_all_event").post("")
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
