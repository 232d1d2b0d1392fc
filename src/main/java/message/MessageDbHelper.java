/*
 * Opens message.db at the caller's version and, on first creation, builds the single file_helper
 * table whose rows MessageStore inserts, queries and deletes.
 */
package message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDbHelper extends SQLiteOpenHelper {
    private static final String createTableSql;
    static {
        String tableName = "file_helper";
        // _id uses AUTOINCREMENT, so deleted ids are never reused; every other column is TEXT.
        String sql1 = "CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT, messageType TEXT, headIcon TEXT, name TEXT, position TEXT, htitleType TEXT, htitle TEXT, html TEXT);";
        createTableSql = String.format(sql1, tableName);
    }

    public MessageDbHelper(Context context, Integer dbVersion) {
        super(context, "message.db", null, dbVersion);
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL(createTableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
