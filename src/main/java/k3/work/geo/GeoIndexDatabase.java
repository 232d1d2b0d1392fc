/*
 * Abstract BaseDatabase that exposes GeoIndexDao and holds a shared static databaseLazy built from
 * a DatabaseLazyInitializer.
 */
package k3.work.geo;

import unnamed.BaseDatabase;
import unnamed.ConfigSection;
import unnamed.DatabaseLazyInitializer;
import unnamed.GeoIndexDao;

public abstract class GeoIndexDatabase extends BaseDatabase {
    public abstract GeoIndexDao geoIndexDao();

    public static final ConfigSection databaseLazy = new ConfigSection(new DatabaseLazyInitializer(16));
}
