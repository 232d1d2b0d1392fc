package k3.pagerview

import android.app.Application
import android.view.MotionEvent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cover stays over the player until the first frame; controls stay hidden while preparing unless the user touched the player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SampleCoverVideoTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun coverStaysUntilFirstFrame() {
        val player = SampleCoverVideo(app)
        val cover = player.findViewById<View>(R.id.thumb)
        val bottom = player.findViewById<View>(R.id.layout_bottom)
        assertEquals(View.VISIBLE, cover.visibility)

        player.changeUiToPreparingShow()
        player.changeUiToPlayingShow()
        assertEquals(View.VISIBLE, cover.visibility)
        assertEquals(View.INVISIBLE, bottom.visibility)
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.start).visibility)

        player.onSurfaceUpdated(null)
        assertEquals(View.INVISIBLE, cover.visibility)

        // Once the user has tapped the player, playing shows the controls again.
        player.onClickUiToggle(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        player.changeUiToPlayingShow()
        assertEquals(View.VISIBLE, bottom.visibility)
        player.changeUiToNormal()
        player.changeUiToPlayingShow()
        assertEquals(View.INVISIBLE, bottom.visibility)
    }
}
