/*
 * Shows the image from the intent's data URI in a zoomable view laid out full-window, lets the
 * user pan and zoom, and turns what the view shows into a bitmap that can be set as wallpaper or
 * saved to the Pictures collection. onCreate reads two boolean extras and records the bottom
 * controls' starting margins for an insets listener. It finishes with a toast if no URI was
 * passed; otherwise it loads the image with Glide. isLightTheme is shared state: it decides both
 * the status bar style and which theme toggle gets the confirm background. The save and set
 * methods report success or failure on the UI thread through UiTask.
 */
package k3.activity.setting;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cytano.gallery.preview.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import androidx.core.view.ViewCompat;

import app.album.api.LocalizedActivity;
import com.github.panpf.zoomimage.GlideZoomImageView;

/**
 * 全屏壁纸裁剪预览页面
 * 用户缩放平移内容区域后确认设置为壁纸
 */
public final class CropWallpaperActivity extends LocalizedActivity {

    public GlideZoomImageView zoomImageView;
    /**
     * Comes from the is_custom_wallpaper extra and defaults to false; only when true is the theme
     * toggle group shown and given click listeners.
     */
    public boolean isCustomWallpaper;
    /**
     * Comes from the is_privacy_photo extra and is false when the extra is absent.
     */
    public boolean isPrivacyPhoto;
    // true=浅色主题(状态栏图标深色), false=深色主题(状态栏图标浅色)
    public boolean isLightTheme = true;
    public boolean darkThemeFlag;

    /**
     * Both branches use alpha 96 of 255, about 38% opacity, so the image shows through the status
     * bar. The light-status-bar flag is ORed in or masked out, so flags already set, such as the
     * layout flags from onCreate, are kept.
     */
    public void applyStatusBarTheme() {
        if (isLightTheme) {
            // 浅色模式：半透明白色状态栏，状态栏深色图标
            getWindow().setStatusBarColor(Color.argb(96, 255, 255, 255));
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // 深色模式：半透明黑色状态栏，状态栏浅色图标
            getWindow().setStatusBarColor(Color.argb(96, 0, 0, 0));
            getWindow().getDecorView().setSystemUiVisibility(
                    getWindow().getDecorView().getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The button for the current isLightTheme value gets the confirm drawable and the other gets
     * the cancel drawable, so this must be called again each time the flag changes.
     */
    public void updateButtonBackgrounds(TextView btnLight, TextView btnDark) {
        if (isLightTheme) {
            // 浅色主题：浅色按钮为选中样式
            btnLight.setBackgroundResource(R.drawable.bg_crop_button_confirm);
            btnDark.setBackgroundResource(R.drawable.bg_crop_button_cancel);
        } else {
            // 深色主题：深色按钮为选中样式
            btnLight.setBackgroundResource(R.drawable.bg_crop_button_cancel);
            btnDark.setBackgroundResource(R.drawable.bg_crop_button_confirm);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 内容延伸到系统栏背后
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        // The system UI flags are set before the content view, so the layout is drawn behind the
        // status and navigation bars from its first pass.
        setContentView(R.layout.activity_crop_wallpaper);

        isCustomWallpaper = getIntent().getBooleanExtra("is_custom_wallpaper", false);
        isPrivacyPhoto = getIntent().getBooleanExtra("is_privacy_photo", false);

        zoomImageView = findViewById(R.id.crop_zoom_image_view);
        TextView btnSet = findViewById(R.id.crop_btn_set);
        View themeToggleGroup = findViewById(R.id.crop_theme_toggle);

        // 在 android.R.id.content 上设置 WindowInsets 监听器，用于底部按钮的 inset 调整

        // 记录按钮初始 margin
        android.widget.FrameLayout.LayoutParams btnSetLp =
                (android.widget.FrameLayout.LayoutParams) btnSet.getLayoutParams();
        // The casts above need each view's layout params to be FrameLayout.LayoutParams, or they
        // throw ClassCastException. Start, end and bottom margins are captured once, before any
        // insets are dispatched, and handed to InsetsListener.
        MarginsSnapshot initialBtnSetMargins = new MarginsSnapshot(
                btnSetLp.getMarginStart(), btnSetLp.getMarginEnd(), btnSetLp.bottomMargin);

        android.widget.FrameLayout.LayoutParams themeToggleLp =
                (android.widget.FrameLayout.LayoutParams) themeToggleGroup.getLayoutParams();
        MarginsSnapshot initialThemeToggleMargins = new MarginsSnapshot(
                themeToggleLp.getMarginStart(), themeToggleLp.getMarginEnd(), themeToggleLp.bottomMargin);

        View rootContent = findViewById(android.R.id.content);
        // The listener goes on android.R.id.content, the root of the content view, which with the
        // layout flags above extends under the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(rootContent,
                new InsetsListener(btnSet, themeToggleGroup,
                        initialBtnSetMargins, initialThemeToggleMargins));

        android.net.Uri uri = getIntent().getData();
        // With no data URI the activity shows a toast and finishes. The return skips the remaining
        // setup, but the insets listener is already attached.
        if (uri == null) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 用 Glide 加载图片
        com.bumptech.glide.Glide.with(this)
                .load(uri)
                .into(zoomImageView);

        // post queues the task on the view's message queue, so it runs only after onCreate has
        // returned.
        zoomImageView.post(new UiTask(this, 6));

        // 自定义壁纸时显示主题切换按钮
        if (isCustomWallpaper) {
            themeToggleGroup.setVisibility(View.VISIBLE);
            TextView btnThemeLight = findViewById(R.id.crop_theme_light);
            TextView btnThemeDark = findViewById(R.id.crop_theme_dark);

            // 根据当前主题设置按钮背景
            updateButtonBackgrounds(btnThemeLight, btnThemeDark);

            btnThemeLight.setOnClickListener(new ThemeLightClickListener(this, btnThemeLight, btnThemeDark));

            btnThemeDark.setOnClickListener(new ThemeDarkClickListener(this, btnThemeLight, btnThemeDark));

            // 延迟 500ms 执行
            zoomImageView.postDelayed(new ApkInstallRunnable(this, btnThemeLight, btnThemeDark, 11), 500);
        }

        btnSet.setOnClickListener(new SetWallpaperClickListener(this));
    }

    /**
     * Draws the view at its on-screen size, so the bitmap holds the visible panned and zoomed
     * region at 4 bytes per pixel: a 1080×2400 view needs about 10.4 MB. It returns null before
     * layout, when width or height is 0, or if an Exception is thrown.
     */
    public Bitmap captureZoomView() {
        if (zoomImageView.getWidth() <= 0 || zoomImageView.getHeight() <= 0) {
            return null;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    zoomImageView.getWidth(), zoomImageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            zoomImageView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 保存图片到相册的 Pictures 目录
     */
    public void saveWallpaperBitmap(Bitmap bitmap) {
        // From API 29 the file is written through MediaStore with a relative path; older releases
        // write straight into the public Pictures directory.
        if (Build.VERSION.SDK_INT >= 29) {
            // Android 10+ 用 MediaStore
            android.net.Uri uri = null;
            try {
                ContentValues values = new ContentValues();
                // Both branches build the name from the current time in milliseconds, so saves
                // made in different milliseconds get distinct names.
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "wallpaper_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // IS_PENDING = 1 keeps the new row hidden from other apps until the JPEG is fully
                // written and the flag is cleared.
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    throw new IllegalStateException("insert returned null");
                }
                try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                    if (out == null) {
                        throw new IllegalStateException("openOutputStream returned null");
                    }
                    // JPEG at quality 95; a false return from compress is turned into an exception
                    // so it takes the failure path.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        throw new IllegalStateException("compress failed");
                    }
                }
                // The values are cleared so the update changes only IS_PENDING and nothing else in
                // the row.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                getContentResolver().update(uri, values, null, null);
                // Success posts UiTask with 4 and returns, so the failure post below is reached
                // only through the catch.
                runOnUiThread(new UiTask(this, 4));
                return;
            } catch (Exception e) {
                // A row inserted before the failure is deleted, so no pending entry is left
                // behind.
                if (uri != null) {
                    getContentResolver().delete(uri, null, null);
                }
            }
            runOnUiThread(new UiTask(this, 5));
        } else {
            // Android 9 及以下用文件
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The result of mkdirs is ignored; if the directory still cannot be used, opening
                // the stream throws and the failure task is posted.
                if (!dir.exists()) dir.mkdirs();
                File file = new File(dir, "wallpaper_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                        throw new IllegalStateException("compress failed");
                    }
                }
                // The scan adds the new file to the media store so other apps can see it.
                android.media.MediaScannerConnection.scanFile(this,
                        new String[]{file.getAbsolutePath()}, null, null);
                // Results are posted with runOnUiThread, so this method can run on a worker
                // thread.
                runOnUiThread(new UiTask(this, 2));
            } catch (Exception e) {
                runOnUiThread(new UiTask(this, 3));
            }
        }
    }

    /**
     * which is a set of WallpaperManager flags choosing the home and/or lock screen. The null crop
     * hint uses the whole bitmap, and true allows the wallpaper to be backed up. Success and
     * failure are each reported through UiTask on the UI thread.
     */
    public void setWallpaper(int which, Bitmap bitmap) {
        try {
            WallpaperManager wm = WallpaperManager.getInstance(this);
            wm.setBitmap(bitmap, null, true, which);
            runOnUiThread(new UiTask(this, 0));
        } catch (Exception e) {
            runOnUiThread(new UiTask(this, 1));
        }
    }
}
