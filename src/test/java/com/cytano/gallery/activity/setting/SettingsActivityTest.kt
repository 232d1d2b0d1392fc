/*
 * Opens SettingsActivity's preference page and clicks rows as a user would. It checks the values
 * that land in AppConfig, SettingsStore, AppCompatDelegate and MultiLanguages, and the intents the
 * clicks start, often reopening the screen to confirm saved values show again. Helpers find the
 * preference fragment in R.id.settings, click preferences by key, and choose list entries through
 * the AlertDialog a ListPreference opens. knownState runs before and after each test. It makes
 * every MMKV handle share one SharedPreferences, clears AppCompat's record of earlier activities
 * and writes fixed starting values.
 */
package com.cytano.gallery.activity.setting

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.core.graphics.ColorUtils
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import androidx.test.core.app.ApplicationProvider
import app.album.move.AppThemeUtil
import app.config.AppConfig
import app.config.SettingsStore
import com.cytano.gallery.MainActivity
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.account.AccountActivity
import com.cytano.gallery.preview.R
import com.hjq.language.MultiLanguages
import com.tencent.mmkv.MMKV
import java.io.File
import java.util.Locale
import k3.activity.deduplication.PhotoDeduplicationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection

/** Choices made on the settings screen land in the stores the rest of the program reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class SettingsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * A getter, so SettingsStore.store is read at each use rather than captured once.
     */
    private val store get() = SettingsStore.store

    /**
     * Five rounds of draining the main looper and sleeping 10 ms let posted and background work
     * finish.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }
    /**
     * The cast fails if any other fragment sits in R.id.settings.
     */
    private fun SettingsActivity.page() = supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    /**
     * The !! makes a missing key fail at once.
     */
    private fun <T : Preference> SettingsActivity.pref(key: String): T = page().findPreference<T>(key)!!
    private fun SettingsActivity.click(key: String) { pref<Preference>(key).performClick(); idle() }
    /**
     * Clicks the list row to open its choice dialog and looks up the value's index with
     * findIndexOfValue. It then clicks that item in the dialog's list, for example "1" in theme.
     * An unknown value gives index -1.
     */
    private fun SettingsActivity.choose(key: String, value: String) {
        click(key)
        val i = pref<ListPreference>(key).findIndexOfValue(value)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, i, i.toLong()); idle()
    }

    @Before
    fun knownState() {
        // AppConfig's and SettingsStore's static handles keep the store of an earlier test's application; here they and the
        // screen's fresh handles (MmkvPreferences) reach one store, as they do in one process on a device.
        val prefs = MMKV::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        // Reads the SharedPreferences behind AppConfig's private store through MMKV's private
        // prefs field, then points SettingsStore.store at that same object.
        val shared = prefs.get(AppConfig::class.java.getDeclaredField("store").apply { isAccessible = true }.get(AppConfig)) as SharedPreferences
        prefs.set(SettingsStore.store, shared)
        // MMKV is initialized with a wrapper that returns the shared SharedPreferences for the
        // name "mmkv_" plus AppConfig.configId, so handles the screen opens for that id reach the
        // same data.
        MMKV.initialize(object : ContextWrapper(app) {
            // Returning the wrapper itself keeps the override for callers that ask for the
            // application context.
            override fun getApplicationContext() = this
            override fun getSharedPreferences(name: String, mode: Int) = if (name == "mmkv_" + AppConfig.configId) shared else super.getSharedPreferences(name, mode)
        })
        forgetStaleActivities()
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // Environment.isExternalStorageManager reads the first one
        // Fixed starting values the tests flip from, for example play-background on and volume key
        // off.
        AppThemeUtil.setThemeMode(2); SettingsStore.wallpaperMode = 0
        AppConfig.setPlayBackground(true); AppConfig.setEnableVolume(false); SettingsStore.forceMaxBrightness = false
        store.putString("page_mode", "1"); store.putString("default_playback_speed", "1.0X"); store.putBoolean("safe_check", false)
        SettingsStore.systemMediaFavorite = false; AppConfig.setRememberPlayer(false)
        store.putBoolean(SettingsStore.KEY_ELTATRO, false); store.putBoolean("auto_update", true)
        SettingsStore.brightnessLimit = 100; store.putBoolean(SettingsStore.KEY_PHOTO_DEDUPLICATION, false)
    }

    /** Activities of earlier tests stay registered with AppCompatDelegate; a night-mode change must recreate only this test's. */
    private fun forgetStaleActivities() =
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()

    @After
    fun cleanUp() {
        // Writing the starting values again leaves the shared static stores at defaults for later
        // tests; night mode and language are reset as well.
        knownState()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        MultiLanguages.clearAppLanguage(app); Locale.setDefault(Locale.US)
    }

    @Test
    fun themeIsSavedAndWallpaperModeLocksIt() {
        val a = open()
        a.choose("theme", "1")
        // Theme "1" is saved as mode 1 and sets the default night mode to MODE_NIGHT_YES.
        assertEquals(1, AppConfig.config.themeConfig.mode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        val b = open() // the night mode recreates the screen
        b.choose("wallpaper_mode_value", "3")
        assertEquals(3, SettingsStore.wallpaperMode)
        // Wallpaper mode 3 turns isWallpaperMode on, after which clicking theme shows the locked
        // message instead of the list.
        assertTrue(AppConfig.isWallpaperMode())
        b.click("theme")
        val locked = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(b.getString(R.string.theme_locked_by_wallpaper_mode), locked.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // A fresh screen must show both saved values.
        val again = open()
        assertEquals("1", again.pref<ListPreference>("theme").value)
        assertEquals("3", again.pref<ListPreference>("wallpaper_mode_value").value)
    }

    @Test
    fun viewerPlayerAndPrivacyChoicesReachTheirReaders() {
        val a = open()
        a.choose("page_mode", "0")
        a.choose("default_playback_speed", "2.0X")
        // Each click toggles a two-state row from its starting value: play background goes off,
        // and volume key, max brightness, system favorite and safe check go on.
        listOf("enable_play_background", "enableVolumeKey", "force_screen_maxuim_brightness", "systemMediaFavorite", "safe_check").forEach { a.click(it) }
        assertEquals("0", AppConfig.pageMode)
        assertEquals("2.0X", AppConfig.defaultPlaybackSpeed)
        assertFalse(AppConfig.isPlayBackground())
        assertTrue(AppConfig.isEnableVolume())
        assertTrue(AppConfig.isForceMaxBrightness)
        assertTrue(SettingsStore.systemMediaFavorite)
        assertTrue(AppConfig.isSafeCheck)

        // A fresh screen reads the toggled values back.
        val again = open()
        assertEquals("0", again.pref<ListPreference>("page_mode").value)
        assertEquals("2.0X", again.pref<ListPreference>("default_playback_speed").value)
        assertFalse(again.pref<TwoStatePreference>("enable_play_background").isChecked)
        assertTrue(again.pref<TwoStatePreference>("safe_check").isChecked)
    }

    @Test
    fun languageIsAppliedAndTheAppRestartsIntoIt() {
        val a = open()
        a.choose("language", "zh-CN")
        // Changing the language starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
        // screen.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(a.isFinishing)
        // MultiLanguages.attach on the application must yield a zh-CN configuration.
        assertEquals(Locale.forLanguageTag("zh-CN"), MultiLanguages.attach(app).resources.configuration.locales[0])
        assertEquals("zh-CN", open().pref<ListPreference>("language").value)
    }

    @Test
    fun subPagesSaveWhatTheirReadersRead() {
        val a = open()
        // The socks-settings row starts hidden and must show after enable_eltatro_socks is clicked
        // on its sub-page.
        assertFalse(a.pref<Preference>("eltatro_socks_settings").isVisible)
        // Keys on a sub-page are found only after its row is clicked, because page() looks up the
        // fragment shown at that moment.
        a.click("default_app_setting"); a.click("remember:player:intent")
        assertTrue(AppConfig.isRememberPlayerIntent)
        // Going back returns to the main page, where the next sub-page row can be found.
        a.onBackPressed(); idle()
        a.click("more_settings"); a.click("auto_update")
        assertFalse(AppConfig.isAutoUpdate())
        a.onBackPressed(); idle()
        a.click("feature_preview_settings"); a.click("enable_eltatro_socks")
        a.onBackPressed(); idle()
        assertTrue(a.pref<Preference>("eltatro_socks_settings").isVisible)
    }

    @Test
    fun fileActionsRun() {
        // A 64-byte file under cacheDir/thumbs that clear_cache must remove.
        val junk = File(app.cacheDir, "thumbs/x.bin").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
        val a = open()
        a.click("clear_cache")
        assertFalse(junk.exists())
        a.click("background_keep_alive")
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(a).nextStartedActivity.action)
        // file_helper_settings opens a sub-page whose file_helper_setting row starts
        // FileHelperSettingsActivity.
        a.click("file_helper_settings"); a.click("file_helper_setting")
        assertEquals(FileHelperSettingsActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun deduplicationRowOpensTheDuplicateScreen() {
        // Both flags are set before the screen opens so the deduplication row can be clicked.
        store.putBoolean(SettingsStore.KEY_ELTATRO, true); store.putBoolean(SettingsStore.KEY_PHOTO_DEDUPLICATION, true)
        val a = open()
        a.click("photo_deduplication")
        assertEquals(PhotoDeduplicationActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun createNullImageWritesABlankImageIntoThePickedFolder() {
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val dir = File(Environment.getExternalStorageDirectory(), "Download/Empty").apply { mkdirs() }
        val a = open()
        a.click("create_null_image")
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // The tree URI names primary:Download/Empty, the folder just created. It is returned with
        // read, write and persistable grant flags, as a folder picker would.
        val tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download/Empty")
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(tree)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)); idle()
        // Exactly one file must appear; it decodes as an image 1 pixel wide and is passed to the
        // media scanner.
        val image = dir.listFiles()!!.single()
        assertEquals(1, BitmapFactory.decodeFile(image.path).width)
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.path))
    }

    @Test
    fun accountItemOpensTheNetDiskAccounts() {
        shadowOf(app).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val a = open()
        val menu = a.toolbar!!.menu
        assertTrue(menu.findItem(R.id.account).isVisible)
        menu.performIdentifierAction(R.id.account, 0); idle()
        assertEquals(AccountActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun brightnessRowPicksTheLevelAndItsSwitchTurnsItOn() {
        val a = open()
        val key = AppConfig.forceMaxBrightnessKey
        val list = a.page().listView
        // The brightness row is scrolled into view by its adapter position so it has a view, then
        // found by its title text.
        list.scrollToPosition((list.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)); idle()
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(android.R.id.title)?.text == a.getString(R.string.force_maximum_screen_brightness) }
        // Clicking the row body opens a level dialog, and item 2 gives 70, as asserted.
        row.performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2L); idle()
        assertEquals(70, SettingsStore.brightnessLimit)
        assertFalse(AppConfig.isForceMaxBrightness) // the row chose the level and left the switch alone
        // The summary is formatted with the chosen level.
        assertEquals(a.getString(R.string.force_maximum_screen_brightness_desc, 70), a.pref<Preference>(key).summary)
        // The switch inside the row is clicked on its own and turns max brightness on.
        row.findViewById<View>(R.id.switchWidget).performClick(); idle()
        assertTrue(AppConfig.isForceMaxBrightness)
    }

    @Test
    fun toolbarTitleStaysReadableAtNight() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        val bar = open().toolbar!!
        // The toolbar's title must be its only TextView child.
        val title = (0 until bar.childCount).map { bar.getChildAt(it) }.filterIsInstance<TextView>().single()
        // ColorUtils.calculateContrast needs an opaque background, so the alpha is forced to full.
        // 4.5 is the WCAG minimum contrast ratio for normal text.
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, (bar.background as ColorDrawable).color or 0xff000000.toInt()) >= 4.5)
    }
}
