/*
 * Downloads the file at url with OkHttp on a new background thread, saving it in the app's
 * external downloads folder under a name built from versionName. It then starts the package
 * installer on the UI thread with a FileProvider uri. url must be set before start, and a failed
 * request or write is logged and shown as a toast.
 */
package com.cytano.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/** Downloads an update apk and hands it to the package installer. */
public final class ApkInstaller {
    private final Activity activity;
    public String url, versionName;

    public ApkInstaller(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        // For example, versionName "x" gives update-x.apk, and a null versionName gives
        // update.apk. An existing file with that name is overwritten.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "update" + (versionName == null ? "" : "-" + versionName) + ".apk");
        new Thread(() -> {
            try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!r.isSuccessful() || r.body() == null) throw new java.io.IOException("HTTP " + r.code());
                try (InputStream in = r.body().byteStream(); FileOutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1. The try-with-resources closes
                    // both streams before the installer is launched.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                activity.runOnUiThread(() -> {
                    Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    // The read grant lets the installer open the content uri handed out under the
                    // FileProvider authority.
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(FileProvider.getUriForFile(activity, "com.cytano.gallery.preview.fileprovider", apk),
                            "application/vnd.android.package-archive");
                    activity.startActivity(i);
                });
            } catch (Exception e) {
                Timber.e(e, "apk download failed");
                ToastUtils.showShort(String.valueOf(e.getMessage()));
            }
        }).start();
    }
}
