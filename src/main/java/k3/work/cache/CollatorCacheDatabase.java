/*
 * Abstract BaseDatabase whose static initializer constructs a SchemaMigration when the class is
 * first loaded.
 */
package k3.work.cache;

import unnamed.BaseDatabase;
import unnamed.SchemaMigration;

public abstract class CollatorCacheDatabase extends BaseDatabase {
    static {
        new SchemaMigration(1, 2, 10);
    }
}
