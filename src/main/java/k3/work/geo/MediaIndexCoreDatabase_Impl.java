/*
 * Concrete MediaIndexCoreDatabase that implements BaseDatabase's hooks. It declares no
 * auto-migrations or required migration specs, and its TableChangeTracker covers media_index_core
 * with empty shadow-table and view maps. It also provides a DefaultOpenHelper for this instance
 * and one type-converter entry for MediaIndexCoreDao. mediaIndexCoreDao returns the per-instance
 * daoLazy value.
 */
package k3.work.geo;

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
import unnamed.MediaIndexCoreDao;
import unnamed.TableChangeTracker;
import unnamed.TypeConverterLists;

public final class MediaIndexCoreDatabase_Impl extends MediaIndexCoreDatabase {
    public MediaIndexCoreDatabase_Impl() {
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final TableChangeTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new TableChangeTracker(this, shadowTablesMap, viewTables, "media_index_core");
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
        map.put(ClassKeys.of(MediaIndexCoreDao.class), TypeConverterLists.DEFAULT);
        return map;
    }

    public static final int version = 0;
    /**
     * This holder is created with the database itself through a DaoLazyInitializer. Because
     * mediaIndexCoreDao casts the result, a value of any other type throws ClassCastException.
     */
    public final ConfigSection daoLazy = new ConfigSection(new DaoLazyInitializer(this, 29));

    @Override
    public final MediaIndexCoreDao mediaIndexCoreDao() {
        return (MediaIndexCoreDao) daoLazy.getValue();
    }
}
