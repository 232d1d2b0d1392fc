/*
 * Robolectric drives the launch in one test method. It writes fixture images, sets up the media
 * provider and permissions, starts the launcher activity and takes a screenshot of each navigation
 * tab. Every UI step is followed by settle, which drains the main looper again and again so that
 * posted and background work lands before the next step reads the view tree. find and printTexts
 * walk the view hierarchy depth first, and shot draws the decor view at its laid-out size.
 */
import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.navigation.NavigationBarView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.MediaStoreProvider

/**
 * Starts the app as a launcher would, with photos on the device: writes images into DCIM/Camera and
 * Pictures/Screenshots, installs the MediaStore stand-in, grants media access, launches the LAUNCHER
 * activity, accepts the consent dialog, then writes target/screenshots/launcher.png and one PNG per
 * bottom-navigation tab and prints the visible texts. Not a *Test: run it with `mvn test -Dtest=LaunchApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {
    /**
     * The screenshots system property overrides the output folder; a relative path resolves
     * against the working directory.
     */
    private val out = File(System.getProperty("screenshots") ?: "target/screenshots")

    @Test
    fun launch() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val root = Environment.getExternalStorageDirectory()
        // Writes three JPEGs, IMG_0000 to IMG_0002, named by their index.
        listOf(Color.RED, Color.GREEN, Color.BLUE).forEachIndexed { i, c -> image(File(root, "DCIM/Camera/IMG_000$i.jpg"), c) }
        listOf(Color.YELLOW, Color.MAGENTA).forEachIndexed { i, c -> image(File(root, "Pictures/Screenshots/Screenshot_$i.png"), c) }
        MediaStoreProvider.install(File(root, "DCIM"), File(root, "Pictures"))
        // Grants both the READ_MEDIA permissions and the older storage permissions, so the media
        // checks of either API level pass.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // The manage-storage access is also checked as an app-op, not only as a granted
        // permission, so the op is set to allowed too.
        shadowOf(context.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.packageName, AppOpsManager.MODE_ALLOWED)
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("no LAUNCHER activity in the manifest")
        ActivityScenario.launch<Activity>(intent).use { scenario ->
            settle()
            // Runs before the first screenshot, so the dialog does not cover it.
            acceptConsent(context)
            scenario.onActivity { activity ->
                shot(activity, "launcher")
                // Null when the layout has no navigation bar; the loop then runs zero times and
                // only the launcher shot is taken.
                val nav = find(activity.window.decorView) { it is NavigationBarView } as NavigationBarView?
                val menu = nav?.menu
                for (i in 0 until (menu?.size() ?: 0)) {
                    nav!!.selectedItemId = menu!!.getItem(i).itemId
                    settle()
                    // Runs of non-word characters in the title become one underscore, so "My
                    // Photos" gives tab-1-My_Photos.
                    shot(activity, "tab-$i-" + menu.getItem(i).title.toString().replace(Regex("\\W+"), "_"))
                }
            }
        }
    }

    private fun image(file: File, color: Int) {
        file.parentFile!!.mkdirs()
        // A 64x48 bitmap in one solid colour. The file extension picks PNG or JPEG, and the
        // quality of 90 matters only for JPEG.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        val format = if (file.name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
        file.outputStream().use { bitmap.compress(format, 90, it) }
    }

    /** Clicks the consent dialog's agree button (id `agree`, or the text of string `agree`) if a dialog shows it. */
    private fun acceptConsent(context: Context) {
        val res = context.resources
        // getIdentifier returns 0 when there is no such string, and then buttons can match only by
        // view id.
        val agreeText = res.getIdentifier("agree", "string", context.packageName).takeIf { it != 0 }?.let(res::getString)
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            // The && binds tighter than ||, so a shown view matches by the entry name agree or by
            // the agree text. Ids with no resource name count as no match, and a dialog with no
            // window or no match is skipped.
            val button = find(dialog.window?.decorView ?: continue) { v ->
                v.isShown && (v.id != View.NO_ID && runCatching { res.getResourceEntryName(v.id) }.getOrNull() == "agree" ||
                    v is TextView && agreeText != null && v.text.toString() == agreeText)
            } ?: continue
            println("CONSENT accepted: ${(button as? TextView)?.text}")
            button.performClick()
            settle()
        }
    }

    /**
     * About half a second in all: 20 rounds of idle plus a 25 ms sleep, then a last idle for work
     * posted during the final sleep.
     */
    private fun settle() {
        // run posted work a few times, giving background coroutines time to post back
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shot(activity: Activity, name: String) {
        val root = activity.window.decorView
        // Uses the laid-out size; a width or height of 0 makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(out, "$name.png")
        // The absolute form makes sure a bare file name still has a parent folder.
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREENSHOT ${file.absolutePath} (${bitmap.width}x${bitmap.height}) of ${activity.javaClass.name}")
        printTexts(root, 0)
    }

    /**
     * Searches depth first, parent before children, and returns the first match, which can be the
     * starting view itself.
     */
    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun printTexts(view: View, depth: Int) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) {
            // Views whose ids have no resource entry name print without the # suffix.
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            println("TEXT ${"  ".repeat(depth)}${view.javaClass.simpleName}${id?.let { "#$it" } ?: ""}: ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i), depth + 1)
    }
}
