/*
 * Predicate that keeps only grid items whose `title` is not null.
 */
package app.album.move

object HasTitleFilter : Function1<GridItem, Boolean> {
    override fun invoke(item: GridItem): Boolean {
        return item.title != null
    }
}
