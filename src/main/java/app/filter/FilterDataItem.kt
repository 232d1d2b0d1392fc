/*
 * Pairs a FilterDataLoader with an optional path handed to ChecksumItem.
 */
package app.filter

import app.checksum.ChecksumItem
import db.FilterItem

class FilterDataItem(private val filterDataLoader: FilterDataLoader, path: String? = null): ChecksumItem(path), FilterItem{

}
