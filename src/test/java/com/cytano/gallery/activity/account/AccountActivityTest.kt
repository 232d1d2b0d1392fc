/*
 * Checks AccountActivity against a local DavServer that accepts only the password "pw". Two stored
 * accounts are listed with their connection state: "alice" has the right password and "bob" the
 * wrong one. The switch then moves the default flag. Clicking a row opens WebDavLoginActivity with
 * that account's uuid, and a "changed" result makes the list reload. After each test the server is
 * closed and the store is emptied.
 */
package com.cytano.gallery.activity.account

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.netdisk.NetDiskConfigStore
import cloud.UploadItem
import cloud.UploadPlan
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.getRecyclerView
import com.cytano.gallery.preview.R
import download.AccountKeys
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import testsupport.DavServer

/** The account list shows each account with its live check, moves the default with the switch, opens an account or the
 * add dialog in the login screen, and reloads when that screen reports a change. */
@RunWith(RobolectricTestRunner::class)
class AccountActivityTest {
    private val server = DavServer(password = "pw")
    private val store = NetDiskConfigStore.instance

    @After
    fun stop() {
        server.close()
        // Empties the shared store, so other tests do not start with these accounts.
        store.saveConfigs(UploadPlan(mutableListOf()))
    }

    @Test
    fun listsChecksSwitchesDefaultAndOpensAccounts() {
        // Both accounts point at the same server; only alice's password matches it.
        store.saveConfigs(UploadPlan(mutableListOf(UploadItem("u1", "alice", "pw", server.url, isDefault = true),
            UploadItem("u2", "bob", "bad", server.url))))
        val a = Robolectric.buildActivity(AccountActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recycle_view)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        fun status(i: Int) = row(i).findViewById<TextView>(R.id.connIsOkTV).text.toString()
        // Polls up to 10 s for the first row to read "connected". Each round re-measures and
        // re-lays out the list, so its view holders exist for findViewHolderForAdapterPosition.
        val end = System.currentTimeMillis() + 10_000
        while (status(0) != a.getString(R.string.connected) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20); list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        }
        assertEquals(listOf("alice", "bob"), (0..1).map { row(it).findViewById<TextView>(R.id.username).text.toString() })
        // Once alice is connected, bob's row still reads "connecting".
        assertEquals(listOf(a.getString(R.string.connected), a.getString(R.string.connecting)), (0..1).map { status(it) })
        assertEquals("http://127.0.0.1", row(0).findViewById<TextView>(R.id.addr).text.toString())

        // Switching bob to default must also clear alice's flag, leaving exactly one default.
        row(1).findViewById<SwitchCompat>(R.id.default_config_btn).performClick()
        assertEquals(listOf(false, true), store.configs.items.map { it.isDefault })

        row(0).performClick()
        val edit = shadowOf(a).nextStartedActivity
        assertEquals(WebDavLoginActivity::class.java.name, edit.component!!.className)
        // Opening a row passes that account's uuid, so the login screen edits it rather than
        // adding a new one.
        assertEquals("u1", edit.getStringExtra(AccountKeys.accountUuidKey))
        // Removes u1 from the store before the result arrives, so the reload must end up with
        // exactly one row.
        store.saveConfigs(UploadPlan(mutableListOf(store.configs.items[1])))
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("changed", true))
        val reload = System.currentTimeMillis() + 10_000 // the list adapter diffs the new list off the main thread
        while (list.adapter!!.itemCount != 1 && System.currentTimeMillis() < reload) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals(1, list.adapter!!.itemCount)

        // The add menu shows a dialog listing account types; its first row is clicked below.
        a.toolbar.menu.performIdentifierAction(R.id.add_thrid_account, 0)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getRecyclerView().apply { measure(0, 0); layout(0, 0, 1000, 1000) }.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val add = shadowOf(a).nextStartedActivity
        assertEquals(WebDavLoginActivity::class.java.name, add.component!!.className)
        // No uuid extra is passed, which makes the login screen add a new account.
        assertNull(add.getStringExtra(AccountKeys.accountUuidKey))
        // The dialog is dismissed once the login screen has been started.
        assertTrue(!dialog.isShowing)
    }
}
