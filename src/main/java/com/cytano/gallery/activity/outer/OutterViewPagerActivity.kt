/*
 * Shows the single content Uri from the launching Intent in a ViewPager2 preview screen with the
 * bottom bar and all action buttons hidden. onCreate inflates the binding, records the orientation
 * and looks up the file's display name on an IO coroutine. It then gives the pager a one-item list
 * and sets up Glide cleanup, wallpaper tint and brightness. refresh uses the toolbar's visibility
 * as its only state to switch between showing and hiding the toolbar and system bars through
 * setBarsVisible and ImmersionBar. Leaving by back returns the launching Intent with a "changed"
 * extra as RESULT_OK.
 */
package com.cytano.gallery.activity.outer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.album.api.LocalizedActivity
import app.album.api.Refreshable
import app.config.AppConfig
import gallery.media.viewer.ImagePageHolder
import app.ui.binding.ActivityViewPagerBinding
import com.bumptech.glide.Glide
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.cytano.gallery.preview.R
import adapter.MediaPagerAdapter
import kotlinx.coroutines.Dispatchers
import app.album.move.FileNameResolver
import app.album.move.NavigationBarHelper
import app.album.move.WallpaperTintHelper
import app.album.move.setMaxBrightness
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import toast.ToastUtils2

class OutterViewPagerActivity : LocalizedActivity(), Refreshable {

    /**
     * Holds the resolved display name; it stays empty until the background lookup in onCreate
     * reaches the main thread.
     */
    var pageTitle: String = ""

    /**
     * Copied from the Intent's MIME type in onCreate, or empty when the Intent has none; only this
     * class can assign it.
     */
    var mimeType: String = ""
        private set

    /**
     * Sent back to the caller under the "changed" extra when onBackPressed runs.
     */
    private var changed = false
    /**
     * Kept in step with the current orientation by onCreate and onConfigurationChanged.
     */
    private var landscape = true

    @SuppressLint("SetTextI18n", "SourceLockedOrientationActivity", "RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        binding = ActivityViewPagerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        NavigationBarHelper.applyImmersiveLayout(this, binding)


        // An orientation other than portrait or landscape matches neither branch, so landscape
        // keeps its default of true.
        val myOrientation = this.resources.configuration.orientation
        when (myOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                landscape = false
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                landscape = true
            }
        }

        val list = mutableListOf<Uri>()
        mimeType = intent.type ?: ""

        // 读取文件名，首次为空时等待 2 秒后重试
        lifecycleScope.launch(Dispatchers.IO) {
            // The launching Intent must carry a data Uri, since this cast throws otherwise.
            var name = FileNameResolver.instance.getDisplayName(contentResolver, intent.data as Uri)
            if (name == null || name == "") {
                delay(2000)
                name = FileNameResolver.instance.getDisplayName(contentResolver, intent.data as Uri)
            }
            // Views are only touched on the main thread; if both lookups fail, the toolbar gets a
            // null title and pageTitle becomes empty.
            launch(Dispatchers.Main) {
                binding.topToolbar.title = name
                pageTitle = name ?: ""
            }
        }
        val data = intent.data as Uri
        list.add(data)

        if (list.size == 0) {
            ToastUtils2.showRes(R.string.not_found)
            return
        }

        binding.backButton.visibility = View.GONE
        binding.onCloudIcon.visibility = View.GONE

        if (list.size == 0) {
            ToastUtils2.showRes(R.string.loadImageError)
            return
        }
        setSupportActionBar(binding.topToolbar)
        var actionBar = getSupportActionBar();
        actionBar?.setDisplayHomeAsUpEnabled(true);
        binding.topToolbar.setNavigationOnClickListener {
            onBackClick(it)
        }
        // The adapter always receives exactly one Uri, so the pager shows a single page.
        binding.viewPager.adapter = MediaPagerAdapter(this, list)
        (binding.viewPager.getChildAt(0) as RecyclerView).apply {
            // ViewPager2's first child is its internal RecyclerView. When a page is recycled, its
            // pending Glide load on the zoom view is cleared so the image is not kept. The cast
            // assumes every holder is an ImagePageHolder, and any exception from the clear is
            // ignored.
            addRecyclerListener { holder ->
                val imageHolder = holder as ImagePageHolder
                try {
                    Glide.with(this@OutterViewPagerActivity).clear(imageHolder.zoomImageView)
                } catch (e: Exception) {
                }

            }
        }
        // Keeps one page on each side of the current one alive outside the screen.
        binding.viewPager.offscreenPageLimit = 1

        binding.bottomLayout.visibility = View.GONE

        binding.deleteButton.visibility = View.GONE
        binding.detailButton.visibility = View.GONE
        binding.shareButton.visibility = View.GONE
        binding.moreButton.visibility = View.GONE
        binding.privacyButton.visibility = View.GONE
        binding.favoriteButton.visibility = View.GONE
        binding.recoverButton.visibility = View.GONE
        binding.moveButton.visibility = View.GONE
        binding.renewButton.visibility = View.GONE

        setSupportActionBar(binding.topToolbar)
        actionBar = getSupportActionBar();
        actionBar?.setDisplayHomeAsUpEnabled(true);
        // This listener replaces the one set earlier, so the navigation button goes through
        // onCloseClick; both paths end in onBackPressed.
        binding.topToolbar.setNavigationOnClickListener {
            onCloseClick(it)
        }

        // 应用壁纸色调到根视图和 ViewPager
        if (AppConfig.isWallpaperModeActive(this)) {
            val rootView = findViewById<android.view.View>(android.R.id.content)
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, rootView!!)
            WallpaperTintHelper.INSTANCE.applyWallpaperTint(this, binding.viewPager)
        }
        setMaxBrightness()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up item finishes directly without setting a result, unlike onBackPressed.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The original launching Intent is reused as the result data, carrying the changed flag.
        intent.putExtra("changed", changed)
        setResult(Activity.RESULT_OK, intent)
        finish()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onCloseClick(view: View) {
        onBackPressed()
    }

    /**
     * A GONE toolbar means the bars are hidden. In that case the bars are shown with the statusBar
     * colour and the tr navigation colour. Otherwise the status and navigation bars are hidden.
     */
    override fun refresh() {
        if (binding.topToolbar.visibility == View.GONE) {
            setBarsVisible(true)
            ImmersionBar.showStatusBar(window)
            ImmersionBar.with(this).statusBarColor(R.color.statusBar).hideBar(BarHide.FLAG_SHOW_BAR)
                .navigationBarColor(R.color.tr)
                .init()
        } else {
            setBarsVisible(false)
            ImmersionBar.hideStatusBar(window)
            ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init()
        }
    }

    @SuppressLint("RestrictedApi")
    fun setBarsVisible(visible: Boolean) {
        // bottomLayout stays GONE in both branches, so only the toolbar and cloud icon actually
        // change.
        if (visible) {
            binding.bottomLayout.visibility = View.GONE
            binding.topToolbar.visibility = View.VISIBLE
            binding.onCloudIcon.visibility = View.VISIBLE
        } else {
            binding.bottomLayout.visibility = View.GONE
            binding.topToolbar.visibility = View.GONE
            binding.onCloudIcon.visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val uiMode = newConfig.uiMode

        // Both orientations request a new layout for the toolbar and bottom bar and reapply the
        // immersive layout. Only the landscape flag differs between them.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> { // 当前界面为 横屏
                landscape = true
                binding.topToolbar.requestLayout()
                binding.bottomLayout.requestLayout()
                NavigationBarHelper.applyImmersiveLayout(this, binding)
            }

            Configuration.ORIENTATION_PORTRAIT -> { // 当前界面为 竖屏
                landscape = false
                binding.topToolbar.requestLayout()
                binding.bottomLayout.requestLayout()
                NavigationBarHelper.applyImmersiveLayout(this, binding)
            }
        }
    }


    /**
     * Assigned at the start of onCreate; every other method reads it and would throw if it ran
     * before then.
     */
    lateinit var binding: ActivityViewPagerBinding

}
