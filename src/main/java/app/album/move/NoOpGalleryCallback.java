package app.album.move;

import app.netdisk.NetdiskListener;

/** Listener that relies entirely on the interface's default behaviour. */
public final class NoOpGalleryCallback implements NetdiskListener {
}
