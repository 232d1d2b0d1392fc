/*
 * Checks the file-helper settings screen. Its port field shows the stored 7855, and save is
 * disabled while port 80 is entered. Saving a free port with a new account must finish with
 * RESULT_OK and write the values both to AppConfig and to MyApplication.manager. restore writes
 * the defaults and pushes them to the manager; it runs at the start of the test and after it.
 */
package com.cytano.gallery.activity.setting

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import app.config.AppConfig
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The file helper's account and port are saved and handed to the running server's store. */
@RunWith(RobolectricTestRunner::class)
@Config(application = MyApplication::class)
class FileHelperSettingsActivityTest {
    @After
    fun restore() {
        AppConfig.setFileHelperUsername("admin"); AppConfig.setFileHelperPassword("admin123"); AppConfig.setFileHelperPort(7855L)
        MyApplication.applyPreferences()
    }

    @Test
    fun savedAccountAndPortReachTheServer() {
        ApplicationProvider.getApplicationContext<MyApplication>()
        restore()
        // Binding port 0 and closing the socket yields a port number that was free at that moment.
        val port = ServerSocket(0).use { it.localPort }
        val a = Robolectric.buildActivity(FileHelperSettingsActivity::class.java).setup().get()
        val portEdit = a.findViewById<EditText>(R.id.file_helper_port_edit)
        val save = a.findViewById<Button>(R.id.btn_save)
        assertEquals("7855", portEdit.text.toString())
        portEdit.setText("80")
        // Port 80 is rejected: save turns disabled while it is entered.
        assertFalse(save.isEnabled)
        portEdit.setText(port.toString())
        a.findViewById<EditText>(R.id.username).setText("bob")
        a.findViewById<EditText>(R.id.password).setText("s3cret")
        save.performClick()
        // Saving finishes asynchronously, so up to 200 rounds drain the looper and sleep 10 ms
        // until the screen is finishing.
        repeat(200) { if (!a.isFinishing) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }

        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(port.toLong(), AppConfig.fileHelperPort)
        assertEquals("bob" to "s3cret", AppConfig.fileHelperUsername to AppConfig.fileHelperPassword)
        // The manager is checked separately from AppConfig: saving must push the new port and
        // account into it as well.
        assertEquals(port.toLong(), MyApplication.manager.port)
        assertEquals("bob" to "s3cret", MyApplication.manager.getUser() to MyApplication.manager.getPass())
    }
}
