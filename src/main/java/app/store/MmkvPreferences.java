/*
 * Backs androidx preference screens with an MMKV store opened by the configuration id from
 * AppConfig. Each getter and putter passes its key and value straight to the matching MMKV call.
 * The getters return the caller's default when MMKV has no value for the key.
 */
package app.store;

import androidx.preference.PreferenceDataStore;

import com.tencent.mmkv.MMKV;

import java.util.Set;

import app.config.AppConfig;

public final class MmkvPreferences extends PreferenceDataStore {
    /**
     * The store is opened once per instance, when the instance is created.
     */
    private final MMKV mmkv = MMKV.mmkvWithID(AppConfig.INSTANCE.getConfigId());


    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return mmkv.getInt(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return mmkv.getString(key, defaultValue);
    }

    @Override
    public Set getStringSet(String key, Set defaultValue) {
        return mmkv.getStringSet(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mmkv.putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mmkv.putInt(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mmkv.putString(key, value);
    }

    @Override
    public void putStringSet(String key, Set values) {
        mmkv.putStringSet(key, values);
    }
}
