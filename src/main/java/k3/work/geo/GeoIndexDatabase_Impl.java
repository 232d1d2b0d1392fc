/*
 * Concrete GeoIndexDatabase that fills in BaseDatabase's hooks. It declares no auto-migrations or
 * required specs, and its TableChangeTracker watches geo_index with empty shadow-table and view
 * maps. It also provides a DefaultOpenHelper tied to this instance and a type-converter entry
 * keyed by GeoIndexDao. geoIndexDao hands back the value of the per-instance daoLazy holder.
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
import unnamed.GeoIndexDao;
import unnamed.TableChangeTracker;
import unnamed.TypeConverterLists;

public final class GeoIndexDatabase_Impl extends GeoIndexDatabase {
    public GeoIndexDatabase_Impl() {
    }

    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final TableChangeTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new TableChangeTracker(this, shadowTablesMap, viewTables, "geo_index");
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
        map.put(ClassKeys.of(GeoIndexDao.class), TypeConverterLists.DEFAULT);
        return map;
    }

    public static final int version = 0;
    /**
     * Each database instance gets its own holder, built from a DaoLazyInitializer that receives
     * this database. The cast in geoIndexDao fails with ClassCastException unless the value is a
     * GeoIndexDao.
     */
    public final ConfigSection daoLazy = new ConfigSection(new DaoLazyInitializer(this, 20));

    @Override
    public final GeoIndexDao geoIndexDao() {
        return (GeoIndexDao) daoLazy.getValue();
    }
}
