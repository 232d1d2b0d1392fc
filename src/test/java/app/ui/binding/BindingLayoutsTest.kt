package app.ui.binding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.appcompat.widget.Toolbar
import com.cytano.gallery.databinding.ActivityMainBinding
import com.cytano.gallery.preview.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each binding inflates its own layout and finds every view it binds, with the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    private val inflater = LayoutInflater.from(
        ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar))

    @Test
    fun everyBindingFindsItsViews() {
        ActivityViewPagerBinding.inflate(inflater)
        AppItemListLayoutBinding.inflate(inflater)
        BlockingBottomSheetBinding.inflate(inflater, null, false)
        BrowserMainBinding.inflate(inflater)
        CoverActivityBinding.inflate(inflater)
        EmptyLayoutBinding.inflate(inflater)
        ExcludeAlbumLayoutBinding.inflate(inflater)
        FileHelperSettingsLayoutBinding.inflate(inflater)
        SearchItemListBinding.inflate(inflater)
        ThridAccountConfigItemBinding.inflate(inflater)
        UseractivityLayoutBinding.inflate(inflater)
        WebdavLoginLayoutBinding.inflate(inflater)
        WebviewActivityLayoutBinding.inflate(inflater)
    }

    @Test
    fun mainLayoutServesBindingAndIdLookups() {
        val binding = ActivityMainBinding.inflate(inflater)
        assertTrue(binding.myToolbar is LayoutToolbarBindingImpl)
        assertSame(binding.mainViewPager, binding.root.findViewById(R.id.viewPager2))
        val nav = binding.root.findViewById<BottomNavigationView>(R.id.nav_view)
        assertSame(nav, binding.bottomNavigationView.newBottomNavigationView)
        assertTrue(binding.root.findViewById<android.view.View>(R.id.my_toolbar) is Toolbar)
        assertTrue(nav.menu.findItem(R.id.bottom_album) != null)
    }

    @Test
    fun comicToolbarResolvesThroughTheMapper() {
        val root = inflater.inflate(R.layout.comic_layout_toolbar, null)
        assertTrue(androidx.databinding.DataBindingUtil.bind<ToolbarBinding>(root) is ToolbarBinding)
    }
}
