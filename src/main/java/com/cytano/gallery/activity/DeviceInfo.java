package com.cytano.gallery.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/** What a feedback report says about this install and device. */
public final class DeviceInfo {
    public final String installId, model, entry, fingerprint;
    public final int sdkInt = Build.VERSION.SDK_INT;

    private DeviceInfo(String installId, String entry) {
        this.installId = installId;
        this.model = Build.MODEL;
        this.entry = entry;
        this.fingerprint = Build.FINGERPRINT;
    }

    /** The install id is made once and kept in the app's preferences. */
    public static DeviceInfo of(FeedbackActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        String entry = activity.getFeedbackUri().getQueryParameter("entry");
        return new DeviceInfo(id, entry == null ? "settings" : entry);
    }
}
