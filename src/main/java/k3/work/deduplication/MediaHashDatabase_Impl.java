/*
 * Concrete MediaHashDatabase that supplies BaseDatabase's hooks. It declares no auto-migrations or
 * required specs, and its TableChangeTracker covers media_hash with empty shadow-table and view
 * maps. It also provides a DefaultOpenHelper for this instance and one type-converter entry for
 * MediaHashDao. mediaHashDao returns what the per-instance daoLazy holder yields.
 */
package k3.work.deduplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ClassKeys;
import unnamed.ConfigSection;
import unnamed.DaoLazyInitializer;
import unnamed.DatabaseOpenHelper;
import unnamed.DefaultOpenHelper;
import unnamed.MediaHashDao;
import unnamed.TableChangeTracker;
import unnamed.TypeConverterLists;

public final class MediaHashDatabase_Impl extends MediaHashDatabase {
    public MediaHashDatabase_Impl() {
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final TableChangeTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new TableChangeTracker(this, shadowTablesMap, viewTables, "media_hash");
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
        map.put(ClassKeys.of(MediaHashDao.class), TypeConverterLists.DEFAULT);
        return map;
    }

    public static final int version = 0;
    /**
     * This holder is built from a DaoLazyInitializer bound to this database. mediaHashDao casts
     * its getValue result, so any value that is not a MediaHashDao raises ClassCastException.
     */
    public final ConfigSection daoLazy = new ConfigSection(new DaoLazyInitializer(this, 28));

    @Override
    public final MediaHashDao mediaHashDao() {
        return (MediaHashDao) daoLazy.getValue();
    }
}
