package base

import app.album.api.Refreshable

/** A screen whose bars a page tap shows or hides; the pages' WebViews reach it as Refreshable. */
interface ChromeToggle : Refreshable {
    fun toggleChrome()
    override fun refresh() = toggleChrome()
}
