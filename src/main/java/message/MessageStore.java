/*
 * Backs an HTTP service through ServiceImpl. It stores messages in the file_helper table and
 * serves them back as UTF-8 JSON, and it holds the user, pass and port settings. It also writes
 * JPEG thumbnails into an app-specific static directory. createMessage turns JSON bytes into a
 * row, queryMsg returns the rows above a given id, and deleteMsg removes rows by a comma-separated
 * id list. thumbImageInfo blocks its caller while Glide decodes an image and saves the result
 * through saveThumb and writeBitmap. clearAll wipes both the directory and the table.
 */
package message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jeremyliao.liveeventbus.LiveEventBus;

import dallevan.ServiceImpl;

import app.album.move.AlbumHelper;
import app.album.move.CacheDirectory;
import app.file.FilePathUtils;
import app.file.FileUtils;

import json.JsonUtils;

import model.MessageItem;

import log.Logger;

import toast.ToastUtils2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public final class MessageStore implements ServiceImpl {
    private Context context;
    private final SQLiteDatabase writableDb;
    private final SQLiteDatabase readableDb;
    private int dbVersion;

    public MessageStore(Context context, int dbVersion)  {
        this.context = context;
        this.dbVersion = dbVersion;
        // Both handles come from the same helper, so the table is created before either one is
        // used.
        SQLiteOpenHelper dbHelper = new MessageDbHelper(context, dbVersion);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        this.writableDb = writableDatabase;
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        this.readableDb = readableDatabase;
        // Credentials and the ping value start empty, and the port defaults to 7855 until the
        // setters or pingValue change them.
        this.pass = "";
        this.user = "";
        this.port = 7855;
        this.pingValue = "";
    }

    private String pass;
    private long port;
    private String user;
    private String pingValue;

    @Override
    public void addFileCallback(String filePayload) {

    }

    public final void clearAll() {
        // Files are deleted first, then every row, since generated ids start at 1 and _id > 0
        // matches all of them. Last, a cross-process broadcast tells listeners that the data is
        // gone.
        FileUtils.INSTANCE.deleteRecursively(this.staticPath());
        writableDb.delete("file_helper", "_id > 0 ", null);
        LiveEventBus.get("clear_all_data").postAcrossProcess("");
    }

    public final long getPortNumber() {
        return port;
    }

    @Override
    public long createMessage(byte[] jsonText) {
        // The seven MessageItem fields are copied column by column and _id is left to SQLite.
        // insert returns the new row id, or -1 on failure.
        MessageItem message = (MessageItem) JsonUtils.fromJson(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(jsonText))), MessageItem.class);
        ContentValues values = new ContentValues();
        values.put("messageType", message.getMessageType());
        values.put("headIcon", message.getHeadIcon());
        values.put("name", message.getName());
        values.put("htitle", message.getHtitle());
        values.put("htitleType", message.getHtitleType());
        values.put("html", message.getHtml());
        values.put("position", message.getPosition());
        return writableDb.insert("file_helper", null, values);
    }

    public final String getUserName() {
        return user;
    }

    @Override
    public boolean deleteMsg(String ids) {
        // A limit of -1 keeps trailing empty pieces, so "4,7," yields three ids and three
        // placeholders.
        String[] _ids = ids.split(",", -1);
        // 每个 id 对应一个绑定参数
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < _ids.length; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        // Example: "4,7" builds _id IN (?,?) bound to "4" and "7". The result is true only when at
        // least one row was removed, so unknown ids give false.
        return writableDb.delete("file_helper", "_id IN (" + placeholders + ")", _ids) > 0;
    }

    public final void setPass(String pass) {
        this.pass = pass;
    }

    public final void setPort(long port) {
        this.port = port;
    }


    @Override
    public String getCacheDir() {
        return CacheDirectory.instance.getCacheDirectoryPath(context);
    }

    @Override
    public String getMimeType(String filePath) {
        return FilePathUtils.INSTANCE.getMimeType(filePath);
    }

    @Override
    public String getPass() {
        return pass;
    }

    @Override
    public long getPort() {
        return port;
    }

    @Override
    public String getUser() {
        return user;
    }

    public final void setUser(String user) {
        this.user = user;
    }

    @Override
    public String pingValue() {
        // The value is created on the first call and cached, so every later call on this instance
        // returns the same random UUID.
        if ("".equals(pingValue)) {
            String uuid = UUID.randomUUID().toString();
            pingValue = uuid;
        }
        return pingValue;
    }

    @Override
    public byte[] queryMsg(long j2) {
        // Only rows with _id greater than j2 are returned, so passing the last id seen fetches
        // rows inserted since, and 0 fetches all.
        Cursor cursor = readableDb.rawQuery("select _id,messageType,headIcon,name,position,htitleType,htitle,html from file_helper where _id > ?", new String[]{String.valueOf(j2)});
        List list = new ArrayList();
        int columnIndex = cursor.getColumnIndex("messageType");
        int columnIndex2 = cursor.getColumnIndex("headIcon");
        int columnIndex3 = cursor.getColumnIndex("name");
        int columnIndex4 = cursor.getColumnIndex("htitle");
        int columnIndex5 = cursor.getColumnIndex("htitleType");
        int columnIndex6 = cursor.getColumnIndex("html");
        int columnIndex7 = cursor.getColumnIndex("position");
        int columnIndex8 = cursor.getColumnIndex("_id");
        while (cursor.moveToNext()) {
            // Each row becomes an ordered map with the keys id, html, messageType, headIcon, name,
            // htitle, htitleType and position. Null text columns become empty strings.
            Map linkedHashMap = new LinkedHashMap();
            list.add(linkedHashMap);
            linkedHashMap.put("id", cursor.getLong(columnIndex8));
            String string = cursor.getString(columnIndex6);
            if (string == null) {
                string = "";
            }
            linkedHashMap.put("html", string);
            String string2 = cursor.getString(columnIndex);
            if (string2 == null) {
                string2 = "";
            }
            linkedHashMap.put("messageType", string2);
            String string3 = cursor.getString(columnIndex2);
            if (string3 == null) {
                string3 = "";
            }
            linkedHashMap.put("headIcon", string3);
            String string4 = cursor.getString(columnIndex3);
            if (string4 == null) {
                string4 = "";
            }
            linkedHashMap.put("name", string4);
            String string5 = cursor.getString(columnIndex4);
            if (string5 == null) {
                string5 = "";
            }
            linkedHashMap.put("htitle", string5);
            String string6 = cursor.getString(columnIndex5);
            if (string6 == null) {
                string6 = "";
            }
            linkedHashMap.put("htitleType", string6);
            String string7 = cursor.getString(columnIndex7);
            if (string7 == null) {
                string7 = "";
            }
            linkedHashMap.put("position", string7);
        }
        cursor.close();
        String json = JsonUtils.toJson(list);
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String rootPath() {
        // The path always ends with a slash, so callers can append relative names directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    @Override
    public void serverShutdownCallback(String message) {
        // Shows a port-in-use toast only when the message reports a bind failure. The service is
        // stopped and the message is broadcast in every case.
        if (message.contains("address already in use")) {
            ToastUtils2.show("端口已经占用，无法启动文件传输服务,请更换端口");
        }
        AlbumHelper.INSTANCE.stopHttpService(context);
        LiveEventBus.get("server_shutdown_event", String.class).postAcrossProcess(message);
    }

    @Override
    public String staticPath() {
        // Creates an app-specific static_dir on demand and returns its path with a trailing slash;
        // clearAll deletes this directory recursively.
        File filesDir = context.getExternalFilesDir("static_dir");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return filesDir.getAbsolutePath() + "/";
    }

    /**
     * Static entry to the private writeBitmap; the Glide targets in thumbImageInfo call it with
     * MessageStore.this.
     */
    public static final void saveThumb(MessageStore store, Bitmap obj, String str) {
        store.writeBitmap(obj, str);
    }

    /**
     * Creates any missing parent directories and the file, then writes the bitmap as JPEG at
     * quality 100. Every exception is logged and swallowed, so callers detect failure by checking
     * the file length afterwards.
     */
    private final void writeBitmap(Bitmap bitmap, String filePath) {
        try {
            File thumbFile = new File(filePath);
            if (!thumbFile.exists()) {
                File parentFile = thumbFile.getParentFile();
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                boolean newFile = thumbFile.createNewFile();
                if (!newFile) {
                    Logger.INSTANCE.tag("AndroidImpl").log("创建缩略图文件失败" + filePath);
                }
            }
            // Opening the stream truncates earlier content at this path, which lets the RGB_565
            // retry overwrite an empty first attempt.
            try (FileOutputStream fOut = new FileOutputStream(filePath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
            }
        } catch (java.lang.Exception e) {
            Logger.INSTANCE.tag("AndroidImpl").log("保存缩略图失败:" + Log.getStackTraceString(e));
        }
    }

    @Override
    public String thumbImageInfo(String filePath) throws InterruptedException {
        // 阻塞到缩略图加载结束
        final CountDownLatch latch = new CountDownLatch(1);
        // One-element array through which the anonymous targets hand back the saved path. It stays
        // empty when no thumbnail was written.
        final String[] thumbRef = {""};
        RequestOptions options = new RequestOptions();
        final RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(filePath).apply(options);

        // The latch is counted down on failure, on clear, or once a file is saved or abandoned.
        // Extra countDown calls after the count reaches zero do nothing.
        request.into(new CustomTarget<Bitmap>(){
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                onBitmapReady(resource, transition);
            }

            @Override
            public void onLoadCleared(Drawable drawable) {
                latch.countDown();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                latch.countDown();
            }

            public void onBitmapReady(Bitmap thumbnailBitmap, Transition<? super Bitmap> transition) {
                // Each thumbnail gets a fresh random .jpg name, so repeated calls for the same
                // image produce separate files.
                File cacheDir = new File(staticPath());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
                String fileName = UUID.randomUUID().toString() + ".jpg";
                File thumbFile = new File(cacheDir, fileName );
                final String thumbPath = thumbFile.getAbsolutePath();
                MessageStore.saveThumb(MessageStore.this, thumbnailBitmap, thumbPath);
                thumbFile = new File(thumbPath);
                if (thumbFile.length() == 0) {
                    // 保存失败时改用 RGB_565 重新解码一次
                    RequestBuilder<Bitmap> rgb565Request = request.format(DecodeFormat.PREFER_RGB_565);
                    rgb565Request.into(new CustomTarget<Bitmap>(){

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            onBitmapReady(resource, transition);
                        }

                        @Override
                        public void onLoadCleared(Drawable drawable) {
                            latch.countDown();
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            latch.countDown();
                        }

                        public void onBitmapReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            MessageStore.saveThumb(MessageStore.this, bitmap, thumbPath);
                            File thumbFile000 = new File(thumbPath);
                            // If the retry also leaves an empty file, the file is deleted and
                            // thumbRef stays empty, so the result omits the thumb key.
                            if (thumbFile000.length() == 0) {
                                thumbFile000.delete();
                                latch.countDown();
                            } else {
                                String str = thumbFile000.getAbsolutePath();
                                thumbRef[0] = str;
                                latch.countDown();
                            }
                        }
                    });
                    // Returns without counting down, so the latch now waits on the retry target,
                    // which writes to the same path.
                    return;
                }
                String str = thumbFile.getAbsolutePath();
                thumbRef[0] = str;
                latch.countDown();
            }
        });
        // Blocks the calling thread until a target counts down; an interrupt surfaces as the
        // declared InterruptedException.
        latch.await();
        // filename holds the last segment of the source path. thumb, present only when a file was
        // saved, holds the last segment of the file under staticPath().
        Map linkedHashMap = new LinkedHashMap();
        linkedHashMap.put("filename", FilePathUtils.INSTANCE.getLastSegment(filePath));
        if (thumbRef[0].length() > 0) {
            linkedHashMap.put("thumb", FilePathUtils.INSTANCE.getLastSegment(thumbRef[0]));
        }
        String f = JsonUtils.toJson(linkedHashMap);
        return f;
    }

}
