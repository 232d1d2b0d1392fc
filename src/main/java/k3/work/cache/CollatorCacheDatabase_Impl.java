/*
 * Concrete CollatorCacheDatabase that supplies the hooks BaseDatabase asks for. It declares no
 * auto-migrations and no required migration specs, and its TableChangeTracker watches
 * album_name_collator_cache with empty shadow-table and view maps. It also provides a
 * DefaultOpenHelper bound to this instance and one type-converter entry keyed by
 * AlbumNameCollatorCacheDao.
 */
package k3.work.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AlbumNameCollatorCacheDao;
import unnamed.ClassKeys;
import unnamed.DatabaseOpenHelper;
import unnamed.DefaultOpenHelper;
import unnamed.TableChangeTracker;
import unnamed.TypeConverterLists;

public final class CollatorCacheDatabase_Impl extends CollatorCacheDatabase {
    public CollatorCacheDatabase_Impl() {
    }

    /**
     * The spec map is ignored, and a new empty list is returned on each call.
     */
    @Override
    public final List getAutoMigrations(LinkedHashMap autoMigrationSpecs) {
        return new ArrayList();
    }

    @Override
    public final TableChangeTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new TableChangeTracker(this, shadowTablesMap, viewTables, "album_name_collator_cache");
    }

    @Override
    public final DatabaseOpenHelper createOpenHelper() {
        return new DefaultOpenHelper(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new LinkedHashSet();
    }

    /**
     * A fresh map is built on every call, so a caller changing it does not affect later results.
     */
    @Override
    public final LinkedHashMap getRequiredTypeConverters() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(ClassKeys.of(AlbumNameCollatorCacheDao.class), TypeConverterLists.DEFAULT);
        return map;
    }
}
