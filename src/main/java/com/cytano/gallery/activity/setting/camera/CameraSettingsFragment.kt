/*
 * Shows the camera preference screen, reading and writing values through an MmkvPreferences data
 * store instead of the default shared preferences. After inflation the three switches are set from
 * AppConfig. On API levels below 26 the recent-task, quick turn-off and desktop-send entries are
 * disabled and show a not-supported summary. Clicking desktop send creates a home-screen shortcut
 * that opens the privacy camera.
 */
package com.cytano.gallery.activity.setting.camera

import android.os.Build
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.album.move.ShortcutHelper
import app.config.AppConfig
import app.config.ShortcutInfo
import app.core.AppConstants
import app.store.MmkvPreferences
import com.cytano.gallery.activity.setting.SettingsActivity
import com.cytano.gallery.preview.R

class CameraSettingsFragment : PreferenceFragmentCompat() {
    override fun onResume() {
        super.onResume()
        val activity = this.activity
        // The title is set only when the host is SettingsActivity; any other host keeps its own
        // title.
        if (activity is SettingsActivity) {
            activity.setPageTitle(resources.getString(R.string.camera))
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.camera_preferences, rootKey)
        val dataStore = MmkvPreferences()
        preferenceManager.setPreferenceDataStore(dataStore)

        // The `!!` throws if camera_preferences lacks any of these keys, so the XML and the
        // AppConfig key names must match.
        val privacyCamera = findPreference<SwitchPreferenceCompat>(AppConfig.privacyCameraKey)!!
        val hideFromRecentTask = findPreference<SwitchPreferenceCompat>(AppConfig.hideFromRecentTaskKey)!!
        val turnOffPrivacyCameraQuickly = findPreference<SwitchPreferenceCompat>(AppConfig.turnOffPrivacyCameraQuickKey)!!
        // Checked states are assigned from AppConfig once the data store is attached, so the
        // screen reflects the stored config.
        privacyCamera.isChecked = AppConfig.isPrivacyCameraEnabled
        hideFromRecentTask.isChecked = AppConfig.isHideFromRecentTask()
        turnOffPrivacyCameraQuickly.isChecked = AppConfig.isTurnOffPrivacyCameraQuick
        val desktopSend = findPreference<Preference>(AppConfig.desktopSendKey)!!

        // API 26 is Android O; below it these three entries stay visible but cannot be toggled or
        // clicked.
        if (Build.VERSION.SDK_INT < 26) {
            hideFromRecentTask.isEnabled = false
            turnOffPrivacyCameraQuickly.isEnabled = false
            desktopSend.isEnabled = false
            hideFromRecentTask.summary = getString(R.string.operation_not_supported)
            turnOffPrivacyCameraQuickly.summary = getString(R.string.operation_not_supported)
            desktopSend.summary = getString(R.string.operation_not_supported)
        }

        desktopSend.setOnPreferenceClickListener {
            showCameraPrivacyDialog(it)
        }
    }

    /**
     * Returning true tells the preference framework that the click was handled here.
     */
    private fun showCameraPrivacyDialog(preference: Preference): Boolean {
        ShortcutHelper.INSTANCE.createActivityShortcut(
            requireActivity(),
            ShortcutInfo(
                "RelaxPicPrivacyCamera",
                resources.getString(R.string.camera),
                R.mipmap.privacy_camera
            ),
            AppConstants.privacyCameraShortcutTarget
        )
        return true
    }
}
