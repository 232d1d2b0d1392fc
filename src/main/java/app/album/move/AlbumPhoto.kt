/*
 * A RecyclerView ListAdapter over ExternalAppLauncher.AppInfo items: submitted lists are diffed
 * with AppInfo.diffCallback, each row is inflated from AppItemListLayoutBinding through the
 * supplied inflater, and binding fills the icon and label and sets the row's click listener.
 */
package app.album.move

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.AppItemListLayoutBinding

/** The app list of ExternalAppLauncher's chooser dialogs: icon and label per app; a click hands the AppInfo to onClick. */
class AlbumPhoto(val ctx: Context, private val inflater: LayoutInflater, private val onClick: (ExternalAppLauncher.AppInfo) -> Unit) :
    ListAdapter<ExternalAppLauncher.AppInfo, AlbumPhoto.Holder>(ExternalAppLauncher.AppInfo.diffCallback) {
    class Holder(val binding: AppItemListLayoutBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(AppItemListLayoutBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info = getItem(position)
        holder.binding.appIcon.setImageDrawable(info.drawable)
        holder.binding.appName.text = info.appName
        /**
         * The listener captures the AppInfo bound at this moment, so a recycled row reports the
         * item it was last bound to.
         */
        holder.itemView.setOnClickListener { onClick(info) }
    }
}
