/*
 * Drives WebDavLoginActivity against a local DavServer that accepts only the password "pw". The
 * login helper fills the form and presses save, then returns without waiting. waitFor idles the
 * main looper until a condition holds or fails the test after 10 s. A refused login leaves the
 * screen open and the store unchanged, while a successful login saves the account, sets a
 * RESULT_OK "changed" result and finishes. Each test empties the store and closes the server
 * afterwards.
 */
package com.cytano.gallery.activity.account

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.core.AppConstants
import app.netdisk.FlagMap
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import download.AccountKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import testsupport.DavServer

/** Logging in checks the account against the server: a good one is saved (the first as default), a bad password is refused;
 * an opened account can be deleted with its cloud flags. */
@RunWith(RobolectricTestRunner::class)
class WebDavLoginActivityTest {
    private val server = DavServer(password = "pw")
    private val store = NetDiskConfigStore.instance

    @After
    fun stop() {
        server.close()
        store.saveConfigs(UploadPlan(mutableListOf()))
    }

    /**
     * Fails with the given text when 10 s pass. Between checks it idles the main looper, so
     * results posted from background work get delivered.
     */
    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Builds a fresh screen on each call, so the good login in the first test runs on its own
     * activity rather than reusing the one that was refused.
     */
    private fun login(password: String): WebDavLoginActivity {
        val a = Robolectric.buildActivity(WebDavLoginActivity::class.java).setup().get()
        // The address is given with a trailing slash, yet the saved URL below equals server.url,
        // so the slash is not kept.
        a.findViewById<TextView>(R.id.webdav_addr_input_edit).text = server.url + "/"
        a.findViewById<TextView>(R.id.username).text = "user"
        a.findViewById<TextView>(R.id.password).text = password
        a.findViewById<android.view.View>(R.id.btn_save).performClick()
        return a
    }

    @Test
    fun goodAccountIsSavedAsDefaultAndBadPasswordIsRefused() {
        // Starts with an empty store, so the first account saved here becomes the default.
        store.saveConfigs(UploadPlan(mutableListOf()))
        val bad = login("wrong")
        val failed = ApplicationProvider.getApplicationContext<MyApplication>().getString(R.string.login_failed)
        waitFor("the refusal") { ShadowToast.shownToastCount() > 0 }
        // Only the start of the toast text is compared, so the failure text may have more appended
        // after R.string.login_failed.
        assertTrue(ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.startsWith(failed))
        assertFalse(bad.isFinishing)
        // A refused login saves nothing.
        assertTrue(store.configs.items.isEmpty())

        val good = login("pw")
        // Finishing is the sign of success here; the saved account and the result are checked
        // afterwards.
        waitFor("the login") { good.isFinishing }
        val saved = store.configs.items.single()
        assertEquals(listOf(server.url, "user", "pw", true), listOf(saved.serverUrl, saved.username, saved.password, saved.isDefault))
        assertEquals(Activity.RESULT_OK, shadowOf(good).resultCode)
        assertTrue(shadowOf(good).resultIntent.getBooleanExtra("changed", false))
    }

    @Test
    fun editingKeepsTheAccountAndHelpOpensTheGuide() {
        // An existing default account whose stored password is "old"; the server rejects that
        // password.
        store.saveConfigs(UploadPlan(mutableListOf(UploadItem("u1", "user", "old", server.url, isDefault = true))))
        val intent = Intent(ApplicationProvider.getApplicationContext(), WebDavLoginActivity::class.java).putExtra(AccountKeys.accountUuidKey, "u1")
        val a = Robolectric.buildActivity(WebDavLoginActivity::class.java, intent).setup().get()
        a.findViewById<androidx.appcompat.widget.Toolbar>(R.id.my_toolbar).menu.performIdentifierAction(R.id.webdav_help, 0)
        // Unwraps a chooser's EXTRA_INTENT when there is one, otherwise uses the started intent
        // itself.
        val help = shadowOf(a).nextStartedActivity.let { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        assertEquals(AppConstants.webdavGuideUrl, help.dataString)

        // Only the password is changed; the saved entry must keep uuid u1 and its default flag.
        a.findViewById<TextView>(R.id.password).text = "pw"
        a.findViewById<android.view.View>(R.id.btn_save).performClick()
        waitFor("the login") { a.isFinishing }
        val saved = store.configs.items.single()
        assertEquals(listOf("u1", "pw", true), listOf(saved.uuid, saved.password, saved.isDefault))
    }

    @Test
    fun deletingTheDefaultAccountDropsItAndItsCloudFlags() {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        store.saveConfigs(UploadPlan(mutableListOf(UploadItem("u1", "user", "pw", server.url, isDefault = true),
            UploadItem("u2", "other", "pw", server.url))))
        // Stores flag data for u1, and app.onCloudFlags gets a matching entry, so the test can see
        // both being cleared.
        store.saveData("u1", FlagMap(hashMapOf(7L to true)))
        app.onCloudFlags[7L] = true
        val intent = Intent(app, WebDavLoginActivity::class.java).putExtra(AccountKeys.accountUuidKey, "u1")
        val a = Robolectric.buildActivity(WebDavLoginActivity::class.java, intent).setup().get()
        assertEquals(server.url, a.findViewById<TextView>(R.id.webdav_addr_input_edit).text.toString())

        a.findViewById<android.view.View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // Runs the work posted by the confirmation before the store is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(a.isFinishing)
        assertEquals(listOf("u2"), store.configs.items.map { it.uuid })
        // Deleting the default account empties both u1's stored flags and the application's flag
        // map, while u2 is left.
        assertTrue(store.getData("u1").values.isEmpty())
        assertTrue(app.onCloudFlags.isEmpty())
    }
}
