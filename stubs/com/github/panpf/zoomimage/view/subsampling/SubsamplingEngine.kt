// Stands for zoomimage's SubsamplingEngine: the tile-loading settings of a ZoomImageView. This
// replacement draws the whole image as loaded (by Glide) and loads no tiles, so it only keeps them.
package com.github.panpf.zoomimage.view.subsampling

import com.github.panpf.zoomimage.subsampling.TileAnimationSpec

class SubsamplingEngine {
    var disabledBackgroundTiles = false
    var disabledTileImageCache = false
    var tileAnimationSpec: TileAnimationSpec = TileAnimationSpec.Default
    var pausedContinuousTransformTypes = 0
    var disabledAutoStopWithLifecycle = false
}
