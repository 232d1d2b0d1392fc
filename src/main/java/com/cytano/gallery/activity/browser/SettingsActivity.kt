/*
 * Binds a switch and a list to the filter repository's LiveData. The switch mirrors the stored
 * enabled flag and writes user changes back, and the adapter gets the filter map's values again on
 * every change.
 */
package com.cytano.gallery.activity.browser

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adblock.ui.FilterAdapter
import com.cytano.gallery.preview.R
import db.AppDatabase

/** The ad filter's settings: on/off and its filter lists (rename, copy, download, remove). */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_settings)
        val repository = AppDatabase.getInstance(this).filterRepository()
        val switch = findViewById<SwitchCompat>(R.id.filterEnabledSwitch)
        repository.isEnabled().observe(this) { switch.isChecked = it }
        // Comparing with the stored value keeps the observer's own isChecked update from writing
        // the same value back to the repository.
        switch.setOnCheckedChangeListener { _, on -> if (on != repository.isEnabled().value) repository.setEnabled(on) }
        val adapter = FilterAdapter(this, layoutInflater)
        findViewById<RecyclerView>(R.id.filterList).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        repository.filters.observe(this) { adapter.setFilterList(it.values.toList()) }
    }
}
