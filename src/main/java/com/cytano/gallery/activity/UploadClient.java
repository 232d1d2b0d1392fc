/*
 * Writes a logcat dump into a zip in the cache directory, then posts that zip with the install id
 * and entry name as a multipart form and turns the JSON reply into an UploadResult. archiveLogs
 * produces the file that upload then sends, and upload blocks on a synchronous network call. A
 * non-2xx status or an unparseable reply becomes an IOException. Missing reply fields fall back to
 * defaults taken from the local file.
 */
package com.cytano.gallery.activity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends a feedback log archive to the feedback site as a multipart upload. */
public final class UploadClient {
    private final OkHttpClient client = new OkHttpClient();

    public static final class UploadResult {
        public boolean success;
        public String attachmentId, fileName, message;
        public long size;
    }

    /** Packs this process's logcat into a zip in the cache dir. */
    public static File archiveLogs(FeedbackActivity activity, String entry) throws IOException, InterruptedException {
        // The entry name and the current time in milliseconds keep archive names apart, e.g. entry
        // "crash" gives feedback-logs-crash-<millis>.zip.
        File zip = new File(activity.getCacheDir(), "feedback-logs-" + entry + "-" + System.currentTimeMillis() + ".zip");
        // -d dumps the buffer and exits instead of streaming, so the read loop below reaches the
        // end; stderr is merged into the same stream.
        Process p = new ProcessBuilder("logcat", "-d", "-v", "threadtime").redirectErrorStream(true).start();
        try (ZipOutputStream out = new ZipOutputStream(new java.io.FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("logcat.txt"));
            byte[] buf = new byte[8192];
            // Copies in 8 KiB chunks until the stream ends.
            for (int n; (n = p.getInputStream().read(buf)) > 0; ) out.write(buf, 0, n);
            out.closeEntry();
        }
        // Waited on only after the output has been fully drained; the exit code is not checked.
        p.waitFor();
        return zip;
    }

    public UploadResult upload(String url, File file, DeviceInfo info) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("installId", info.installId).addFormDataPart("entry", info.entry)
                .addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/zip")))
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            // An absent body counts as empty text, which becomes an empty JSON object below.
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) throw new IOException("upload failed: HTTP " + response.code());
            JSONObject json = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            UploadResult r = new UploadResult();
            // Defaults apply when the server leaves a field out: success is true, file name and
            // size come from the local zip, and attachmentId and message become empty strings.
            r.success = json.optBoolean("success", true);
            r.attachmentId = json.optString("attachmentId");
            r.fileName = json.optString("fileName", file.getName());
            r.size = json.optLong("size", file.length());
            r.message = json.optString("message");
            return r;
        } catch (org.json.JSONException e) {
            // A malformed JSON reply reaches the caller as an IOException, the same type as a
            // network or HTTP failure.
            throw new IOException(e);
        }
    }
}
