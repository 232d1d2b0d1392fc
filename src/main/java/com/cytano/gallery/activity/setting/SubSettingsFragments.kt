/*
 * Settings sub-pages share one base fragment. Each subclass passes a preference xml and a title
 * string. The base loads that xml into a screen whose values are read and written through
 * MmkvPreferences, and on every resume it puts the title on the host if the host is a
 * SettingsActivity. The About page also fills the app_version entry's summary from the installed
 * package's versionName.
 */
package com.cytano.gallery.activity.setting

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.store.MmkvPreferences
import com.cytano.gallery.preview.R

/** A settings page over its own preference xml; values go to AppConfig's MMKV, as on the main page. */
open class SubSettingsFragment(private val xml: Int, private val title: Int) : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The data store is set before the xml is inflated, so preferences created from it take
        // their initial values from MmkvPreferences rather than default SharedPreferences.
        preferenceManager.preferenceDataStore = MmkvPreferences()
        setPreferencesFromResource(xml, rootKey)
    }

    /**
     * The title is set on resume, so it is put back whenever this page becomes the resumed one
     * again. Any host other than SettingsActivity keeps its own title.
     */
    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setPageTitle(getString(title))
    }
}

class AboutSettingsFragment : SubSettingsFragment(R.xml.about_preferences, R.string.settings_about) {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        val context = requireContext()
        // When the xml has no app_version key, findPreference returns null and nothing is set.
        // Flags 0 reads this app's own installed package.
        findPreference<Preference>("app_version")?.summary = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}

class DefaultAppSettingsFragment : SubSettingsFragment(R.xml.default_app_preferences, R.string.settings_default_app)
class DeveloperSettingsFragment : SubSettingsFragment(R.xml.developer_preferences, R.string.settings_developer)
class FeaturePreviewSettingsFragment : SubSettingsFragment(R.xml.feature_preview_preferences, R.string.settings_feature_preview)
class FeedbackSettingsFragment : SubSettingsFragment(R.xml.feedback_preferences, R.string.settings_feedback)
class MoreSettingsFragment : SubSettingsFragment(R.xml.more_preferences, R.string.settings_more)
class ScanFilterSettingsFragment : SubSettingsFragment(R.xml.scan_filter_preferences, R.string.settings_scan_filter)
class ZeroTierSocksSettingsFragment : SubSettingsFragment(R.xml.eltatro_socks_preferences, R.string.settings_eltatro_socks)
