/*
 * Keeps grid items whose uri is non-null; the path field is never checked.
 */
package app.album.move

object HasPathFilter : (GridItem) -> Boolean {
    override fun invoke(item: GridItem) = hasPath(item)

    private fun hasPath(item: GridItem) = item.uri != null
}
