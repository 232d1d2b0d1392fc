/*
 * Shows the app's photo list as a grid of date sections, with multi-select, deferred reloads and
 * removal by id. onCreateView finds the views, then setupRecyclerView builds the
 * PhotoSectionAdapter from loadPhotoSections. loadPhotoSections filters the application's photos
 * by album and type, groups them by a formatted date, orders sections and items, and turns each
 * photo into a MediaFile. Selection lives only in each MediaFile's isFlagged, and the selection
 * title is posted as a CodePayloadEvent with code 1. reloadPhotos defers to pendingReload while
 * paused or in the background, and onResume applies it, carrying the selection over by id.
 */
package com.cytano.gallery.activity.photo

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.cytano.gallery.MainActivity
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.RecyclerViewForEmpty
import com.cytano.gallery.activity.refresh.MyPhotoFragmentClassicsHeader
import com.cytano.gallery.pagerview.ViewPagerActivity
import com.cytano.gallery.preview.R
import app.core.AppConstants
import app.core.WeekdayNames
import app.config.AlbumEntry
import app.config.AppConfig
import app.config.FastScrollerHelper
import config.SectionKey
import app.ui.binding.EmptyLayoutBinding
import app.event.CodePayloadEvent
import app.event.StatusEvent
import app.album.move.NamePadHelper
import app.album.move.AlbumHelper
import layout.SectionSpanSizeLookup
import log.Logger
import app.file.FilePathUtils
import app.album.api.MediaFile
import app.album.api.FragmentHost
import app.album.api.PaddingInsetsListener
import app.album.api.Photo
import app.album.api.Section
import com.hjq.permissions.XXPermissions
import album.PhotoSectionAdapter
import album.PhotoViewHolder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * PhotoSectionAdapter is built with this fragment as its host, so the FragmentHost overrides below
 * are the callbacks it can reach.
 */
class PhotoFream : Fragment(), FragmentHost {

    /**
     * Set true in onPause and false in onResume. While true, reloadPhotos only records a pending
     * reload.
     */
    private var paused = false
    /**
     * Set by reloadPhotos when a reload has to wait. onResume and reloadIfPending consume it, and
     * onPause clears it.
     */
    private var pendingReload = false
    lateinit var textView: TextView
    /**
     * Assigned in onCreateView. Code that runs before then, or when it is null, skips its work
     * through the null checks.
     */
    var recyclerView: RecyclerViewForEmpty? = null
        private set
    /**
     * Assigned in setupRecyclerView. Reading it earlier throws
     * UninitializedPropertyAccessException, which is why subtitle and refresh check isInitialized
     * first.
     */
    lateinit var adapter: PhotoSectionAdapter
    lateinit var notFoundTv: TextView
    lateinit var reqPermissionBtn: Button
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * The two showState values. Any other number takes the third branch, which shows the list and
     * leaves the empty text as it is.
     */
    private val STATE_NO_PERMISSION = 1
    private val STATE_NOT_FOUND = 2


    /**
     * With goingToSelect and at least one flagged photo, the title is the selected label plus
     * counts. For example, 3 flagged photos in sections of 4 and 6 photos give "(3/10)". In every
     * other case an empty title is posted, which clears it.
     */
    fun updateSelectionTitle(goingToSelect: Boolean) {
        var title = ""
        if (goingToSelect) {
            val numSelected = selectedItems.size
            if (numSelected > 0) {
                // The total is the sum of the sizes of all sections. reduce needs at least one
                // section, and there is one whenever a photo is flagged.
                val totalPhotos = adapter.sections.map { SectionSizeMapper.photoCount(it) }
                    .reduce { acc, photoCount -> acc + photoCount }
                val indicator = resources.getText(R.string.selected)
                title = "$indicator($numSelected/$totalPhotos)"
            }

            LiveEventBus.get(CodePayloadEvent::class.java)
                .post(CodePayloadEvent(1, title))
        } else {
            LiveEventBus.get(CodePayloadEvent::class.java)
                .post(CodePayloadEvent(1, ""))
        }
    }

    private object SectionPhotosFlattener {
        fun streamPhotos(section: Section): List<MediaFile> = section.items
    }

    private object SelectedPhotoFilter {
        fun isSelected(photo: MediaFile): Boolean = photo.isFlagged
    }

    /**
     * id serves as the photo identity for selection carry-over, removal and the viewer
     * intent.
     */
    private object PhotoIdMapper {
        fun photoId(photo: MediaFile): Long = photo.id
    }

    private object RemovedPhotoIdMapper {
        fun photoId(photo: MediaFile): Long = photo.id
    }

    private object SectionSizeMapper {
        fun photoCount(section: Section): Int = section.items.size
    }

    /**
     * Sorts section keys oldest first by their parsed time. SectionKeyDescComparator below is the
     * newest-first mirror.
     */
    private object SectionKeyComparator : Comparator<SectionKey> {
        override fun compare(o1: SectionKey, o2: SectionKey): Int = o1.time.compareTo(o2.time)
    }

    /**
     * Orders photos by dateToken, the same value used to build their Date. The Desc variant
     * reverses the order.
     */
    private object PhotoDateComparator : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int = o1.dateToken.compareTo(o2.dateToken)
    }

    /**
     * Orders by file size in bytes as held in MediaFile.size. It is used only when the sort field
     * is not the date.
     */
    private object PhotoSizeComparator : Comparator<MediaFile> {
        override fun compare(o1: MediaFile, o2: MediaFile): Int = o1.size.compareTo(o2.size)
    }

    private object SectionKeyDescComparator : Comparator<SectionKey> {
        override fun compare(o1: SectionKey, o2: SectionKey): Int = o2.time.compareTo(o1.time)
    }

    private object PhotoDateDescComparator : Comparator<Photo> {
        override fun compare(o1: Photo, o2: Photo): Int = o2.dateToken.compareTo(o1.dateToken)
    }

    private object PhotoSizeDescComparator : Comparator<MediaFile> {
        override fun compare(o1: MediaFile, o2: MediaFile): Int = o2.size.compareTo(o1.size)
    }

    private object AlbumIdMapper {
        fun albumId(album: AlbumEntry): Long = album.id
    }

    private object PhotoIdentityMapper {
        fun identity(photo: Photo): Photo = photo
    }

    /**
     * The group key is dateStr, so loadPhotoSections must set dateStr on every photo before it
     * calls groupBy.
     */
    private object PhotoDateKeyMapper {
        fun photoGroupKey(photo: Photo): String = photo.dateStr
    }

    /**
     * Loads the sections synchronously and attaches a new adapter. The column count comes from the
     * photo config, where 0 means unset and falls back to 3 columns.
     */
    protected fun setupRecyclerView() {
        val sections = loadPhotoSections()
        val adapter = PhotoSectionAdapter(this)
        adapter.sections.addAll(sections)
        val recyclerView = recyclerView
        recyclerView?.setAdapter(adapter)
        this.adapter = adapter

        // 设置RecyclerView的布局管理器和适配器
        recyclerView?.setHasFixedSize(true)

        // 未设置列数时默认 3 列
        val publicSaved =
            AppConfig.config.photoConfig.spanCount.takeIf { it != 0.toByte() } ?: 3
        val layoutManager = GridLayoutManager(requireContext(), publicSaved.toInt())
        layoutManager.setSpanSizeLookup(
            SectionSpanSizeLookup(
                adapter as PhotoSectionAdapter,
                layoutManager
            )
        )
        // The !! throws if rv_list was not found. onCreateView assigns recyclerView before it
        // calls this method.
        recyclerView!!.setLayoutManager(layoutManager)
        // When a PhotoViewHolder is recycled, Glide clears its image view. This cancels any load
        // still running and releases the bitmap, so a reused cell does not show a late image.
        recyclerView?.addRecyclerListener { holder ->
            if (holder is PhotoViewHolder) {
                Glide.with(this)
                    .clear(holder.p1image)
            }

        }
    }


    // 根据状态切换无权限提示与列表的显示
    fun showState(state: Int) {
        if (state == STATE_NO_PERMISSION) {
            // 显示无权限界面
            textView.visibility = View.VISIBLE
            reqPermissionBtn.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            // Blanks the empty-view text so the no-permission message does not sit over a
            // "nothing" message. STATE_NOT_FOUND puts that text back.
            notFoundTv.text = ""
        } else if (state == STATE_NOT_FOUND) {
            // 显示有权限界面
            textView.visibility = View.GONE
            reqPermissionBtn.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            notFoundTv.text = resources.getString(R.string.nothing)
        } else {
            textView.visibility = View.GONE
            reqPermissionBtn.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the sections from the in-memory photo list and does no disk query. Any exception
     * inside the try block is logged, and the method then returns an empty list, so the grid shows
     * its empty view.
     */
    fun loadPhotoSections(): List<Section> {
        val config = AppConfig
        val saved = config.config.photoConfig
        val sections = ArrayList<Section>()

        // toList takes a snapshot of the photo list, so changes made to the application list while
        // this loop runs do not reach the loop.
        val source = MyApplication.app.photos.toList()
        val works = ArrayList<Photo>(source.size)

        val iter = source.iterator()
        // Ids of the excludAlbums entries. Only when timelineHideAlbum is on are photos whose
        // albumId is in this list skipped.
        val allowedAlbumIds = config.config.albumConfig.excludAlbums.map { AlbumIdMapper.albumId(it) }
        val restrictToAlbums = config.config.themeConfig.timelineHideAlbum

        // A filter of 0 or 4 types keeps every photo. It adds the same Photo objects, so the
        // dateStr written later also lands on the application's entries. Otherwise a photo is kept
        // only if one of the chosen type checks matches. The first matching branch adds a single
        // copy, and photos matching no chosen type are dropped.
        if (saved.filterTypes.size == 0 || saved.filterTypes.size == 4) {
            while (iter.hasNext()) {
                val se = iter.next()
                if (restrictToAlbums && allowedAlbumIds.contains(se.albumId)) continue
                works.add(se)
            }
        } else {
            val filterTypes = saved.filterTypes
            while (iter.hasNext()) {
                val se = iter.next()
                if (restrictToAlbums && allowedAlbumIds.contains(se.albumId)) continue
                when {
                    filterTypes.contains(AppConstants.sortModeNone)
                            && FilePathUtils.isCustomType(se.mediaType) -> works.add(se.copy())

                    filterTypes.contains(AppConstants.levelThree) &&
                            FilePathUtils.isSupportedType(
                                se.name,
                                se.mediaType
                            ) -> works.add(se.copy())

                    filterTypes.contains(AppConstants.levelOne) &&
                            FilePathUtils.isGif(se.name) -> works.add(se.copy())

                    filterTypes.contains(AppConstants.levelTwo) &&
                            FilePathUtils.isDng(se.name) -> works.add(se.copy())
                }
            }
        }
        try {
            // 定义日期格式化字符串（按年分组和排序）
            val yyyyYear = resources.getString(R.string.yyyy_year)
            // One of these five formats is chosen by saved.group. It both builds the group keys
            // and parses them back into times for sorting.
            var dateFormatYearSorted: DateFormat = SimpleDateFormat(yyyyYear)

            // 定义日期格式化字符串（按月分组和排序）
            val yyyyMonth = resources.getString(R.string.yyyy_month)
            val dateFormatMonthSorted: DateFormat = SimpleDateFormat(yyyyMonth)

            // 定义日期格式化字符串（按天分组和排序）
            val yyyyYearDay = resources.getString(R.string.yyyy_year_day)
            val dateFormatDaySorted: DateFormat = SimpleDateFormat(yyyyYearDay)

            // 定义日期格式化字符串（按小时分组和排序）
            val yyyyYear_day_hour = resources.getString(R.string.yyyy_year_day_hour)
            val dateFormatHourSorted: DateFormat =
                SimpleDateFormat(yyyyYear_day_hour)

            // 定义日期格式化字符串（按分钟分组和排序）
            val yyyyYearDayHourMinture = resources.getString(R.string.yyyy_year_day_hour_minture)
            var dateFormatMinuteSorted: DateFormat =
                SimpleDateFormat(yyyyYearDayHourMinture)


            val content_today = resources.getString(R.string.today)
            val content_yestoday = resources.getString(R.string.yestoday)

            val value = saved.sortField

            // Today's and yesterday's labels are built in the same shape as the day-group keys,
            // day format plus weekday name, so the relabel step can compare them with plain string
            // equality.
            var calendar = Calendar.getInstance()
            val nowDate = Date()
            calendar.setTime(nowDate)


            val cYear = calendar.get(Calendar.YEAR)
            val cYearStr = dateFormatYearSorted.format(calendar.getTime())
            val cMonth = dateFormatMonthSorted.format(calendar.getTime())
            val cDay = dateFormatDaySorted.format(calendar.getTime())
            val today =
                cDay + WeekdayNames.INSTANCE.getWeekdayName(
                    requireActivity(),
                    calendar.get(Calendar.DAY_OF_WEEK) - 1
                )
            // 计算昨天
            calendar.add(Calendar.DAY_OF_YEAR, -1)
            val yestodayDay = dateFormatDaySorted.format(calendar.getTime())
            val yestoday = yestodayDay + WeekdayNames.INSTANCE.getWeekdayName(
                requireActivity(), calendar.get(Calendar.DAY_OF_WEEK) - 1
            )

            // typeOne and any unknown group value keep the year format. The other values switch to
            // the month, day, hour or minute format.
            when (saved.group) {
                AppConstants.typeOne -> {
                    dateFormatYearSorted = dateFormatYearSorted
                }

                AppConstants.typeTwo -> {
                    dateFormatYearSorted = dateFormatMonthSorted // 设置为按月格式排序
                }

                AppConstants.typeNone -> {
                    dateFormatYearSorted = dateFormatDaySorted // 按天格式排序
                }

                AppConstants.typeThree -> {
                    dateFormatYearSorted = dateFormatHourSorted // 按小时格式排序
                }

                AppConstants.typeFive -> {
                    dateFormatYearSorted = dateFormatMinuteSorted // 按分钟格式排序
                }

                else -> {
                    dateFormatYearSorted = dateFormatYearSorted // 默认按年格式排序
                }
            }
            // Calendar 实例用于日期计算
            val photoCalendar = Calendar.getInstance()


            // dateToken is passed to Date(long), so it is treated as epoch milliseconds.
            // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives the index 0 to 6 passed to
            // getWeekdayName.
            for (se in works) {
                // 按分组格式将日期格式化为字符串
                val token = se.dateToken
                val date = Date(token)
                photoCalendar.setTime(date)
                val dateText =
                    dateFormatYearSorted.format(date)
                se.dateStr = dateText
                if (saved.group == AppConstants.typeNone) {
                    // 获取星期几
                    se.dateStr += WeekdayNames.INSTANCE.getWeekdayName(
                        requireActivity(),
                        photoCalendar.get(Calendar.DAY_OF_WEEK) - 1
                    )
                }

            }

            // Kotlin's groupBy keeps keys in first-seen order and each list in its source order.
            // That order survives wherever the sorts below do not run.
            val data: Map<String, List<Photo>> = works
                .map { value -> PhotoIdentityMapper.identity(value) }
                .groupBy { photo -> PhotoDateKeyMapper.photoGroupKey(photo) }

            val list = ArrayList<SectionKey>()
            for ((key, _) in data) {
                // DateFormat.parse(String) reads from the start of the text and may ignore what
                // follows, so a weekday name added to a day key does not stop it parsing. A key
                // that cannot be parsed throws into the catch, which returns an empty list.
                val value: Long = dateFormatYearSorted.parse(key).getTime()
                list.add(SectionKey(key, value))
            }
            // stateNone sorts sections newest first and byteOne sorts them oldest first. Any other
            // value keeps the groupBy order.
            if (saved.descOrAsc == AppConstants.stateNone) {
                if (list.size > 1) list.sortWith(SectionKeyDescComparator)
            } else if (saved.descOrAsc == AppConstants.byteOne) {
                if (list.size > 1) list.sortWith(SectionKeyComparator)
            }

            val yearSuffix = resources.getString(R.string.year)
            val todayLabel = resources.getString(R.string.this_year)
            val monthLabel = resources.getString(R.string.this_month)

            for ((sectionIndex, section) in list.withIndex()) {
                val key = section.key
                val secs = data[key]?.toMutableList()
                val data3 = ArrayList<MediaFile>()
                // 按日期排序组内图片
                if (saved.sortField == AppConstants.flagNone) {
                    if (saved.descOrAsc == AppConstants.stateNone) {
                        if (secs != null) {
                            if (secs.size > 1) secs.sortWith(PhotoDateDescComparator)
                        }
                    } else if (saved.descOrAsc == AppConstants.byteOne) {
                        if (secs != null) {
                            if (secs.size > 1) secs.sortWith(PhotoDateComparator)
                        }
                    }
                }

                // Only the displayed title changes here. The section's photos were already chosen
                // by the real key.
                var date0 = key
                when (saved.group) {
                    AppConstants.typeOne -> {
                        // A year key equal to the current year shows the this_year label instead.
                        if (date0 == cYearStr) {
                            date0 = todayLabel
                        }
                    }

                    AppConstants.typeTwo -> {
                        if (date0 == cMonth) {
                            date0 = monthLabel
                        }
                    }

                    AppConstants.typeNone -> {
                        // The key is compared with today's and yesterday's labels, weekday
                        // included. A match becomes the today or yesterday text.
                        if (date0 == today) {
                            date0 = content_today
                        }
                        if (date0 == yestoday) {
                            date0 = content_yestoday
                        }
                    }

                    AppConstants.typeThree -> {
                        // Removes the current year number followed by the year text from the key.
                        // This year's hour and minute sections show without the year, while other
                        // years keep it.
                        date0 = date0.replace(cYear.toString() + yearSuffix, "")
                    }

                    AppConstants.typeFive -> {
                        date0 = date0.replace(cYear.toString() + yearSuffix, "")
                    }

                    else -> {
                    }
                }


                // sectionIndex follows the sorted order, so the first argument counts from 0 in
                // display order.
                val photoGroup = Section(sectionIndex, date0)
                sections.add(photoGroup)
                // Each Photo becomes a new MediaFile with isFlagged false, so every load starts
                // with nothing selected. The fields are filled as written: addTime takes albumId,
                // dateTaken takes duration and dateModified takes dateAdd.
                secs?.forEach { photo ->
                    data3.add(
                        MediaFile(
                            uri = photo.uri.toString(),
                            id = photo.id,
                            dateToken = photo.dateToken,
                            bitrate = photo.bitrate,
                            dateModified = photo.dateAdd,
                            mime = FilePathUtils.getMimeType(photo.name),
                            orientation = photo.orientation,
                            size = photo.size,
                            addTime = photo.albumId,
                            mediaType = photo.mediaType,
                            dateTaken = photo.duration,
                            originPath = "",
                            currentPath = photo.currentPath,
                            isFlagged = false
                        )
                    )
                }

                // This size sort runs only when the sort field is not the date, so size order
                // then decides within a section. Because sortWith is stable, photos of equal
                // size keep their earlier order.
                if (saved.sortField == AppConstants.flagNone) {
                } else if (saved.descOrAsc == AppConstants.stateNone) {
                    if (data3.size > 1) data3.sortWith(PhotoSizeDescComparator)
                } else if (saved.descOrAsc == AppConstants.byteOne) {
                    if (data3.size > 1) data3.sortWith(PhotoSizeComparator)
                }

                photoGroup.items.addAll(data3)
            }
            // Finds the longest displayed title, which is 0 when there are no sections, and passes
            // it to padNames with the sections.
            var maxLength = 0
            for (section in sections) {
                if (section.title.length > maxLength) {
                    maxLength = section.title.length
                }
            }
            NamePadHelper.INSTANCE.padNames(sections,maxLength)
            return sections
        } catch (e: Exception) {
            // The full stack trace goes to the "PhotoFrame" logger. Nothing is rethrown, so the
            // caller only ever sees the empty list below.
            val msg = Log.getStackTraceString(e)
            val logger = Logger.tag("PhotoFrame")
            logger.error("toSelect 错误:${msg}")
        }

        return ArrayList()
    }


    /**
     * Clearing pendingReload here drops any reload requested before this point. Only reloads
     * requested while paused are applied by onResume.
     */
    override fun onPause() {
        super.onPause()
        paused = true
        pendingReload = false
    }

    /**
     * Flips every photo's flag. If any photo was unselected before the flip, the title is shown.
     * For example, 2 selected and 3 unselected become 3 selected, and the title shows 3. If all
     * were selected, all are cleared and the title is cleared.
     */
    fun toggleAllSelection() {
        val recyclerView = recyclerView
        if (recyclerView != null) {
            var onlyUnselected = false
            val adapter = recyclerView.adapter as PhotoSectionAdapter

            val sections = adapter.sections
            for (section in sections) {
                for (d in section.items) {
                    if (!d.isFlagged) {
                        onlyUnselected = true
                    }
                    d.isFlagged = !d.isFlagged
                }
            }
            if (!onlyUnselected) {
                setRefreshing(false)
            } else {
                setRefreshing(true)
            }
            // hideLoading redraws the whole list so the flipped flags show.
            hideLoading()
        }
    }

    override fun onResume() {
        super.onResume()
        // From here on reloadPhotos loads immediately again, unless the app is in the background.
        paused = false
        // 访问 adapter，未初始化时抛出异常
        adapter
        if (pendingReload) {
            // With nothing selected, the pending reload goes through reloadIfPending and still
            // needs the app to be in the foreground.
            if (!adapter.hasSelectedItems()) {
                reloadIfPending()
            } else {
                // Selection survives the reload by matching id values, so every new item
                // sharing a selected photo's id becomes selected too.
                val selectedIds = adapter.selectedItems.map { PhotoIdMapper.photoId(it) }
                val newSections = loadPhotoSections()
                var anySelected = false
                newSections.forEach { section ->
                    section.items.forEach { item ->
                        if (selectedIds.contains(item.id)) {
                            anySelected = true
                            item.isFlagged = true
                        }
                    }
                }
                adapter.setSections(newSections)
                // The title reflects only matches that survived the reload. If every selected
                // photo is gone, the title is cleared.
                setRefreshing(anySelected)
            }
        }
        // Cleared in both branches so the same reload is not applied twice.
        pendingReload = false
    }

    /**
     * Does a full notifyDataSetChanged rather than item updates. It does nothing before the
     * recycler view exists.
     */
    override fun hideLoading() {
        recyclerView?.let {
            val adapter = it.adapter as PhotoSectionAdapter
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Only drives the selection title. The pull-to-refresh layout is never touched here.
     */
    override fun setRefreshing(refreshing: Boolean) {
        updateSelectionTitle(refreshing)
    }

    override fun getSupportFragmentManager(): Fragment {
        return this
    }

    /**
     * Clears every flag, clears the title and redraws. The move and copy dialogs call this when
     * they finish.
     */
    fun cancelSelection() {
        recyclerView?.let {
            val adapter = it.adapter as PhotoSectionAdapter
            val sections = adapter.sections
            for (section in sections) {
                for (d in section.items) {
                    if (d.isFlagged) {
                        d.isFlagged = false
                    }
                }
            }
            setRefreshing(false)
            hideLoading()
        }
    }

    /**
     * Delegates to the adapter's countText and is empty before the adapter exists.
     */
    val subtitle: String get() {
        return if (::adapter.isInitialized) {
            adapter.countText
        } else {
            ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The views must be found before setupRecyclerView and showState run, because both read
        // these fields.
        val view = inflater.inflate(R.layout.photo_fragment, container, false)
        textView = view.findViewById(R.id.no_permission_text)
        reqPermissionBtn = view.findViewById(R.id.requestPermissionBtn)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        val refreshHeader: MyPhotoFragmentClassicsHeader = view.findViewById(R.id.refresh_header)
        refreshHeader.setSpinnerStyle(2)
        // Pull-to-refresh is disabled. If a refresh is ever started, the listener only closes it
        // after 1000 ms and loads nothing.
        refreshLayout!!.setEnabled(false)
        refreshLayout!!.setOnRefreshListener { this.refreshLayout!!.finishRefresh(1000) }

        recyclerView = view.findViewById(R.id.rv_list)
        // The empty view hides its own button and shows not_found, which showState later sets or
        // blanks.
        val emptyViewLayout = EmptyLayoutBinding.inflate(layoutInflater)
        val emptyView = emptyViewLayout.root
        notFoundTv = emptyView.findViewById(R.id.not_found)
        notFoundTv.setText(R.string.nothing)
        val requestPermissionBtn = emptyView.findViewById<TextView>(R.id.not_found_button)
        requestPermissionBtn.visibility = View.GONE
        recyclerView!!.setEmptyView(emptyView)
        // The adapter must exist before the permission branch below, because reloadPhotos reads
        // it.
        setupRecyclerView()
        val recyclerViewOne = recyclerView
        if (recyclerViewOne != null) {
            // The fast scroller is created first and passed to the insets listener together with
            // the list.
            val statusBar = FastScrollerHelper.create(recyclerViewOne)
            recyclerViewOne.setOnApplyWindowInsetsListener(
                PaddingInsetsListener(recyclerViewOne, statusBar)
            )
        }

        // With media permissions granted, the list is shown and reloaded. Otherwise only the
        // no-permission view shows.
        if (XXPermissions.isGranted(requireContext(), *AppConfig.mediaPermissions)) {
            showState(STATE_NOT_FOUND)
            reloadPhotos()
        } else {
            showState(STATE_NO_PERMISSION)
        }

        reqPermissionBtn.setOnClickListener {
            // 发送数据事件
            val list = ArrayList<Any>()
            // Posts an empty list on "req_pem_event", and whoever observes that key handles the
            // permission request.
            LiveEventBus.get("req_pem_event", List::class.java).post(list)
        }

        // The observer is tied to this fragment's lifecycle. It does nothing without permission,
        // and both status values lead to reloadPhotos.
        LiveEventBus.get(
            AppConstants.photoFragmentImageKey,
            StatusEvent::class.java
        )
            .observe(this) { event ->
                if (XXPermissions.isGranted(requireContext(), *AppConfig.mediaPermissions)) {
                    showState(STATE_NOT_FOUND)
                    if (event.status.toInt() == 1) {
                        reloadPhotos()
                    } else {
                        reloadPhotos()
                    }
                }
            }



        // While any photo is selected this event reloads nothing, so the selection is kept.
        // Otherwise it reloads and shows the list.
        LiveEventBus.get("load_new_data_event", Boolean::class.java)
            .observe(this) { update ->
                if (adapter != null && selectedItems.size > 0) {
                    // 有选中的图片，不刷新
                    if (selectedItems.size <= 0) {
                        showState(STATE_NOT_FOUND)
                        reloadPhotos()
                    }
                } else {
                    reloadPhotos()
                    showState(STATE_NOT_FOUND)
                }
            }

        return view
    }

    override fun bindItems(item: MediaFile) {
        // The cast throws if the host activity is not MainActivity.
        val mainActivity = requireActivity() as MainActivity

        val intent = Intent(requireContext(), ViewPagerActivity::class.java)
        // The whole section list is stored on the application session before launch. The clicked
        // photo is identified by its id.
        MyApplication.app.session = adapter.sections
        intent.putExtra(
            "imageId",
            item.id
        ) // 将点击的图片 id 传递给 ViewPagerActivity
        // The viewer is launched through MainActivity's result launcher, so any result is
        // delivered to the activity, not to this fragment.
        intent.putExtra(AppConstants.entranceKey, AppConstants.codeOne)
        mainActivity.activityResultLauncher.launch(intent)
    }

    /**
     * Flags every photo, redraws, and then posts the title with the full count.
     */
    fun selectAll() {
        recyclerView?.let {
            val adapter = it.adapter as PhotoSectionAdapter
            val sections = adapter.sections
            for (section in sections) {
                for (d in section.items) {
                    d.isFlagged = true
                }
            }
            hideLoading()
            setRefreshing(true)
        }
    }

    /**
     * Recomputed on every read by walking all sections, and returned in section order. It is empty
     * when there is no recycler view or adapter.
     */
    val selectedItems: List<MediaFile> get() {
        val list = ArrayList<MediaFile>()
        recyclerView?.let { recyclerView ->
            if (recyclerView.adapter != null) {
                val adapter = recyclerView.adapter as PhotoSectionAdapter
                val sections = adapter.sections
                val allPhotos = sections
                    .flatMap { section -> SectionPhotosFlattener.streamPhotos(section) }
                    .filter { it -> SelectedPhotoFilter.isSelected(it) }
                return allPhotos
            }
        }
        return list
    }


    /**
     * The guard avoids reading the uninitialized adapter inside reloadPhotos.
     */
    fun refresh() { if (::adapter.isInitialized) reloadPhotos() }

    fun moveSelection() {
        // The dialog gets the selected items as they are at call time. Its callback clears the
        // selection after the action.
        AlbumHelper.showMovePhotosDialog(activity = requireActivity(), mediaInfoList = selectedItems, albumActionCallback = { cancelSelection() })
    }

    fun copySelection() {
        AlbumHelper.showCopyPhotosDialog(requireActivity(), selectedItems) { cancelSelection() }
    }

    /**
     * The flag is cleared first, because reloadPhotos sets it again if the app is still in the
     * background.
     */
    fun reloadIfPending() {
        if (pendingReload) {
            pendingReload = false
            reloadPhotos()
        }
    }

    fun reloadPhotos() {
        // While paused, or when the app is in the background, the reload is only recorded in pendingReload and
        // runs later in onResume.
        if (AppUtils.isAppForeground() && !paused) {
            // Replaces every section with a fresh load, so all flags are dropped. Only onResume's
            // selected path restores them.
            adapter.setSections(loadPhotoSections())
            // The header counts the list: posting the title makes MainActivity read it again.
            if (isResumed) setRefreshing(selectedItems.isNotEmpty())
        } else {
            pendingReload = true
        }
    }

    /**
     * Removes matching photos in place from the adapter's sections. Each changed section is
     * notified at its index in the list, before empty sections are removed.
     */
    fun removePhotos(selectPhoto: List<MediaFile>) {
        val selectedIds = selectPhoto.map { RemovedPhotoIdMapper.photoId(it) }
        var sectionIndex = 0
        for (section in adapter.sections) {
            val itemIndex = sectionIndex++
            val iterator = section.items.iterator()
            var changed = false
            while (iterator.hasNext()) {
                val photo = iterator.next()

                // Photos are matched by id, so removing one photo also removes any other
                // photo with the same id.
                if (selectedIds.contains(photo.id)) {
                    iterator.remove() // 使用 iterator 的 remove() 方法来删除当前元素，避免 ConcurrentModificationException
                    changed = true
                }
            }
            if (changed) {
                adapter.notifyItemChanged(itemIndex)
            }
        }
        // 移除没有图片的分组
        val iterator = adapter.sections.iterator()
        while (iterator.hasNext()) {
            val items = iterator.next()
            if (items.items.size == 0) {
                iterator.remove()
            }
        }
        adapter.notifyDataSetChanged()

    }
}
