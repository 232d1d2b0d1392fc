/*
 * GridItem predicate that passes an item only when its uri is non-null.
 */
package app.album.move

/** 过滤出有 uri 的项 */
internal object HasPathFilter2 : (GridItem) -> Boolean {
    override fun invoke(p1: GridItem): Boolean {
        return hasPath(p1)
    }

    fun hasPath(item: GridItem): Boolean {
        return item.uri != null
    }
}
