/*
 * Checks the desktop shortcuts pinned from the settings page and the trampoline activities they
 * open. Each test clicks preferences on a built SettingsActivity and reads the pinned intent back
 * from ShortcutManager. It then launches ActivityIntentHandlerActivity or EmptyActivity with that
 * intent and inspects the activity it started next. A shadow of ActivityManager records every task
 * id passed to moveTaskToFront in a static list, which knownState clears before each test. So a
 * null next start plus a recorded task id means a tap brought a running screen forward rather than
 * starting another.
 */
package com.cytano.gallery.activity

import android.app.ActivityManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.ShortcutManager
import android.os.Looper
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import app.core.AppConstants
import app.store.MmkvPreferences
import com.blankj.utilcode.util.ActivityUtils
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.camera.PrivacyCameraActivity
import com.cytano.gallery.activity.setting.FileHelperActivity
import com.cytano.gallery.activity.setting.SettingsActivity
import com.cytano.gallery.preview.R
import com.tencent.mmkv.MMKV
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityManager
import shadows.ShadowWebViewFeature

/** Desktop shortcuts and the trampolines behind them: what each pins, and whether a tap starts its screen or brings the running one forward. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class, shadows = [ActivityIntentHandlerActivityTest.ShadowTasks::class, ShadowWebViewFeature::class], instrumentedPackages = ["androidx.webkit."])
class ActivityIntentHandlerActivityTest {
    /** Records the tasks brought to front (the framework's call does nothing under Robolectric). */
    @Implements(ActivityManager::class)
    class ShadowTasks : ShadowActivityManager() {
        /**
         * Only records the id and does not call the superclass, so each call in a test appears
         * once, in order, for the assertions on moved.
         */
        @Implementation protected fun moveTaskToFront(taskId: Int, flags: Int) { moved += taskId }
    }
    /**
     * Robolectric creates the shadow instance itself, so the test can only reach the records
     * through this static list. The list outlives a single test, which is why knownState clears
     * it.
     */
    companion object { val moved = mutableListOf<Int>() }

    /**
     * Resolved when the test instance is built, which happens after Robolectric has created
     * MyApplication from the config.
     */
    private val app = ApplicationProvider.getApplicationContext<MyApplication>()
    /**
     * Idles the main looper five times with 10 ms sleeps, so work that background threads post
     * back to the main thread gets run. A single idle could return before those posts arrive.
     */
    private fun idle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    /**
     * Runs SettingsActivity through create, start and resume, then lets posted work settle before
     * any preference is looked up by key.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }
    /**
     * Looks the key up in the fragment hosted in R.id.settings, so it only finds keys on the page
     * currently shown. The !! fails the test at once otherwise, for example if the camera keys are
     * clicked before their sub-page is opened.
     */
    private fun SettingsActivity.click(key: String) {
        (supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat).findPreference<Preference>(key)!!.performClick(); idle()
    }
    /**
     * single throws unless exactly one pinned shortcut has this id, so a missing or duplicate pin
     * both fail the test.
     */
    private fun pinned(id: String) = app.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single { it.id == id }.intent!!
    /**
     * Returns the intent the trampoline started, or null when it started nothing, which is the
     * case for a screen that is brought forward instead.
     */
    private fun tap(intent: Intent) = shadowOf(Robolectric.buildActivity(ActivityIntentHandlerActivity::class.java, intent).setup().get().also { idle() }).nextStartedActivity

    @Before
    fun knownState() {
        // moved is static, so records from an earlier test would otherwise reach this test's
        // assertions.
        moved.clear()
        // AppConfig's static handle keeps the store of an earlier test's application; the settings page's fresh handles reach the same one
        val shared = MMKV::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .get(AppConfig::class.java.getDeclaredField("store").apply { isAccessible = true }.get(AppConfig)) as SharedPreferences
        // The wrapper reports itself as the application context. It answers the config's MMKV
        // store name with the SharedPreferences pulled out of AppConfig by reflection. New MMKV
        // handles opened by the settings page therefore write into the same map that AppConfig
        // reads.
        MMKV.initialize(object : ContextWrapper(app) {
            override fun getApplicationContext() = this
            override fun getSharedPreferences(name: String, mode: Int) = if (name == "mmkv_" + AppConfig.configId) shared else super.getSharedPreferences(name, mode)
        })
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // the settings page asks Environment.isExternalStorageManager
        // Sets the three camera toggles to false, so each click in the camera test turns its
        // switch on whatever earlier tests left behind.
        listOf(AppConfig.privacyCameraKey, AppConfig.hideFromRecentTaskKey, AppConfig.turnOffPrivacyCameraQuickKey).forEach { MmkvPreferences().putBoolean(it, false) }
    }

    @Test
    fun fileManagerShortcutOpensFilesAtStorageRoot() {
        val files = ComponentName("com.google.android.documentsui", "com.android.documentsui.files.FilesActivity")
        // Installs a package, an activity in it and a content-scheme VIEW filter, giving the file
        // manager shortcut an activity to resolve to.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = files.packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(files)
        shadowOf(app.packageManager).addIntentFilterForActivity(files, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("content") })
        settings().click("send_file_manager_to_desktop")
        val shortcut = pinned("RelaxPicFileManager")
        // The pinned intent targets EmptyActivity rather than the file manager; EmptyActivity is
        // the one that starts the files screen.
        assertEquals(EmptyActivity::class.java.name, shortcut.component!!.className)
        val empty = Robolectric.buildActivity(EmptyActivity::class.java, shortcut).setup().get()
        val opened = shadowOf(empty).nextStartedActivity
        assertEquals(files, opened.component)
        // The path "/" appears percent-encoded as %2F after the primary volume.
        assertEquals("content://com.android.externalstorage.documents/document/primary:%2F", opened.dataString)
        // Advances the main clock by 250 ms before checking isFinishing, so a finish that
        // EmptyActivity posts with a delay of up to that long still passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        assertTrue(empty.isFinishing)
    }

    @Test
    fun cameraSettingsAreSavedAndItsShortcutStartsTheCameraThenBringsItForward() {
        val page = settings()
        // Opens the camera sub-page first; the three toggle keys are only findable on the same
        // activity after this click.
        page.click("privacy_camera_settings")
        listOf(AppConfig.privacyCameraKey, AppConfig.hideFromRecentTaskKey, AppConfig.turnOffPrivacyCameraQuickKey).forEach { page.click(it) }
        assertTrue(AppConfig.isPrivacyCameraEnabled) // MainActivity's camera item
        assertTrue(AppConfig.isHideFromRecentTask())
        assertTrue(AppConfig.isTurnOffPrivacyCameraQuick)
        page.click(AppConfig.desktopSendKey)
        val shortcut = pinned("RelaxPicPrivacyCamera")
        val start = tap(shortcut)
        assertEquals(PrivacyCameraActivity::class.java.name, start.component!!.className)
        // The start intent must carry FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, matching the
        // hide-from-recent-tasks toggle switched on above.
        assertTrue(start.flags and Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS != 0)
        // Grants every permission PrivacyCameraActivity lists before the screen is built and set
        // up.
        shadowOf(app).grantPermissions(*PrivacyCameraActivity.requiredPermissions)
        val camera = Robolectric.buildActivity(PrivacyCameraActivity::class.java, start).setup()
        try {
            // While the camera is running, a second tap starts nothing and moves exactly the
            // camera's task forward.
            assertNull(tap(shortcut))
            assertEquals(listOf(camera.get().taskId), moved)
        } finally {
            // In finally, so a failed assertion still tears the camera down before later tests
            // run.
            camera.pause().stop().destroy()
        }
    }

    @Test
    fun fileHelperActionStartsTheHelperOrBringsTheRunningOneForward() {
        // Kept so that finally can restore the configured port for later tests.
        val oldPort = AppConfig.fileHelperPort
        // ServerSocket(0) gets a free port from the system and use closes it again, so nothing
        // listens on the stored port.
        AppConfig.setFileHelperPort(ServerSocket(0).use { it.localPort }.toLong()) // nothing answers its pings
        // Built by hand with the file helper action extra, the same way a shortcut for this action
        // would reach the trampoline.
        val shortcut = Intent(app, ActivityIntentHandlerActivity::class.java).putExtra(AppConstants.actionKey, AppConstants.fileHelperKey)
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        // The first tap, with no helper running, must start FileHelperActivity.
        val start = tap(shortcut)
        assertEquals(FileHelperActivity::class.java.name, start.component!!.className)
        val helper = Robolectric.buildActivity(FileHelperActivity::class.java, start).setup()
        try {
            // With the helper running, a second tap starts nothing and moves only the helper's
            // task forward.
            assertNull(tap(shortcut))
            assertEquals(listOf(helper.get().taskId), moved)
        } finally {
            helper.pause().stop().destroy()
            AppConfig.setFileHelperPort(oldPort)
        }
    }

    @Test
    fun feedbackBackWithoutHistoryReturnsToTheAppsTask() {
        // Started directly, so its WebView has no history for back to walk through.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, Intent(app, FeedbackActivity::class.java)).setup()
        try {
            feedback.get().onBackPressed()
            // Back with no history starts no activity at all, and instead moves the task of the
            // current top activity forward.
            assertNull(shadowOf(app).nextStartedActivity) // not the home screen
            assertEquals(listOf(ActivityUtils.getTopActivity().taskId), moved)
        } finally {
            feedback.pause().stop().destroy()
        }
    }
}
