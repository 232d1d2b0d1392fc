// Stands for zoomimage's TileAnimationSpec: how loaded tiles fade in.
package com.github.panpf.zoomimage.subsampling

data class TileAnimationSpec(val duration: Int = 200, val interval: Int = 64) {
    companion object {
        val Default = TileAnimationSpec()
        val None = TileAnimationSpec(0, 0)
    }
}
