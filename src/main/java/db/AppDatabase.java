package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** The app's database: the ad-filter lists (table filters) that FilterRepository keeps. */
public final class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    private final FilterRepository filterRepository;

    private AppDatabase(Context context) {
        super(context, "app.db", null, 1);
        filterRepository = new FilterRepository(this, context);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) instance = new AppDatabase(context.getApplicationContext());
        return instance;
    }

    public FilterRepository filterRepository() {
        return filterRepository;
    }

    /** True once a filter list has been added (the browser offers the default lists before that). */
    public boolean isInitialized() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM filters", null)) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    /** Lets the page ask for the element-hiding CSS of its host (window.adFilter.hideCss(host)). */
    public void attachWebView(WebView webView) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String hideCss(String host) {
                return filterRepository.hideCss(host);
            }
        }, "adFilter");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE filters (id TEXT PRIMARY KEY, url TEXT NOT NULL, name TEXT NOT NULL DEFAULT '', enabled INTEGER NOT NULL DEFAULT 0,"
                + " download_state TEXT NOT NULL DEFAULT 'NONE', update_time INTEGER NOT NULL DEFAULT -1, filters_count INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
