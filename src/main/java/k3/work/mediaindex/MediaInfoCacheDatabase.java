/*
 * Abstract BaseDatabase that exposes MediaInfoCacheDao and keeps one static databaseLazy holder
 * created from a DatabaseLazyInitializer.
 */
package k3.work.mediaindex;

import unnamed.BaseDatabase;
import unnamed.ConfigSection;
import unnamed.DatabaseLazyInitializer;
import unnamed.MediaInfoCacheDao;

/**
 * 媒体信息缓存数据库
 */
public abstract class MediaInfoCacheDatabase extends BaseDatabase {
   public abstract MediaInfoCacheDao mediaInfoCacheDao();

   public static final ConfigSection databaseLazy = new ConfigSection(new DatabaseLazyInitializer(27));
}
