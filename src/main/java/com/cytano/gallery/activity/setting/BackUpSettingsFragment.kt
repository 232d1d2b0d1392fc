/*
 * Shows and edits the backup settings: a status line, two switches backed by AppConfig and an
 * entry that opens the album picker. onCreatePreferences loads the XML, then fills each preference
 * from the current state and wires its listener. updateBackupStatus recomputes the status line
 * when the screen is created and on every "backup_progress" event while the fragment is active.
 * The switch listeners first write the new value to AppConfig, then may start DownloadService or
 * post a refresh event.
 */
package com.cytano.gallery.activity.setting

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import app.config.AppConfig
import app.netdisk.NetDiskConfigStore
import com.jeremyliao.liveeventbus.LiveEventBus
import com.relaxpic.uploader.DownloadService
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.account.AccountActivity
import com.cytano.gallery.preview.R

/**
 * A simple [PreferenceFragmentCompat] subclass.
 */
class BackUpSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Turning wifi-only off while already on a mobile network starts DownloadService at once,
     * because the new setting now allows syncing there. Turning it on only stores the flag.
     * Returning true lets the switch take the new value.
     */
    private fun onWifiSyncChanged(p: Preference, o: Any?): Boolean {
        val enabled = o as Boolean
        AppConfig.isOnlyWifiSync = enabled
        if (!enabled && MyApplication.app.isOnMobileNetwork()) {
            DownloadService.getInstance(MyApplication.app!!).start()
        }
        return true
    }

    private fun onOnlyBackupPhotoChanged(p: Preference, o: Any?): Boolean {
        val enabled = o as Boolean
        AppConfig.isOnBackupPhoto = enabled
        // Only disabling posts "refreh_all_event", with an empty payload. Enabling just stores the
        // flag.
        if (!enabled) {
            LiveEventBus.get<Any>("refreh_all_event").post("")
        }
        return true
    }

    private fun updateBackupStatus(p : Preference) {
        val remaining = DownloadService.getInstance(requireContext()).remaining

        var isNeedAccount = false
        // The cases are checked in order, so pending items win even when no account exists. With 3
        // remaining, the count is shown. With 0 remaining and one config, the backup shows as
        // done. With 0 remaining and no configs, an account is marked as needed.
        if (remaining > 0) {
            p.summary = "正在备份: 还剩 ${remaining} 项内容"
        } else if (NetDiskConfigStore.instance.configs.items.size > 0) {
            p.summary = "备份已经完成"
        } else {
            isNeedAccount = true
            p.summary = "尚未配置备份账号"
        }

        // Each update replaces the old listener, so the click behaviour follows the latest status.
        p.onPreferenceClickListener = AccountRedirectListener(isNeedAccount)
    }

    private inner class AccountRedirectListener(val isNeedAccount : Boolean) : Preference.OnPreferenceClickListener {
        override fun onPreferenceClick(p: Preference): Boolean {
            if(isNeedAccount) {
                val intent = Intent(activity, AccountActivity::class.java)
                startActivity(intent)
            }

            // The click is consumed even when nothing opens.
            return true
        }

    }

    override fun onStart() {
        super.onStart()


        // The title is set only when the host is SettingsActivity. Other hosts are left unchanged.
        val parent = activity as? SettingsActivity
        if(parent != null) {
            parent.setPageTitle(resources.getString(R.string.back_up_settings))
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val activity = this.activity
        setPreferencesFromResource(R.xml.back_up_settings_preferences, rootKey)

        // 备份状态
        val progress = findPreference<Preference>("back_up_progress")
        updateBackupStatus(progress!!)
        // This fragment is the lifecycle owner, so updates arrive while this fragment is
        // active. The posted Long is ignored, and each event just recomputes the summary.
        LiveEventBus.get("backup_progress", Long::class.java).observe(this, Observer<Long> { progress1 ->
            updateBackupStatus(progress)
        })


        val onWifiSyncSwitch = findPreference<SwitchPreferenceCompat>("only_wifi_sync")
        // Each switch shows its stored AppConfig value before its listener is attached, so this
        // initial assignment never calls the handlers.
        onWifiSyncSwitch!!.isChecked = AppConfig.isOnlyWifiSync
        onWifiSyncSwitch
                .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { p, o -> onWifiSyncChanged(p, o) }

        val backup_photo = findPreference<SwitchPreferenceCompat>("only_backup_photo")
        backup_photo!!.isChecked = AppConfig.isOnBackupPhoto
        backup_photo
                .onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { p, o -> onOnlyBackupPhotoChanged(p, o) }


        val selectBackupAlbum = findPreference<Preference>("select_backup_photo")
        selectBackupAlbum!!
                .onPreferenceClickListener =
                Preference.OnPreferenceClickListener {
                    val intent = Intent(activity, BackupAlbumSettingsActivity::class.java)
                    startActivity(intent)
                    // Returning true marks the click as handled after the album picker opens.
                    true
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
}
