/*
 * Holds the posted steps and listeners of CropWallpaperActivity's screen. The set-wallpaper dialog
 * captures the framed view as a bitmap and hands it to the activity on a background thread. UiTask
 * labels map outcomes to a toast and decide whether the screen closes. Theme clicks set
 * isLightTheme, then refresh the toggle buttons and status bar through ApkInstallRunnable.
 * InsetsListener recomputes the bottom margins from MarginsSnapshot each time insets arrive.
 */
package k3.activity.setting;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.graphics.Insets;

import com.cytano.gallery.preview.R;

/** CropWallpaperActivity's posted steps: 0/1 wallpaper set or failed, 2-5 saved or failed, 6 first status-bar style. */
final class UiTask implements Runnable {
    private final CropWallpaperActivity activity;
    private final int label;

    UiTask(CropWallpaperActivity activity, int label) {
        this.activity = activity;
        this.label = label;
    }

    @Override
    public void run() {
        if (label == 6) {
            activity.applyStatusBarTheme();
            return;
        }
        int[] messages = {R.string.wallpaper_set_success, R.string.wallpaper_set_failed, R.string.wallpaper_saved, R.string.wallpaper_save_failed};
        // Labels 0 and 1 pick their own message; labels 2 to 5 fold by parity, so 4 gives 2 + 0
        // (saved) and 5 gives 2 + 1 (save failed).
        Toast.makeText(activity, messages[label < 2 ? label : 2 + label % 2], Toast.LENGTH_SHORT).show();
        // Even labels are the successes 0, 2 and 4, which close the screen; the failures leave it
        // open.
        if (label % 2 == 0) activity.finish();
    }
}

/** Picks the light theme (dark status-bar icons). */
final class ThemeLightClickListener implements View.OnClickListener {
    private final CropWallpaperActivity activity;
    private final TextView light, dark;

    ThemeLightClickListener(CropWallpaperActivity activity, TextView light, TextView dark) {
        this.activity = activity;
        this.light = light;
        this.dark = dark;
    }

    @Override
    public void onClick(View v) {
        // The flag is set before the refresh below, which reads it.
        activity.isLightTheme = true;
        new ApkInstallRunnable(activity, light, dark, 11).run();
    }
}

/** Picks the dark theme (light status-bar icons). */
final class ThemeDarkClickListener implements View.OnClickListener {
    private final CropWallpaperActivity activity;
    private final TextView light, dark;

    ThemeDarkClickListener(CropWallpaperActivity activity, TextView light, TextView dark) {
        this.activity = activity;
        this.light = light;
        this.dark = dark;
    }

    @Override
    public void onClick(View v) {
        activity.isLightTheme = false;
        new ApkInstallRunnable(activity, light, dark, 11).run();
    }
}

/** Label 11: shows the chosen theme on the toggle buttons and the status bar. */
final class ApkInstallRunnable implements Runnable {
    private final CropWallpaperActivity activity;
    private final TextView light, dark;

    ApkInstallRunnable(CropWallpaperActivity activity, TextView light, TextView dark, int label) {
        this.activity = activity;
        this.light = light;
        this.dark = dark;
    }

    @Override
    public void run() {
        activity.updateButtonBackgrounds(light, dark);
        activity.applyStatusBarTheme();
    }
}

/** Asks where the framed picture goes (home, lock, both, or saved to Pictures) and does it off the main thread. */
final class SetWallpaperClickListener implements View.OnClickListener {
    private final CropWallpaperActivity activity;

    SetWallpaperClickListener(CropWallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle(R.string.set_wallpaper).setItems(R.array.crop_wallpaper_targets, (dialog, which) -> {
            // The bitmap is captured on the main thread when an item is picked; a null capture
            // stops with a toast, and nothing is set or saved.
            Bitmap bitmap = activity.captureZoomView();
            if (bitmap == null) {
                Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            int[] flags = {WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK};
            new Thread(() -> {
                // Items 0, 1 and 2 map to home, lock and both; any later item saves the bitmap
                // instead.
                if (which < flags.length) activity.setWallpaper(flags[which], bitmap);
                else activity.saveWallpaperBitmap(bitmap);
            }).start();
        }).show();
    }
}

/** Margins of a view as laid out, before insets. */
final class MarginsSnapshot {
    final int start, end, bottom;

    MarginsSnapshot(int start, int end, int bottom) {
        this.start = start;
        this.end = end;
        this.bottom = bottom;
    }
}

/** Keeps the bottom buttons clear of the system bars. */
final class InsetsListener implements OnApplyWindowInsetsListener {
    private final View button, toggle;
    private final MarginsSnapshot buttonMargins, toggleMargins;

    InsetsListener(View button, View toggle, MarginsSnapshot buttonMargins, MarginsSnapshot toggleMargins) {
        this.button = button;
        this.toggle = toggle;
        this.buttonMargins = buttonMargins;
        this.toggleMargins = toggleMargins;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        apply(button, buttonMargins, bars);
        apply(toggle, toggleMargins, bars);
        // Insets are returned unconsumed for other views.
        return insets;
    }

    private static void apply(View view, MarginsSnapshot m, Insets bars) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins come from the snapshot plus the current bars, so repeated dispatches don't
        // accumulate; setLayoutParams below applies the change.
        lp.setMarginStart(m.start + bars.left);
        lp.setMarginEnd(m.end + bars.right);
        lp.bottomMargin = m.bottom + bars.bottom;
        view.setLayoutParams(lp);
    }
}
