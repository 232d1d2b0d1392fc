package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the ad-filter lists (table filters) that FilterRepository keeps. */
public final class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;
    private final FilterRepository filterRepository;

    private AppDatabase(Context context) {
        super(context, "app.db", null, 1);
        filterRepository = new FilterRepository(this, context.getFilesDir());
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) instance = new AppDatabase(context.getApplicationContext());
        return instance;
    }

    public FilterRepository filterRepository() {
        return filterRepository;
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
