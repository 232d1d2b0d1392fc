package com.tencent.mmkv;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** TEMPORARY stand-in for com.tencent.mmkv.MMKV (native libmmkv can't load on a JVM); replaced by the base helper's version. In-memory, per id. */
public class MMKV implements SharedPreferences, SharedPreferences.Editor {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;
    private static final Map<String, MMKV> instances = new ConcurrentHashMap<>();
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static MMKV mmkvWithID(String id) { return mmkvWithID(id, SINGLE_PROCESS_MODE); }

    public static MMKV mmkvWithID(String id, int mode) { return instances.computeIfAbsent(id, k -> new MMKV()); }

    private Object get(String key, Object def) { Object v = values.get(key); return v == null ? def : v; }

    private MMKV put(String key, Object v) { if (v == null) values.remove(key); else values.put(key, v); return this; }

    public boolean encode(String key, Parcelable v) {
        Parcel p = Parcel.obtain();
        v.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        put(key, bytes);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        Object v = values.get(key);
        if (!(v instanceof byte[])) return null;
        Parcel p = Parcel.obtain();
        try {
            byte[] bytes = (byte[]) v;
            p.unmarshall(bytes, 0, bytes.length);
            p.setDataPosition(0);
            return ((Parcelable.Creator<T>) tClass.getField("CREATOR").get(null)).createFromParcel(p);
        } catch (ReflectiveOperationException e) {
            return null;
        } finally {
            p.recycle();
        }
    }

    @Override public Map<String, ?> getAll() { return new HashMap<>(values); }
    @Override public String getString(String key, String def) { return (String) get(key, def); }
    @SuppressWarnings("unchecked")
    @Override public Set<String> getStringSet(String key, Set<String> def) { return (Set<String>) get(key, def); }
    @Override public int getInt(String key, int def) { return (Integer) get(key, def); }
    @Override public long getLong(String key, long def) { return (Long) get(key, def); }
    @Override public float getFloat(String key, float def) { return (Float) get(key, def); }
    @Override public boolean getBoolean(String key, boolean def) { return (Boolean) get(key, def); }
    @Override public boolean contains(String key) { return values.containsKey(key); }
    @Override public Editor edit() { return this; }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) { }
    @Override public Editor putString(String key, String v) { return put(key, v); }
    @Override public Editor putStringSet(String key, Set<String> v) { return put(key, v == null ? null : new HashSet<>(v)); }
    @Override public Editor putInt(String key, int v) { return put(key, v); }
    @Override public Editor putLong(String key, long v) { return put(key, v); }
    @Override public Editor putFloat(String key, float v) { return put(key, v); }
    @Override public Editor putBoolean(String key, boolean v) { return put(key, v); }
    @Override public Editor remove(String key) { return put(key, null); }
    @Override public Editor clear() { values.clear(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
