/*
 * Abstract BaseDatabase that exposes MediaHashDao and holds a shared static databaseLazy built
 * from a DatabaseLazyInitializer.
 */
package k3.work.deduplication;

import unnamed.BaseDatabase;
import unnamed.ConfigSection;
import unnamed.DatabaseLazyInitializer;
import unnamed.MediaHashDao;

public abstract class MediaHashDatabase extends BaseDatabase {
    public abstract MediaHashDao mediaHashDao();

    public static final ConfigSection databaseLazy = new ConfigSection(new DatabaseLazyInitializer(25));
}
