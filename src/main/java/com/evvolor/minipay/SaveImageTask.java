package com.evvolor.minipay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Saves a view as a PNG: the view is drawn into a bitmap on the main thread when the task is made,
 * the bitmap is written to the file off the main thread, then the media provider is told of the file.
 */
public class SaveImageTask extends AsyncTask<Context, Void, Boolean> {
    private final Context context;
    private final File file;
    private final Bitmap bitmap;

    public SaveImageTask(Context context, File file, View view) {
        this.context = context.getApplicationContext();
        this.file = file;
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    @Override
    protected Boolean doInBackground(Context... contexts) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Timber.e(e, "saving %s failed", file);
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/png"}, null);
        return true;
    }
}
