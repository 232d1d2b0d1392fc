/*
 * Binds one album grid cell and reacts to its taps. bind copies an AlbumPhotoItem's selection,
 * video and cloud state into cached child views and starts the thumbnail load. Every listener
 * reads the item back from container.tag, so the tag must hold the bound AlbumPhotoItem before the
 * user can interact. Selection state lives in the isFlagged field of the items in
 * adapter.sections, which hasSelection scans, so flagging one item changes how every other cell
 * shows its checkbox on its next bind. Upload taps check MyApplication's onCloudFlags and photos,
 * then enqueue one upload per stored uuid.
 */
package app.gallery

import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.relaxpic.uploader.DownloadService
import com.cytano.gallery.MyApplication
import com.cytano.gallery.imageview.MySquareImageView
import com.cytano.gallery.preview.R
import app.album.api.ViewHost
import app.album.api.AlbumPhotoItem
import app.album.move.AlbumHelper
import app.album.move.MediaImageLoader
import app.album.move.enqueueUploads
import app.config.AppConfig
import app.image.ImageKey
import app.netdisk.NetDiskConfigStore
import app.util.ToastUtils2

/**
 * [RecyclerView.ViewHolder] 子类，负责：
 * - 绑定图片缩略图
 * - 处理点击 / 长按事件
 * - 更新视频时长 / 勾选状态
 *
 * @param itemView    附加到此 ViewHolder 的视图
 * @param activity    宿主 Activity
 * @param adapter     所属的 [PhotoSectionAdapter]
 */
class AlbumPhotoViewHolder(
    itemView: View,
    private val activity: ViewHost,
    private val adapter: PhotoSectionAdapter,
) : RecyclerView.ViewHolder(itemView) {

    // ── 缓存子视图引用 ──
    private val photoView: MySquareImageView = itemView.findViewById(R.id.p1image)
    private val videoIcon: ImageView = itemView.findViewById(R.id.video_sign)
    private val durationText: TextView = itemView.findViewById(R.id.video_times)
    private val selectBox: CheckBox = itemView.findViewById(R.id.iv_select)
    private val cloudIcon: ImageView = itemView.findViewById(R.id.upload_cloud)

    /** 对外暴露的容器视图 */
    val container: View = itemView.findViewById(R.id.container)

    init {
        // 单击：如果有选中项则切换勾选，否则交给宿主打开该项
        photoView.setOnClickListener { v ->
            if (hasSelection()) {
                val position = adapter.sections
                val targetData = container.tag as AlbumPhotoItem
                // Collects every item in all sections whose uri string equals the tapped item's,
                // so a copy of the same media held in the section lists is flagged along with the
                // tag object.
                val datas = mutableListOf<AlbumPhotoItem>()
                for (section in position) {
                    for (item in section.items) {
                        if (item.uri.toString() == targetData.uri.toString())
                            datas.add(item)
                    }
                }
                // 列表中与当前项 uri 相同的第一项
                val match = datas.firstOrNull()
                if (targetData.isFlagged) {
                    targetData.isFlagged = false
                    match?.isFlagged = false
                    selectBox.isSelected = false
                    // Once the last flag is cleared, selection mode ends. Otherwise the host gets
                    // frames - (rotation + 1) out of frames; for example, frames 10 and rotation 2
                    // report 7 of 10.
                    if (hasSelection() == false) adapter.exitSelectionMode() else adapter
                        .datas
                        .also {
                                activity.updateProgress(
                                    targetData.frames - (targetData.rotation + 1),
                                    targetData.frames
                                )
                            }
                } else {
                    targetData.isFlagged = true
                    match?.isFlagged = true
                    selectBox.isSelected = true
                    selectBox.setVisibility(View.VISIBLE)
                    if (adapter.fullyShowImage == true) {
                        // This runs only when the adapter shows images fully. When isSelectAll
                        // reports true, the reduced position is sent first and frames is sent
                        // last, so frames is the final value the host receives.
                        val b = adapter.isSelectAll(match!!.height)
                        if (b == true) activity.setSelectedPosition(
                            targetData.frames - (targetData.rotation + 1)
                        )
                        activity.setSelectedPosition(targetData.frames)
                    }
                }
                // The loading flag is recomputed after the toggle, so it is false only when no
                // item in any section remains flagged.
                if (hasSelection() == true) activity.setLoading(true)
                else {
                    activity.setLoading(false)
                }
                // Returning here keeps a tap made during selection mode from also opening the
                // item.
                return@setOnClickListener
            }
            if (container.tag is AlbumPhotoItem) {
                val photoMedia = container.tag as AlbumPhotoItem
                activity.showData(photoMedia)
            }
        }

        // 长按：进入多选模式并选中当前项
        photoView.setOnLongClickListener { view ->
            val photoMedia = container.tag as AlbumPhotoItem
            // The long press flags only the tag object and does not search the sections for items
            // with the same uri. Returning true consumes the event, so the click listener does not
            // also run.
            photoMedia.isFlagged = true
            selectBox.isSelected = true
            selectBox.setVisibility(View.VISIBLE)
            activity.showLoading()
            activity.setLoading(true)
            true
        }

        // 云盘上传：仅在该项未同步时入队上传
        cloudIcon.setOnClickListener { view ->
            val p = container.tag as AlbumPhotoItem
            val uuidMap = NetDiskConfigStore.instance.getUuidMap()
            // An id with no entry in onCloudFlags counts as not yet on the cloud.
            val flagVal = MyApplication.app.onCloudFlags.get(p.id) ?: false
            val flag = flagVal
            if (flag == true) return@setOnClickListener

            val uuids = uuidMap.getUuids()
            // The toast appears before the photo lookup, so it is shown even when no matching
            // photo is found.
            ToastUtils2.show(
                view.getContext().getResources().getString(R.string.added_upload_list)
            )
            val photosTargetList = MyApplication.app.photos
            // The upload source is the entry in MyApplication.app.photos with the same id, not the
            // tag object. If no entry matches, nothing is enqueued.
            val photoTarget = photosTargetList.firstOrNull { it.id == p.id }
            if (photoTarget != null) {
                    // Each stored uuid gets its own upload of the same photo. An empty uuid list
                    // enqueues nothing.
                    for (item in uuids) {
                        val downloadMgr = DownloadService.getDownloadManager(view.context)
                        enqueueUploads(downloadMgr, item, photoTarget)
                    }
                }
            }
    }

    /** 当前是否至少有一项处于多选状态 */
    fun hasSelection(): Boolean {
        // Stops at the first flagged item. The scan covers every item in every section and runs
        // several times per click and on every bind.
        adapter.sections.forEach { section ->
            section.items.forEach { data ->
                if (data.isFlagged) return true
            }
        }
        return false
    }

    // ── 绑定数据到视图 ───────────────────────────────────────────────

    fun bind(photo: AlbumPhotoItem) {
        val loader = MediaImageLoader.instance
        // 缩略图加载所用的签名键
        val key = ImageKey(
            mime = photo.mime,
            dateTaken = photo.dateToken,
            orientation = photo.orientation,
        )

        // The flagged branch shows the checkbox, but the visibility check below overrides it from
        // the state of the whole list.
        if (photo.isFlagged) {
            selectBox.isSelected = true
            selectBox.setVisibility(View.VISIBLE)
        } else {
            selectBox.isSelected = false
        }
        // While any item is flagged, every cell shows its checkbox, including unflagged ones.
        if (hasSelection() == true) selectBox.setVisibility(View.VISIBLE)
        else selectBox.setVisibility(View.GONE)
        // 类型 3 为视频：显示时长图标并格式化时长
        if (photo.mediaType == 3) {
            videoIcon.setVisibility(View.VISIBLE)
            durationText.setVisibility(View.VISIBLE)
            // bitrate is divided by 1000 before formatting, so 65000 becomes 65.
            durationText.setText(AlbumHelper.formatDuration(photo.bitrate / 1000))
        } else {
            videoIcon.setVisibility(View.GONE)
            durationText.setVisibility(View.GONE)
        }

        // The cloud icon shows only when cloud is enabled and a current uuid exists. Its drawable
        // reflects onCloudFlags keyed by id.
        if (AppConfig.config.settings.cloud.enabled == true &&
            NetDiskConfigStore.instance.getCurrentUuid() != null
        ) {
            // Both branches make the icon visible; only the drawable differs. A missing id shows
            // the cloud-off drawable.
            val property = MyApplication.app.onCloudFlags.get(photo.id) ?: false
            if (property == true) {
                cloudIcon.setVisibility(View.VISIBLE)
                Glide.with(cloudIcon)
                    .load(R.drawable.outline_cloud_done_24)
                    .into(cloudIcon)
            } else {
                cloudIcon.setVisibility(View.VISIBLE)
                Glide.with(cloudIcon)
                    .load(R.drawable.outline_cloud_off_24)
                    .into(cloudIcon)
            }
        } else cloudIcon.setVisibility(View.GONE)

        // The host must be an AppCompatActivity for this cast to succeed. dateTaken is passed
        // alongside the key, which was built from dateToken.
        loader.loadMedia(activity as AppCompatActivity, photo.mime, key, Uri.parse(photo.uri), photoView, photo.dateTaken)
    }

    // ── 访问器 ──────────────────────────────────────────────────────

    fun getPhotoView(): MySquareImageView = photoView

}
