/*
 * Runs a search screen: the toolbar SearchView submits text into a shared SearchQuery,
 * SearchViewModel runs it, and each emitted results list is handed to GalleryAdapter, which draws
 * one row per SearchResult in a single-column grid. Tapping a row finds the matching photo in the
 * application's photo list and opens PhotoListActivity, scoped either to that photo's album or to
 * the query keyword. When that screen returns with data, the same query runs again. The query text
 * is kept across recreation through the saved-state bundle and is put back into the SearchView
 * once the options menu exists.
 */
package com.cytano.gallery.activity.search

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.format.DateFormat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader
import com.bumptech.glide.signature.MediaStoreSignature
import com.bumptech.glide.util.FixedPreloadSizeProvider
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.photodetail.PhotoListActivity
import com.cytano.gallery.preview.R
import app.album.api.LocalizedActivity
import app.album.api.PaddingInsetsListener
import common.SearchResult
import app.core.AppConstants
import app.ui.binding.EmptyLayoutBinding
import app.ui.binding.SearchItemListBinding
import app.ui.binding.ToolbarRecycleviewLayoutBinding
import app.file.FilePathUtils
import app.album.move.MediaImageLoader
import app.album.move.ToolbarHelper
import holder.PhotoViewHolder
import log.Logger
import app.config.FastScrollerHelper
import com.blankj.utilcode.util.SizeUtils
import java.util.Date

class SearchActivity : LocalizedActivity() {

    private lateinit var binding: ToolbarRecycleviewLayoutBinding
    private val viewModel: SearchViewModel by viewModels()

    lateinit var galleryAdapter: GalleryAdapter
    lateinit var gridView: RecyclerViewForEmpty
    /**
     * Mutated in place rather than replaced, so the submit listener, the row callback, the result
     * launcher and state saving all read the same latest text.
     */
    val searchQuery: SearchQuery = SearchQuery()
    lateinit var searchMenuItem: MenuItem
    /**
     * Assigned only in onCreateOptionsMenu, so adjustSearchViewWidth and clearSearchText throw if
     * they run before the menu is built.
     */
    lateinit var searchView: SearchView
    lateinit var launcher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any exception during view setup is logged and swallowed; lateinit fields assigned after
        // the failing step then stay unset.
        try {
            binding = ToolbarRecycleviewLayoutBinding.inflate(layoutInflater)

            // Registered in onCreate because registerForActivityResult has to be called before the
            // activity is started.
            launcher = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                // Only a result that carries an Intent re-runs the current query; a result without
                // data leaves the list as it is.
                if (it.data != null) {
                    viewModel.search(searchQuery)
                }
            }

            val rootView = binding.root
            // The layout root must be a ConstraintLayout, or this cast throws into the surrounding
            // catch.
            val myRoot = rootView as ConstraintLayout
            setContentView(myRoot)

            val toolBar = myRoot.findViewById<Toolbar>(R.id.my_toolbar)
            setSupportActionBar(toolBar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
            // Both the toolbar title and the action-bar title are blanked, leaving the bar to the
            // search field.
            toolBar.title = ""
            supportActionBar?.title = ""
            toolBar.dismissPopupMenus()
            gridView = findViewById(R.id.recycle_view)

            val emptyView = EmptyLayoutBinding.inflate(layoutInflater).root

            val notFound = emptyView.findViewById<TextView>(R.id.not_found)
            notFound.setText(R.string.nothing)
            val notFoundButton = emptyView.findViewById<TextView>(R.id.not_found_button)
            // The shared empty layout gets the nothing text, and its filter button is hidden on
            // this screen.
            notFoundButton.setText(R.string.change_filter_file_type)
            notFoundButton.visibility = View.GONE
            gridView.setEmptyView(emptyView)
            val frontController = FastScrollerHelper
            val scrollConfig = frontController.create(gridView)
            val padApply = PaddingInsetsListener(gridView, scrollConfig)
            gridView.setOnApplyWindowInsetsListener(padApply)
            ToolbarHelper.setupToolbar(this@SearchActivity, toolBar)
            val glideRequests = Glide.with(this)
            // The row callback runs only when the application's photo list holds a photo whose id
            // equals the result's mediaId; with no match, the tap does nothing.
            galleryAdapter =
                GalleryAdapter(this, glideRequests, { item: SearchResult ->
                    val photo =
                        MyApplication.app.photos.find { item.mediaId == it.id }

                    photo?.let {

                        val intent = Intent(myRoot.context, PhotoListActivity::class.java)

                        // match type 1 is an album match
                        if (item.matchType == 1.toByte()) {
                            intent.putExtra(
                                "albumId", photo.albumId
                            )
                            // If albumNames has no entry for this album, return@let leaves before
                            // launch, so the tap opens nothing even though albumId was already
                            // put.
                            val albumName = MyApplication.app.albumNames[photo.albumId] ?: return@let
                            intent.putExtra(
                                "albumName",
                                FilePathUtils.getLastSegment(albumName)
                            )
                        } else {
                            // Every other match type, such as 0, which the adapter labels as file
                            // name, passes the query text instead of an album.
                            intent.putExtra(AppConstants.KEYWORD_KEY, searchQuery.queryText)
                        }
                        // Every launched intent carries the search source marker, whatever the
                        // match type.
                        intent.putExtra(
                            AppConstants.SOURCE_KEY,
                            PhotoListActivity.SOURCE_SEARCH
                        )

                        // Launching through the launcher is what lets a returned result trigger a
                        // re-search.
                        launcher.launch(intent)

                    }
                })
            // Preloading assumes 128dp square thumbnails and looks 20 rows ahead, asking the
            // adapter's getPreloadItems and getPreloadRequestBuilder for each position.
            val imageSize = FixedPreloadSizeProvider<SearchResult>(SizeUtils.dp2px(128f), SizeUtils.dp2px(128f))
            val preloader = RecyclerViewPreloader(this, galleryAdapter, imageSize, 20)
            gridView.addOnScrollListener(preloader)
            // A span count of 1 makes the grid a single-column list.
            gridView.layoutManager = GridLayoutManager(this.baseContext, 1)
            gridView.adapter = galleryAdapter
            val activity: SearchActivity = this
            // On recycling, Glide requests on the thumbnail, the row layout and the label are
            // cleared, so a late load cannot land on a reused row. The cast holds because
            // onCreateViewHolder only creates PhotoViewHolder, and errors from clearing are
            // ignored.
            gridView.setRecyclerListener {
                val holder = it as PhotoViewHolder
                try {
                    val glide = Glide.with(activity)
                    glide.clear(holder.thumbnail)
                    glide.clear(holder.itemLayout)
                    glide.clear(holder.labelView)
                } catch (e: Exception) {
                }
            }
            // Each emission replaces the adapter's list, and ListAdapter diffs old against new
            // using SearchResult.DIFF.
            viewModel.results.observe(this) {
                galleryAdapter.submitList(it)
            }
        } catch (e: Exception) {
            Logger.tag("慢图浏览").error(e)
        }
        // Restored outside the try, so the query comes back even if view setup failed;
        // onCreateOptionsMenu later shows it.
        savedInstanceState?.let {
            searchQuery.queryText = it.getString(keywordKey, "")!!
        }
    }

    /**
     * queryRange is not read in this file; it only travels to the view model inside the query.
     */
    class SearchQuery(
        var queryRange: Array<Int> = arrayOf(0, 1, 2, 3),
        var queryText: String = ""
    )

    /**
     * Widens the SearchView to the full display width in pixels; it is deferred with post from
     * onCreateOptionsMenu.
     */
    private fun adjustSearchViewWidth() {
        val size = this.resources.displayMetrics
        val width = size.widthPixels
        val params = ActionMenuView.LayoutParams(width, ActionMenuView.LayoutParams.WRAP_CONTENT)
        searchView.layoutParams = params
    }


    // 搜索 关键字保持
    private val keywordKey = "keyword"


    /**
     * Clears both the inner edit text and the SearchView query without submitting, so the current
     * results stay until the next submit.
     */
    fun clearSearchText(view: View) {
        val searchEditor: EditText = findViewById(R.id.search_src_text)
        searchEditor.setText("")
        searchView.setQuery("", false)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.search_toolbar, menu)

        searchMenuItem = menu.findItem(R.id.action_search)
        searchView = searchMenuItem.actionView as SearchView
        searchView.post {
            adjustSearchViewWidth()
        }
        searchView.setIconifiedByDefault(false)
        searchView.requestFocus()
        searchView.queryHint = resources.getString(R.string.search_hint)
        // The magnifier icon is hidden and removed, and the edit frame's left margin is zeroed, so
        // the field starts at the bar's left edge.
        val icon = searchView.findViewById<View>(R.id.search_mag_icon) as ImageView
        icon.visibility = View.GONE
        (icon.parent as ViewGroup).removeView(icon)
        val closeButton: ImageView = searchView.findViewById(R.id.search_close_btn)
        closeButton.setOnClickListener {
            clearSearchText(it)
        }
        var lParam = (searchView.findViewById<LinearLayout>(R.id.search_edit_frame).layoutParams)
        (lParam as LinearLayout.LayoutParams).leftMargin = 0
        searchView.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                // A null submission becomes an empty query. Returning false leaves the
                // SearchView's default submit handling in place.
                override fun onQueryTextSubmit(p0: String?): Boolean {
                    searchQuery.queryText = p0 ?: ""
                    viewModel.search(searchQuery)
                    return false
                }

                // Typing alone never searches; only submit does.
                override fun onQueryTextChange(newText: String?): Boolean {
                    return false
                }
            }
        )

        // The restored text is put back without submitting, so this step does not reload results.
        if (!(searchQuery.queryText.equals(""))) {
            searchView.setQuery(searchQuery.queryText, false)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed()
            }
        }
        // Every menu item is reported as handled, not only Home.
        return true
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored under keywordKey, which onCreate reads back with an empty default.
        savedInstanceState.putString(keywordKey, searchQuery.queryText)
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState)
    }


    /**
     * An inner class, so it can use the activity's layoutInflater when creating rows.
     */
    inner class GalleryAdapter(
        private var context: Context,
        private val glideRequests: RequestManager,
        private var callback: (SearchResult) -> Unit
    ) :
        ListAdapter<SearchResult, PhotoViewHolder>(SearchResult.DIFF),
        ListPreloader.PreloadModelProvider<SearchResult> {

        // match type -> label
        private var labelByType = mutableMapOf<Byte, String>().apply {
            // Only match types 0 and 1 have labels; any other type maps to null, which leaves the
            // label empty, yet still visible.
            this[0.toByte()] =
                context.getString(R.string.file_name)
            this[1.toByte()] = context.getString(R.string.album)
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) =
            bindItem(holder, position)

        /**
         * One item per position, so the preloader requests exactly one thumbnail per row.
         */
        override fun getPreloadItems(position: Int): MutableList<SearchResult> {
            val item = currentList[position]!!
            return mutableListOf(item)
        }

        override fun getPreloadRequestBuilder(item: SearchResult): RequestBuilder<*>? {
            return loadThumbnail(item)
        }

        /**
         * The MIME type comes from the file name, and the request is built from the path, that
         * type, dateModified and orientation, which is the same set bindItem uses.
         */
        fun loadThumbnail(image: SearchResult): RequestBuilder<Drawable> {
            val key = FilePathUtils.getMimeType(image.name)
            return MediaImageLoader.buildImageRequest(
                context,
                image.path,
                key,
                image.dateModified,
                image.orientation
            )
        }

        fun bindItem(holder: PhotoViewHolder, position: Int) {
            val item = getItem(position)
            holder.itemLayout.tag = item


            // The name is parsed as HTML, so markup in it renders as styled text rather than
            // literal tags.
            var fromHtml = Html.fromHtml(item.name)
            holder.titleView.text = fromHtml

            val formattedTime =
                DateFormat.format("yyyy-MM-dd HH:mm:ss", Date(item.dateModified))
            holder.labelView.visibility = View.VISIBLE

            holder.labelView.text = labelByType[item.matchType]

            val key = FilePathUtils.getMimeType(item.name)
            // A Glide signature built from MIME type, modification time and orientation makes the
            // cached thumbnail reload when the file changes or is rotated.
            val imageKey = MediaStoreSignature(key, item.dateModified, item.orientation)

            MediaImageLoader.loadMedia(
                context,
                key,
                imageKey,
                item.path,
                holder.thumbnail,
                item.dateModified
            )


        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
            val layout = SearchItemListBinding.inflate(layoutInflater)
            val view = layout.root
            // Each holder gets the activity's row callback, which is what opens PhotoListActivity
            // on a tap.
            return PhotoViewHolder(view, callback)
        }
    }
}
