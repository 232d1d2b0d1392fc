/*
 * Maps a stored theme mode (0 day, 1 night, 2 follow system) onto the AppCompat default night mode
 * and the toast theme, and persists or queries that mode through AppConfig. initTheme reads the
 * saved mode and hands it to applyTheme. setThemeMode only writes and saves the mode, so callers
 * apply the new mode themselves and may call restart to relaunch MainActivity.
 */
package app.album.move;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import app.config.AppConfig;

import com.cytano.gallery.MainActivity;

import theme.DarkTheme;
import theme.LightTheme;

import toast.ToastUtils2;

public abstract class AppThemeUtil {

    public static void initTheme(Application appContext) {
        AppConfig mp = AppConfig.INSTANCE;
        int mode = mp.getConfig().getThemeConfig().getMode();
        applyTheme(appContext, mode);
    }

    /**
     * Mode 2 follows the system (MODE_NIGHT_FOLLOW_SYSTEM), mode 1 forces night
     * (MODE_NIGHT_YES), and any other value forces day (MODE_NIGHT_NO). Under mode 2 the toast
     * theme is chosen once, from the configuration current at call time.
     */
    public static void applyTheme(Application appContext, int mode) {
        if (mode == 2) {
            if (isNightMode(appContext)) {
                ToastUtils2.init(appContext, new DarkTheme());
            } else {
                ToastUtils2.init(appContext, new LightTheme());
            }
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (mode == 1) {
            ToastUtils2.init(appContext, new DarkTheme());
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            ToastUtils2.init(appContext, new LightTheme());
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static boolean isFollowSystem() {
        return AppConfig.INSTANCE.getConfig().getThemeConfig().getMode() == 2;
    }

    /**
     * The is...Selected checks test exact values, so a stored mode outside 0 to 2 is applied as
     * day by applyTheme but reports false in all three checks.
     */
    public static boolean isDayModeSelected() {
        return AppConfig.INSTANCE.getConfig().getThemeConfig().getMode() == 0;
    }

    public static boolean isDarkModeSelected() {
        return AppConfig.INSTANCE.getConfig().getThemeConfig().getMode() == 1;
    }

    /**
     * Relaunches MainActivity and clears any activities stacked above an existing instance of it,
     * so the screens are recreated starting from MainActivity.
     */
    public static void restart(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // Finishing afterwards removes the calling activity too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void setThemeMode(int mode) {
        AppConfig mp = AppConfig.INSTANCE;
        mp.getConfig().getThemeConfig().setMode(mode);
        mp.save();
    }

    /**
     * Reads the night bits of the current resource configuration; under follow-system this tracks
     * the device setting, for example UI_MODE_NIGHT_YES while system dark mode is on.
     */
    public static boolean isNightMode(Context context) {
        int currentNightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES;
    }
}
