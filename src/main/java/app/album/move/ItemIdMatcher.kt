/*
 * Writes into the shared Ref the path of any album whose albumId equals the item's; a later match
 * overwrites an earlier one.
 */
package app.album.move

import com.cytano.gallery.MyApplication.AlbumInfo
import kotlin.jvm.internal.Ref

internal class ItemIdMatcher(
    private val item: GridItem,
    private val path: Ref.ObjectRef<String?>
) : Function1<AlbumInfo, Unit> {
    override fun invoke(alum: AlbumInfo) {
        if (alum.albumId == item.albumId) {
            path.element = alum.path
        }
    }
}
