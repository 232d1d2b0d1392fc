/*
 * Abstract BaseDatabase that exposes MediaIndexCoreDao and holds one static databaseLazy holder
 * built from a DatabaseLazyInitializer.
 */
package k3.work.geo;

import unnamed.BaseDatabase;
import unnamed.ConfigSection;
import unnamed.DatabaseLazyInitializer;
import unnamed.MediaIndexCoreDao;

public abstract class MediaIndexCoreDatabase extends BaseDatabase {
    public abstract MediaIndexCoreDao mediaIndexCoreDao();

    public static final ConfigSection databaseLazy = new ConfigSection(new DatabaseLazyInitializer(26));
}
