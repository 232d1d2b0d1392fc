/*
 * Groups mutable position, range, count and size values, each defaulting to zero.
 */
package state2

class ScanState (
    var mode: Byte = 0,
    var offset: Long = 0L,
    var start: Long = 0L,
    var end: Long = 0L,
    var total: Long = 0L,
    var position: Long = 0L,
    var count: Int = 0,
    var height: Int = 0,
    var depth: Int = 0,
)
