/*
 * Describes one row of the upload queue table and reads and writes those rows through a Room
 * database. The oldest row is taken first, and rows can be looked up by account, folder and name.
 * Rows not marked forced are cleared together.
 */
package k3.work.dbnew

/** One queued backup upload (table my_download_info): the local file dir + fileName for account configId. */
class UploadTask(
    val id: Long, val dir: String, val fileName: String, val remotePath: String, val configId: String,
    val source: Int, val forced: Boolean, val paused: Boolean, val failed: Boolean,
) {
    companion object {
        /**
         * Booleans are stored as 0 or 1 integers. The autoincrement id grows with each insert.
         */
        const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS my_download_info (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
            " dir TEXT NOT NULL, fileName TEXT NOT NULL, remotePath TEXT NOT NULL, configId TEXT NOT NULL," +
            " source INTEGER NOT NULL, forced INTEGER NOT NULL, paused INTEGER NOT NULL, failed INTEGER NOT NULL)"
    }
}

interface UploadDao {
    fun next(): UploadTask?
    fun exists(configId: String, dir: String, name: String): Boolean
    fun insert(task: UploadTask)
    fun deleteNotForced(): Int
    fun delete(id: Long): Int
}

/** UploadDao over the Room database's SQLite connection (Room's generated DAO, written by hand). */
class UploadDao_Impl(private val db: androidx.room.RoomDatabase) : UploadDao {
    /**
     * Columns are read by position, so this depends on the column order in CREATE_SQL. The lowest
     * id is the oldest queued row.
     */
    override fun next(): UploadTask? = db.query("SELECT * FROM my_download_info ORDER BY id LIMIT 1", null).use { c ->
        if (!c.moveToFirst()) null else UploadTask(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
            c.getInt(5), c.getInt(6) != 0, c.getInt(7) != 0, c.getInt(8) != 0)
    }

    override fun exists(configId: String, dir: String, name: String): Boolean =
        db.query("SELECT 1 FROM my_download_info WHERE configId = ? AND dir = ? AND fileName = ? LIMIT 1", arrayOf(configId, dir, name)).use { it.moveToFirst() }

    override fun insert(task: UploadTask) {
        // The id is left out so SQLite assigns it, and task.id is ignored. Binding positions 1 to
        // 8 follow the column list.
        db.compileStatement("INSERT INTO my_download_info (dir, fileName, remotePath, configId, source, forced, paused, failed) VALUES (?,?,?,?,?,?,?,?)").run { use {
            bindString(1, task.dir); bindString(2, task.fileName); bindString(3, task.remotePath); bindString(4, task.configId)
            bindLong(5, task.source.toLong()); bindLong(6, if (task.forced) 1 else 0); bindLong(7, if (task.paused) 1 else 0); bindLong(8, if (task.failed) 1 else 0)
            executeInsert() }
        }
    }

    /**
     * Returns the number of rows removed. Forced rows stay queued.
     */
    override fun deleteNotForced(): Int = db.compileStatement("DELETE FROM my_download_info WHERE forced = 0").use { it.executeUpdateDelete() }

    /**
     * Returns 1 when the row existed, else 0.
     */
    override fun delete(id: Long): Int = db.compileStatement("DELETE FROM my_download_info WHERE id = ?").use { it.bindLong(1, id); it.executeUpdateDelete() }
}
