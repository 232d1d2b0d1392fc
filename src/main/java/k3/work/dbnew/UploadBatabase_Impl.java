package k3.work.dbnew;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.BoundLazyInitializer;
import unnamed.ClassKeys;
import unnamed.ConfigSection;
import unnamed.DatabaseOpenHelper;
import unnamed.DefaultOpenHelper;
import unnamed.TableChangeTracker;
import unnamed.TypeConverterLists;
import unnamed.UploadDao;

/**
 * Database for the my_download_info table only, with no auto-migrations.
 */
public final class UploadBatabase_Impl extends UploadBatabase {
    public UploadBatabase_Impl() {
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final TableChangeTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        // Both maps are passed empty, so the table name is the only input besides this database.
        return new TableChangeTracker(this, shadowTablesMap, viewTables, "my_download_info");
    }

    @Override
    public final DatabaseOpenHelper createOpenHelper() {
        return new DefaultOpenHelper(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new LinkedHashSet();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverters() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(ClassKeys.of(UploadDao.class), TypeConverterLists.DEFAULT);
        return map;
    }

    public static final int version = 0;
    /**
     * Per instance and bound to this database. Field initializers run after super(), so a
     * superclass constructor calling uploadDao() would find this null.
     */
    public final ConfigSection daoLazy = new ConfigSection(new BoundLazyInitializer(this, 21));

    @Override
    public final UploadDao uploadDao() {
        // Throws ClassCastException if the stored value is not an UploadDao.
        return (UploadDao) daoLazy.getValue();
    }
}
