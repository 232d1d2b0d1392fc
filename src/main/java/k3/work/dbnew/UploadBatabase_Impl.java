/*
 * Concrete UploadBatabase that Room instantiates from the builder, wiring the open helper, the
 * invalidation tracker and the DAO. The open helper runs UploadTask.CREATE_SQL when the file is
 * first created and starts invalidation tracking on every open. The tracker and clearAllTables
 * both target the my_download_info table.
 */
package k3.work.dbnew;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class UploadBatabase_Impl extends UploadBatabase {
    public UploadBatabase_Impl() {
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "my_download_info");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The callback declares schema version 1, and the helper takes its file name from the
        // configuration, which the builder sets to upload_task.db.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // This runs only when the database file is created, so edits to CREATE_SQL
                        // do not reach a device that already has the file.
                        db.execSQL(UploadTask.CREATE_SQL);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        internalInitInvalidationTracker(db);
                    }
                }).build());
    }

    @Override
    public final void clearAllTables() {
        // Deletes every row but keeps the table, using the writable database from the open helper
        // built above.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM my_download_info");
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new LinkedHashSet();
    }

    @Override
    protected final LinkedHashMap getRequiredTypeConverters() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(UploadDao.class, Collections.emptyList());
        return map;
    }

    public static final int version = 0;
    /**
     * LazyKt.lazy with no mode argument is synchronized, so concurrent first calls to uploadDao
     * still build one UploadDao_Impl per database instance.
     */
    public final Lazy daoLazy = LazyKt.lazy(() -> new UploadDao_Impl(this));

    @Override
    public final UploadDao uploadDao() {
        return (UploadDao) daoLazy.getValue();
    }
}
