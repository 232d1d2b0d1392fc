/*
 * Supplies the view holders for the sectioned grid and leaves the section counts, header binding
 * and item binding to subclasses. The holders are bare anonymous ViewHolders, so binding code has
 * to find its views itself.
 */
package sectioned

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytano.gallery.preview.R

/** A SectionAdapter of photo tiles (photo_fragment_photo_item) under section headers, with no footers. */
abstract class PhotoTileSectionAdapter : SectionAdapter() {
    override fun hasFooterInSection(section: Int) = false
    override fun onCreateSectionHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.album_photo_section_header, parent, false)) {}
    /**
     * Since hasFooterInSection is false, setupIndices marks no footer positions and this is not
     * reached.
     */
    override fun onCreateSectionFooterViewHolder(parent: ViewGroup, viewType: Int) = onCreateSectionHeaderViewHolder(parent, viewType)
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.photo_fragment_photo_item, parent, false)) {}
    override fun onBindSectionFooterViewHolder(holder: RecyclerView.ViewHolder, section: Int, position: Int) {}
}
