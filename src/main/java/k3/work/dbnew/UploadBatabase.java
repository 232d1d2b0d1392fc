package k3.work.dbnew;

import unnamed.BaseDatabase;
import unnamed.ConfigSection;
import unnamed.UploadDao;
import unnamed.UploadLazyInitializer;

public abstract class UploadBatabase extends BaseDatabase {
    public abstract UploadDao uploadDao();

    /**
     * Static, so one instance serves the class rather than each database object.
     */
    public static final ConfigSection databaseLazy = new ConfigSection(new UploadLazyInitializer(6));
}
